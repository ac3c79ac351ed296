/*
 * Base for the app's activities. It locks the app again on return from the background, shows a
 * loader that blocks touches, releases a screen's load, and maps Retrofit failures to dialogs.
 * Each onPause starts a timer on the AppConfig application object, and each onResume stops it. If
 * the application's wasInBackground flag is set, resuming any activity outside an exempt list
 * sends the user to LandingActivity and clears the task. Error handlers pick a network or generic
 * dialog by the RetrofitError's kind, and the dialog's button finishes the activity.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.bases;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.ForgotPasswordActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.ForgotPinActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.LandingActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.LoginActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.PasscodeActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.SignupActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.UserProfileActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.AlertDialogHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Subscription;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The same tag as BaseFragment, so logs from both can be filtered together.
     */
    public static final String TAG = "DW_LOGS";

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * delayed hide runs on that thread and may touch views.
     */
    private final Handler loaderHandler = new Handler();
    /**
     * The load this screen starts when it opens.
     */
    private Subscription screenLoad;

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig appConfig = (AppConfig) getApplication();
        // The flag is read from the application object; this class only reads it and does not
        // clear it.
        if (appConfig.wasInBackground) {
            // The landing, passcode, forgot PIN, forgot password, signup, login and profile
            // screens stay open. Any other activity is replaced by LandingActivity, and
            // finishAffinity finishes it and the activities below it in its task.
            if (!(this instanceof LandingActivity) && !(this instanceof PasscodeActivity) &&
                    !(this instanceof ForgotPinActivity) && !(this instanceof ForgotPasswordActivity) &&
                    !(this instanceof SignupActivity) && !(this instanceof LoginActivity) && !(this instanceof UserProfileActivity)) {
                Intent intent = new Intent(this.getApplicationContext(), LandingActivity.class);
                startActivity(intent);
                finishAffinity();
            } else {
                Log.e(TAG, "PIN validation exemptions");
            }
        }
        // This runs for every activity, exempt or not. When one screen opens another, the first
        // one's onPause starts the timer and the second one's onResume cancels it.
        appConfig.stopActivityTransitionTimer();
    }

    /**
     * Keeps the screen's load, so that one still running when the screen closes is dropped and its
     * answer never reaches the closed screen.
     */
    protected void setScreenLoad(Subscription load) {
        screenLoad = load;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the screen never registered a load.
        if (screenLoad != null) {
            screenLoad.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((AppConfig) this.getApplication()).startActivityTransitionTimer();
    }

    /**
     * While the loader is shown, the window ignores all touches. Hiding waits 500 ms, so touches
     * stay blocked until the loader disappears. Showing it again cancels a hide still waiting.
     */
    public void setLoader(View loader, Boolean isShow) {
        if (null != loader) {
            if (isShow) {
                // The handler only ever holds delayed hides, so clearing all its callbacks cancels
                // any hide still pending.
                loaderHandler.removeCallbacksAndMessages(null);
                loader.setVisibility(View.VISIBLE);
                // With FLAG_NOT_TOUCHABLE as both value and mask, only that flag changes and the
                // other window flags are kept.
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                // Example: a hide, then a show 200 ms later; the show removes the pending hide, so
                // the loader stays visible and touches stay blocked.
                loaderHandler.postDelayed(() -> {
                    loader.setVisibility(View.GONE);
                    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }, 500);
            }
        }
    }

    public void handleError(Throwable error) {
        // The cast requires every error passed in to be a RetrofitError.
        RetrofitError retrofitError = (RetrofitError) error;
        Log.e(TAG, "RETROFIT ERROR: " + retrofitError.getLocalizedMessage());

        switch (retrofitError.getKind()) {
            case NETWORK:
                showNetworkError();
                break;

            // HTTP and every other kind get the same generic dialog.
            case HTTP:
                showError();
                break;

            default:
                showError();
                break;
        }
    }

    /**
     * A 401 starts LandingActivity and finishes this activity, with no dialog. Other errors show
     * the generic ones.
     */
    public void handlePermissionError(Throwable error) {
        RetrofitError retrofitError = (RetrofitError) error;
        Response errorResponse = retrofitError.getResponse();
        Log.e(TAG, "RETROFIT ERROR: " + retrofitError.getLocalizedMessage());

        // Retrofit gives no response for failures where no reply arrived, such as network errors,
        // so the null check comes first.
        if (errorResponse != null && errorResponse.getStatus() == 401) {
            redirectToLanding();
            return;
        }

        switch (retrofitError.getKind()) {
            case NETWORK:
                showNetworkError();
                break;

            case HTTP:
                showError();
                break;

            default:
                showError();
                break;
        }
    }

    public void showNetworkError() {
        // The dialog's only button finishes the activity, so a failed load does not leave the
        // screen half filled.
        AlertDialogHelper.newInstance(this, R.string.network_error, R.string.connection_error_message, false, R.string.exit, (dialog, which) -> finish()).show();
    }

    public void showError() {
        AlertDialogHelper.newInstance(this, R.string.error, R.string.error_message, false, R.string.ok, (dialog, which) -> finish()).show();
    }

    public void redirectToLogin() {
        // Starting the next screen and then finishing this one keeps it out of the back stack; the
        // two methods below do the same.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void redirectToLanding() {
        startActivity(new Intent(this, LandingActivity.class));
        finish();
    }

    public void redirectToPasscode () {
        startActivity( new Intent(this, PasscodeActivity.class));
        finish();
    }

}
