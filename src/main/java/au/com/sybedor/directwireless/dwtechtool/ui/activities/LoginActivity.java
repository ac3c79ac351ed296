/*
 * Runs the manual sign-in screen. The login button checks the two fields, sends the credentials to
 * the authorize endpoint and, on acceptance, fetches the integrator profile to choose between
 * signup and passcode. Results are stored in preferences, and the profile request reads its token
 * and user id back from there. A progress loader is switched on when authorization starts and off
 * on each error or final result. onStart and onStop separately open and close an App Indexing view
 * action around a Google API client built in onCreate.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.AuthorizedUser;
import au.com.sybedor.directwireless.dwtechtool.models.UserProfile;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.AlertDialogHelper;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;
import au.com.sybedor.directwireless.dwtechtool.utils.Utils;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {
    private TextInputEditText txt_username, txt_password;
    private Button btn_login, btn_forgot_password, btn_forgot_pin;
    private ProgressBar prb_loader;

    /**
     * Trimmed field values captured by validateInputs; the click listener passes them to
     * validateUser and saveAuthorizedUserInfo stores them.
     */
    private String username, password;

    // Client for the App Indexing API
    private GoogleApiClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initUI();
        initListeners();

        // The beta label is shown only when the configured host name contains the staging host
        // name string.
        if(AppConfig.HOST_NAME.contains(getResources().getString(R.string.staging_host_name))) {
            findViewById(R.id.tvBeta)
                    .setVisibility(View.VISIBLE);
        }

        // Built once here; onStart connects it and onStop disconnects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Returns true only when both fields are non-empty after trimming and the username is a valid
     * email. Each empty field gets a required-field error in the same pass, so both can be flagged
     * at once. The email check runs only if neither field is empty: a username of "  " fails the
     * first check, while "abc" passes it and fails the second.
     */
    private boolean validateInputs() {
        ArrayList<TextView> inputs = new ArrayList<>();
        inputs.add(txt_username);
        inputs.add(txt_password);

        // The trimmed values are stored as a side effect, so these fields are set even when
        // validation then fails.
        username = txt_username.getText().toString().trim();
        password = txt_password.getText().toString().trim();

        boolean success = true;
        for (TextView v : inputs) {
            v.clearFocus();
            if (v.getText().toString().trim().isEmpty()) {
                v.setError(getResources().getString(R.string.required_field));
                success = false;
            }
        }

        if(success) {
            if(!Utils.isValidEmail(txt_username.getText().toString().trim())) {
                txt_username.setError(getResources().getString(R.string.invalid_email));
                txt_username.requestFocus();
                success = false;
            }
        }

        return success;
    }

    private void validateUser(String username, String password) {
        // The loader goes on before the request. Each error or refusal path turns it off, while
        // the accepted path leaves it on until the profile request returns.
        setLoader(prb_loader, true);

        RestAdapterService.createService(RxAPI.class)
                .AuthorizeUser(username, password, "password", "type:2", "Android", Integer.toString(Build.VERSION.SDK_INT))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AuthorizedUser>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        setLoader(prb_loader, false);
                        handleAuthError(e);
                    }

                    @Override
                    public void onNext(AuthorizedUser authorizedUser) {
                        Log.e(TAG, authorizedUser.toString());

                        // Needs a non-empty token and a role of "IA" or "IO"; otherwise the
                        // unauthorized dialog is shown and the user stays on this screen to retry.
                        if (!authorizedUser.access_token.isEmpty() && (authorizedUser.role_key.equals("IA") || authorizedUser.role_key.equals("IO"))) {
                            // Authenticated response, proceed to profile info retrieval.
                            saveAuthorizedUserInfo(authorizedUser);
                            getIntegratorUserInfo();

                        } else {
                            // No token or not an integrator role
                            setLoader(prb_loader, false);
                            showUnauthorizedError();
                        }
                    }
                });
    }

    private void getIntegratorUserInfo() {
        // Reads back the token and user id saved just before by saveAuthorizedUserInfo, so the
        // order of those two calls matters.
        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        String userId = PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", "");

        RestAdapterService.createService(RxAPI.class, accessToken)
                .GetIntegratorUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserProfile>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        setLoader(prb_loader, false);
                        handleError(e);
                    }

                    @Override
                    public void onNext(UserProfile integratorUser) {
                        setLoader(prb_loader, false);
                        // Status "N" sends the user to signup with the profile names; a null or
                        // any other status stores the profile fields and goes to the passcode
                        // step.
                        if(integratorUser.statusKey != null && integratorUser.statusKey.equals("N")) {
                            // New user, finish the signup first
                            redirectToSignup(integratorUser.firstName, integratorUser.lastName);
                        } else {
                            // Save info
                            saveIntegratorUserInfo(integratorUser);
                            redirectToPasscode();
                        }
                    }
                });
    }

    private void saveAuthorizedUserInfo(AuthorizedUser authorizedUser) {
        // Calls clearPrefs before writing the new credentials and server fields; the
        // LandingActivity version of this method writes the same keys without clearing.
        PrefUtils.clearPrefs();
        PrefUtils.saveToPrefs("PREFS_USERNAME", username);
        PrefUtils.saveToPrefs("PREFS_PASSWORD", password);
        PrefUtils.saveToPrefs("PREFS_ACCESS_TOKEN", authorizedUser.access_token);
        PrefUtils.saveToPrefs("PREFS_LOGGED_USER_ID", authorizedUser.user_id);
        PrefUtils.saveToPrefs("PREFS_LOGGED_USER_ROLE", authorizedUser.role_key);
        PrefUtils.saveToPrefs("PREFS_LOGGED_USER_FULL_NAME", authorizedUser.user_fullname);
        PrefUtils.saveToPrefs("PREFS_ALLOW_SIM_ACTIVATION", authorizedUser.allow_simactivation);
    }

    private void saveIntegratorUserInfo(UserProfile integratorUser) {
        // Save only needed info
        PrefUtils.saveToPrefs("PREFS_LOGGED_USER_COMPANY_NAME", integratorUser.companyName);
        PrefUtils.saveToPrefs("PREFS_LOGGED_USER_OFFICE_TELEPHONE_NUMBER", integratorUser.officeTelephoneNumber);
    }

    private void redirectToSignup(String firstName, String lastName) {
        // Hands the first and last name to SignupActivity as "firstname" and "lastname", then
        // finishes this screen.
        Intent intent = new Intent(this, SignupActivity.class);
        intent.putExtra("firstname", firstName);
        intent.putExtra("lastname", lastName);
        startActivity(intent);
        finish();
    }

    private void initUI() {
        btn_login = findViewById(R.id.btn_login);
        btn_forgot_password = findViewById(R.id.btn_forgot_password);
        btn_forgot_pin = findViewById(R.id.btn_forgot_pin);

        txt_username = findViewById(R.id.txt_username);
        txt_password = findViewById(R.id.txt_password);

        prb_loader = findViewById(R.id.prb_loader);
    }

    private void initListeners() {
        // The forgot-password and forgot-PIN buttons open their own screens on top of this one;
        // only the login button runs validation and the network call.
        btn_forgot_password.setOnClickListener(view -> {
            startActivity(new Intent(this, ForgotPasswordActivity.class));
        });
        btn_forgot_pin.setOnClickListener(view -> {
            startActivity(new Intent(this, ForgotPinActivity.class));
        });
        btn_login.setOnClickListener(view -> {
            if (validateInputs()) {
                validateUser(username, password);
            }
        });
    }

    /**
     * HTTP 400 and 404 both mean rejected credentials here and show the unauthorized dialog. A
     * network failure shows the network error, and any other status (for example 500) or error
     * kind shows the generic error. Unlike the landing screen, nothing redirects, so the user can
     * retry.
     */
    private void handleAuthError(Throwable e) {
        RetrofitError error = (RetrofitError) e;
        Log.e(TAG, "RETROFIT ERROR: " + error.getLocalizedMessage());
        switch (error.getKind()) {
            case NETWORK:
                showNetworkError();
                break;

            case HTTP:
                int code = error.getResponse().getStatus();
                switch (code) {
                    case 400:   // Bad Request - Invalid credentials
                    case 404:
                        showUnauthorizedError();
                        break;

                    default:
                        showError();
                        break;
                }
                break;

            default:
                showError();
                break;
        }
    }

    /**
     * Shown both when the server rejects the credentials and when it returns an empty token or a
     * role the app does not accept.
     */
    private void showUnauthorizedError() {
        // Invalid username/password
        AlertDialogHelper.newInstance(this, R.string.error, R.string.invalid_credentials_message, false).show();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Connects the client built in onCreate before starting the view action for this page;
        // onStop ends an action with the same title and URIs.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Login Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://au.com.sybedor.directwireless.dwtechtool/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Login Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://au.com.sybedor.directwireless.dwtechtool/http/host/path")
        );
        // Ends the action before disconnecting, the reverse of the order used in onStart.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

}
