/*
 * Asks the server to send a password reset email for an entered address. initUI binds the views
 * and listeners. The login button just closes the screen, and the send button checks that the
 * field is non-empty and a valid email before calling resetPassword. resetPassword calls
 * ResetIntegratorPassword through the createService overload that takes no token, runs it on an IO
 * thread and receives a Boolean on the main thread. showResponse turns true into a success dialog
 * whose button closes the screen, and false into an error dialog that leaves the screen open.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.AlertDialogHelper;
import au.com.sybedor.directwireless.dwtechtool.utils.Utils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgotPasswordActivity extends BaseActivity {

    //region FIELDS
    private TextView txt_username;
    private ProgressBar prb_loader;
    private Button btn_login, btn_send_email;
    //endregion

    //region LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        // initialize views
        initUI();
    }
    //endregion

    //region METHODS
    private void resetPassword() {
        // The loader is shown here and hidden in both onError and onNext.
        setLoader(prb_loader, true);

        // The address is read again from the field and trimmed, matching the value the click
        // handler validated.
        RestAdapterService
                .createService(RxAPI.class)
                .ResetIntegratorPassword(txt_username.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    // No work is done on completion; the result arrives through onNext.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        setLoader(prb_loader, false);
                        handleError(e);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        setLoader(prb_loader, false);
                        showResponse(success);
                    }
                });
    }

    private void showResponse(boolean success) {
        // A false result means the server did not send the email; the error dialog has no
        // listener, so the screen stays open for another try.
        if (success) {
            AlertDialogHelper.newInstance(this, R.string.success, R.string.password_email_sent_message, false,
                    (dialogInterface, i) -> finish()).show();
        } else {
            AlertDialogHelper.newInstance(this, R.string.error, R.string.email_not_found_message, false).show();
        }
    }

    /**
     * Initialize ui view objects and their action listeners.
     */
    private void initUI() {
        btn_send_email = findViewById(R.id.btn_send_email);
        btn_login = findViewById(R.id.btn_login);
        txt_username = findViewById(R.id.txt_username);
        prb_loader = findViewById(R.id.prb_loader);

        /*
         * initialize action listeners here.
         */
        btn_login.setOnClickListener(view -> finish());

        // Empty input gets the required error; otherwise a malformed address gets the invalid
        // error. Only a valid address starts a request.
        btn_send_email.setOnClickListener(view -> {
            if (txt_username.getText().toString().trim().isEmpty()) {
                txt_username.setError(getResources().getString(R.string.required_field));
            } else if (!Utils.isValidEmail(txt_username.getText().toString().trim())) {
                txt_username.setError(getResources().getString(R.string.invalid_email));
            } else {
                resetPassword();
            }
        });
    }
    //endregion
}
