/*
 * Decides where the app goes at launch by checking the credentials kept in preferences again. If
 * both a username and a password are stored, onCreate calls validateUser, which calls the
 * authorize endpoint again. An accepted response is written back to preferences.
 * getIntegratorUserInfo then reads the token and user id from those same keys to fetch the
 * profile, and the profile's status key picks signup or passcode. Missing or refused credentials
 * lead to redirectToLogin. Both requests run on the io scheduler and report back on the main
 * thread, and the second starts only after the first has saved its keys.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.AuthorizedUser;
import au.com.sybedor.directwireless.dwtechtool.models.UserProfile;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LandingActivity extends BaseActivity {
    /**
     * Credentials read from preferences in onCreate; validateUser sends them and
     * saveAuthorizedUserInfo writes the same values back.
     */
    private String username, password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        // The empty-string defaults mean that a missing key, or a username stored without a
        // password, fails the check below and goes to the login screen.
        username = PrefUtils.getFromPrefs("PREFS_USERNAME", "");
        password = PrefUtils.getFromPrefs("PREFS_PASSWORD", "");
        if(!username.isEmpty() && !password.isEmpty()) {
            validateUser();
        } else {
            redirectToLogin();
        }
    }

    private void validateUser() {
        // The credentials go out with fixed grant-type, type and platform strings and the SDK
        // level as text (for example "29"); callbacks are moved to the main thread so they can
        // show toasts and start activities.
        RestAdapterService.createService(RxAPI.class)
                .AuthorizeUser(username, password, "password", "type:2", "Android", Integer.toString(Build.VERSION.SDK_INT))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AuthorizedUser>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        handleAndValidateAuthError(e);
                    }

                    @Override
                    public void onNext(AuthorizedUser authorizedUser) {
                        // Needs both a non-empty access token and a role key of "IA" or "IO"; any
                        // other role, such as "XY", is handled like a refusal. The token is saved
                        // before getIntegratorUserInfo is called because that method reads it back
                        // from preferences.
                        if (!authorizedUser.access_token.isEmpty() && (authorizedUser.role_key.equals("IA") || authorizedUser.role_key.equals("IO"))) {
                            // Authenticated response, proceed to profile info retrieval.
                            saveAuthorizedUserInfo(authorizedUser);
                            getIntegratorUserInfo();

                        } else {
                            // No token or not an integrator role
                            // send back to login page
                            Toast.makeText(LandingActivity.this, R.string.login_to_continue, Toast.LENGTH_SHORT).show();
                            redirectToLogin();
                        }
                    }
                });
    }

    private void getIntegratorUserInfo() {
        // Reads back the token and user id that saveAuthorizedUserInfo has just stored, so this
        // must run after it; the token is passed to createService for the profile request.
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
                    public void onError(Throwable e) { handleError(e); }

                    @Override
                    public void onNext(UserProfile integratorUser) {
                        // Only a status key equal to "N" leads to signup; a null or any other
                        // status stores the profile fields and moves on to the passcode step.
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

    /**
     * Writes the credentials back along with the token, user id, role, full name and SIM
     * activation flag returned by the server, overwriting each key one by one.
     */
    private void saveAuthorizedUserInfo(AuthorizedUser authorizedUser) {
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

    /**
     * Passes the profile names to SignupActivity as the "firstname" and "lastname" extras, then
     * finishes so that back does not return here.
     */
    private void redirectToSignup(String firstName, String lastName) {
        Intent intent = new Intent(this, SignupActivity.class);
        intent.putExtra("firstname", firstName);
        intent.putExtra("lastname", lastName);
        startActivity(intent);
        finish();
    }

    /**
     * Maps a failed authorize call to a response. A network failure shows the network error. HTTP
     * 400 means the stored credentials were rejected, so the user sees a toast and is sent to
     * login. Any other status or error kind shows the generic error; for example, a 500 reaches
     * the inner default and calls showError.
     */
    private void handleAndValidateAuthError(Throwable e) {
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
                        Toast.makeText(this, R.string.login_to_continue, Toast.LENGTH_SHORT).show();
                        redirectToLogin();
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
}
