package au.com.sybedor.directwireless.dwtechtool.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit whose resulting text is not a whole number between min and max, both included.
 * A refusal replaces the typed text with nothing, so a deletion always goes through and a field
 * can still be emptied.
 */
public class InputFilterMinMax implements InputFilter {

    private final int min;
    private final int max;

    /**
     * Both bounds must be whole numbers, or parseInt throws.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());

        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                // accept the edit as typed
                return null;
            }
        } catch (NumberFormatException e) {
            // not a whole number: refused below
        }

        return "";
    }
}
