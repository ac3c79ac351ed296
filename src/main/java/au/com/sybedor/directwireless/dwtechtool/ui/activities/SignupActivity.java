/*
 * Fills the name fields from the intent extras, then on the button tap runs validateInputs. If
 * every check passes, activateUser builds a UserProfile from the fields plus the stored user id
 * and username. It posts that profile as JSON through API.ActivateUser. Success saves the new
 * password and calls redirectToPasscode; failure hides the loader and passes the error to
 * handleError.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.models.UserProfile;
import au.com.sybedor.directwireless.dwtechtool.services.API;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Sign-up of an integrator the portal marks new (status N). Reached with the extras "firstname"
 * and "lastname"; the user sets a new password and PIN, and the phones, then goes on to the PIN
 * screen.
 */
public class SignupActivity extends BaseActivity {

    private Button btn_signup;

    private TextView tvFullName;
    private TextView txt_first_name;
    private TextView txt_last_name;
    private TextView txt_password;
    private TextView txt_confirm_password;
    private TextView txt_pin;
    private TextView txt_confirm_pin;
    private TextView txt_office_telephone;
    private TextView txt_mobile;

    private ProgressBar prb_loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.signup_title);
        // The subtitle is the stored username, or empty if there is none.
        getSupportActionBar().setSubtitle(PrefUtils.getFromPrefs("PREFS_USERNAME", ""));

        initUI();

        String firstName = getIntent().getStringExtra("firstname");
        String lastName = getIntent().getStringExtra("lastname");
        // Missing extras become empty strings, so the header never reads "null". trim drops the
        // joining space when only one name is present.
        tvFullName.setText(String.format("%s %s", firstName == null ? "" : firstName, lastName == null ? "" : lastName).trim());
        // A null extra leaves the field empty, which then fails the required check.
        txt_first_name.setText(firstName);
        txt_last_name.setText(lastName);

        // activateUser runs only when every check passes; a failing form stays on screen with its
        // errors shown.
        btn_signup.setOnClickListener(v -> {
            if (validateInputs()) {
                activateUser();
            }
        });
    }

    private void initUI() {
        btn_signup = findViewById(R.id.btn_signup);
        tvFullName = findViewById(R.id.tvFullName);
        txt_first_name = findViewById(R.id.txt_first_name);
        txt_last_name = findViewById(R.id.txt_last_name);
        txt_password = findViewById(R.id.txt_password);
        txt_confirm_password = findViewById(R.id.txt_confirm_password);
        txt_pin = findViewById(R.id.txt_pin);
        txt_confirm_pin = findViewById(R.id.txt_confirm_pin);
        txt_office_telephone = findViewById(R.id.txt_office_telephone);
        txt_mobile = findViewById(R.id.txt_mobile);
        prb_loader = findViewById(R.id.prb_loader);
    }

    /**
     * The rules of UserProfileActivity.validateInputs, except that a new user must set a password
     * and a PIN, so an empty one fails its minimum length. Every check runs, so all failing fields
     * get an error.
     */
    private boolean validateInputs() {
        boolean isValid = true;

        List<TextView> inputs = new ArrayList<>();
        inputs.add(txt_first_name);
        inputs.add(txt_last_name);

        for (TextView input : inputs) {
            // Focus is cleared first. The later checks call requestFocus in turn, so focus ends on
            // the last failing field among password, PIN, confirm password and confirm PIN.
            input.clearFocus();

            if (input.getText().toString().trim().isEmpty()) {
                input.setError(getResources().getString(R.string.required_field));
                isValid = false;
            }
        }

        // Length is counted after trimming, so "  abc  " counts as 3 and fails.
        if (txt_password.getText().toString().trim().length() < 6) {
            txt_password.setError(getResources().getString(R.string.password_min_char_message));
            txt_password.requestFocus();
            isValid = false;
        }

        // Only the length is checked here: four or more characters of any kind pass.
        if (txt_pin.getText().toString().trim().length() < 4) {
            txt_pin.setError(getResources().getString(R.string.pin_min_char_message));
            txt_pin.requestFocus();
            isValid = false;
        }

        // Both sides are trimmed, so a difference in surrounding spaces alone is not reported.
        if (!txt_password.getText().toString().trim().equals(txt_confirm_password.getText().toString().trim())) {
            txt_confirm_password.setError(getResources().getString(R.string.passwords_not_match_message));
            txt_confirm_password.requestFocus();
            isValid = false;
        }

        if (!txt_pin.getText().toString().trim().equals(txt_confirm_pin.getText().toString().trim())) {
            txt_confirm_pin.setError(getResources().getString(R.string.pin_not_match_message));
            txt_confirm_pin.requestFocus();
            isValid = false;
        }

        return isValid;
    }

    private UserProfile getUserInput() {
        UserProfile userProfile = new UserProfile();
        // The stored id must be a decimal integer string, or parseInt throws.
        userProfile.id = Integer.parseInt(PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", ""));
        userProfile.username = PrefUtils.getFromPrefs("PREFS_USERNAME", "");
        userProfile.firstName = txt_first_name.getText().toString().trim();
        userProfile.lastName = txt_last_name.getText().toString().trim();
        // The trimmed values are what get sent, and the trimmed password is the one saved on
        // success.
        userProfile.password = txt_password.getText().toString().trim();
        userProfile.confirmPassword = txt_confirm_password.getText().toString().trim();
        userProfile.pin = txt_pin.getText().toString().trim();
        userProfile.confirmPIN = txt_confirm_pin.getText().toString().trim();
        // Phone numbers are not validated and may be sent empty.
        userProfile.officeTelephoneNumber = txt_office_telephone.getText().toString().trim();
        userProfile.mobileTelephoneNumber = txt_mobile.getText().toString().trim();

        return userProfile;
    }

    /**
     * Posts the profile as JSON with the stored token. On success the new password replaces the
     * saved one, so a later start signs in with it, and the user goes on to the PIN screen.
     */
    private void activateUser() {
        // The loader is shown before the profile is built and is hidden in both callbacks.
        setLoader(prb_loader, true);

        UserProfile userProfile = getUserInput();

        // Gson serialises the profile's fields. The body is UTF-8 bytes tagged as JSON, and the
        // same content type is also passed to ActivateUser as its header argument.
        String userProfileString = new Gson().toJson(userProfile);
        TypedByteArray body = new TypedByteArray(AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON,
                userProfileString.getBytes(StandardCharsets.UTF_8));

        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        API apiService = RestAdapterService.createService(API.class, accessToken);
        apiService.ActivateUser(AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, body, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                setLoader(prb_loader, false);
                // The trimmed password is stored, the same value that was sent.
                PrefUtils.saveToPrefs("PREFS_PASSWORD", userProfile.password);
                redirectToPasscode();
            }

            @Override
            public void failure(RetrofitError error) {
                setLoader(prb_loader, false);
                // The loader is hidden first so the screen is usable while handleError reports the
                // failure.
                handleError(error);
            }
        });
    }
}
