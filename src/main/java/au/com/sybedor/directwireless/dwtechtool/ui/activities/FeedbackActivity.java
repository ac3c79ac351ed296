/*
 * Lets the signed-in user send feedback. initUI prefills name, company, phone and email from
 * stored preferences, leaving the message to be typed. The submit button runs validateInputs and,
 * if it passes, submitFeedback. submitFeedback serialises a FeedBack object to JSON with Gson,
 * wraps the UTF-8 bytes as a typed body and posts it with the stored access token, showing the
 * progress bar until the callback arrives. On success a dialog confirms the send and its button
 * closes the screen; on failure the error goes to handleError.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;


import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.FeedBack;
import au.com.sybedor.directwireless.dwtechtool.services.API;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.AlertDialogHelper;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;
import au.com.sybedor.directwireless.dwtechtool.utils.Utils;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class FeedbackActivity extends BaseActivity {

    private TextView txt_name, txt_phone, txt_company_name, txt_email, txt_message;
    private Button btn_submit;
    private ProgressBar prb_loader;

    //region LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        // setup actionbar
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.feedback);
        getSupportActionBar().setSubtitle(PrefUtils.getFromPrefs("PREFS_USERNAME", ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initUI();

        // Set after initUI, because btn_submit is only assigned there.
        btn_submit.setOnClickListener(view -> {
            if (validateInputs()) {
                submitFeedback();
            }
        });
    }
    //endregion

    //region METHODS
    private void initUI() {
        btn_submit = findViewById(R.id.btn_submit);
        txt_name = findViewById(R.id.txt_name);
        txt_phone = findViewById(R.id.txt_phone);
        txt_company_name = findViewById(R.id.txt_company_name);
        txt_email = findViewById(R.id.txt_email);
        txt_message = findViewById(R.id.txt_message);
        prb_loader = findViewById(R.id.prb_loader);

        // Prefills the fields from preferences; the email field takes the stored username.
        txt_name.setText(PrefUtils.getFromPrefs("PREFS_LOGGED_USER_FULL_NAME", ""));
        txt_company_name.setText(PrefUtils.getFromPrefs("PREFS_LOGGED_USER_COMPANY_NAME", ""));
        txt_phone.setText(PrefUtils.getFromPrefs("PREFS_LOGGED_USER_OFFICE_TELEPHONE_NUMBER", ""));
        txt_email.setText(PrefUtils.getFromPrefs("PREFS_USERNAME", ""));
    }

    /**
     * All five fields are required, and every empty one gets an error in one pass. The email
     * format is checked only when no field is empty, so an empty email shows the required error
     * rather than the invalid one.
     */
    private boolean validateInputs() {
        ArrayList<TextView> textViewList = new ArrayList<>();
        textViewList.add(txt_name);
        textViewList.add(txt_phone);
        textViewList.add(txt_company_name);
        textViewList.add(txt_email);
        textViewList.add(txt_message);

        boolean isValid = true;

        // loop all required fields and check if empty
        for (TextView textView : textViewList) {
            if (textView.getText().toString().trim().isEmpty()) {
                textView.setError(getResources().getString(R.string.required_field));
                isValid = false;
            }
        }

        // check email pattern if valid
        if (isValid && !Utils.isValidEmail(txt_email.getText().toString().trim())) {
            txt_email.setError(getResources().getString(R.string.invalid_email));
            txt_email.requestFocus();
            isValid = false;
        }

        return isValid;
    }
    //endregion

    //region RX
    private void submitFeedback() {
        // The loader is shown before the request and hidden again in both callbacks.
        setLoader(prb_loader, true);

        // get required info or values
        String jwtToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        String username = PrefUtils.getFromPrefs("PREFS_USERNAME", "");

        FeedBack feedBack = new FeedBack();
        feedBack.name = txt_name.getText().toString().trim();
        feedBack.phone = txt_phone.getText().toString().trim();
        feedBack.companyname = txt_company_name.getText().toString().trim();
        feedBack.email = txt_email.getText().toString().trim();
        feedBack.message = txt_message.getText().toString().trim();
        feedBack.username = username;
        feedBack.isenduserapp = "1";

        // The body is built by hand: the Gson JSON is encoded as UTF-8 and tagged with the JSON
        // content type. That same content type is also passed to SubmitFeedback as its own
        // argument.
        String jsonString = new Gson().toJson(feedBack);
        TypedByteArray byteArray = new TypedByteArray(AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON,
                jsonString.getBytes(StandardCharsets.UTF_8));

        RestAdapterService.createService(API.class, jwtToken)
                .SubmitFeedback(AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, byteArray, new Callback<Response>() {
                    // The response body is not read; any success hides the loader and shows the
                    // confirmation.
                    @Override
                    public void success(Response response, Response response2) {
                        setLoader(prb_loader, false);
                        showSentSuccess();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        setLoader(prb_loader, false);
                        handleError(error);
                    }
                });
    }

    private void showSentSuccess() {
        // The dialog's button closes the screen.
        AlertDialogHelper.newInstance(this, R.string.success, R.string.feedback_sent, false,
                (dialogInterface, i) -> finish()).show();
    }
    //endregion

    //region ACTION BAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up button behaves like Back; any other item goes to the base class.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion
}
