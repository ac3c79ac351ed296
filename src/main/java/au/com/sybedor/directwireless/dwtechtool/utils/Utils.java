package au.com.sybedor.directwireless.dwtechtool.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    private static final String TAG = "DW_LOGS";

    /**
     * Patterns a history time from the portal may come in, tried in order. A trailing "Z" is
     * dropped first, since every one of them is UTC.
     */
    private static final String[] UTC_DATE_TIME_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
    };

    private static final String LOCAL_DATE_TIME_PATTERN = "dd/MM/yyyy hh:mm:ss a";

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes an event key readable. Keys come in the same form as the account option keys: the
     * portal's PascalCase name with its first letters lower-cased, as in "pstNLineFault",
     * "dualsiMFault", "cpUTempHigh" or "lowBattery". As AccountOptionAdapter does, the PSTN, SIM and
     * CPU acronyms are restored and the first letter upper-cased; the words are then split, so
     * "pstNLineFault" becomes "PSTN Line Fault" and "dualsiMFault" becomes "Dual SIM Fault".
     * A null or empty key comes back as it is.
     */
    public static String processEventValue(String eventKey) {
        if (eventKey == null || eventKey.trim().isEmpty()) {
            return eventKey;
        }

        String expandedKey = eventKey.trim().replace("pstN", "PSTN").replace("siM", "SIM").replace("cpU", "CPU");
        String capitalisedKey = expandedKey.substring(0, 1).toUpperCase() + expandedKey.substring(1);

        // A space goes before an upper-case letter that follows a lower-case letter or a digit, and
        // before the last capital of an acronym that starts a new word ("SIMFault" -> "SIM Fault").
        return capitalisedKey
                .replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ")
                .replaceAll("(?<=[A-Z])(?=[A-Z][a-z])", " ");
    }

    /**
     * Turns a history entry's UTC time from the portal, such as "2019-05-31T23:15:00.000" (with or
     * without milliseconds or a trailing "Z"), into the device's local time as
     * "dd/MM/yyyy hh:mm:ss a". A value that can't be parsed comes back unchanged.
     */
    public static String utcToLocalDateTime(String utcDateTime) {
        if (utcDateTime == null || utcDateTime.trim().isEmpty()) {
            return utcDateTime;
        }

        String value = utcDateTime.trim();
        if (value.endsWith("Z")) {
            value = value.substring(0, value.length() - 1);
        }

        for (String pattern : UTC_DATE_TIME_PATTERNS) {
            SimpleDateFormat utcFormat = new SimpleDateFormat(pattern, Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcFormat.setLenient(false);
            try {
                Date date = utcFormat.parse(value);
                SimpleDateFormat localFormat = new SimpleDateFormat(LOCAL_DATE_TIME_PATTERN, Locale.getDefault());
                localFormat.setTimeZone(TimeZone.getDefault());
                return localFormat.format(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }

        Log.e(TAG, "Unparseable UTC date time: " + utcDateTime);
        return utcDateTime;
    }
}
