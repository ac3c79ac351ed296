/*
 * Shows one device's activation details and sends them back to the server. onCreate reads the
 * device id from the intent and builds the views in initUI. populateDeviceData then fetches the
 * record on an IO thread and, back on the main thread, stores it in device and fills the screen
 * through setDeviceDetails. That same device object later serves as the request body. When
 * Activate is pressed and validateInputs passes, activate copies the edited fields, spinner
 * choices and adapter lists into it and posts it. A loading popup covers each request and is
 * dismissed in both the success and the failure callback.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.DeviceActivation;
import au.com.sybedor.directwireless.dwtechtool.models.NameID;
import au.com.sybedor.directwireless.dwtechtool.services.API;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.FeaturesAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.ModeFeaturesAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.CustomPopupWindow;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceActivationActivity extends BaseActivity {

    private TextView tvDeviceType, tvDeviceSerial, tvBaseStation, tvBureau, tvSim1, tvSim2;
    private Spinner spCustomers, spPollingPlan;
    private EditText etAccountNo, etL_Number, etR_Number, etPortNumber;
    private RecyclerView rvFeatures, rvAdemcoSettings;
    private Button btActivate;

    /**
     * Id of the device to load, taken from the "id" intent extra. It stays 0 when the intent has
     * no extras or no such extra.
     */
    private int deviceId;
    private CustomPopupWindow popupWindow;
    /**
     * Record returned by getDeviceDetails. It is null until onNext runs, then its fields are
     * edited in place and it is sent as the body of activateDevice.
     */
    private DeviceActivation device;
    /**
     * Built in setDeviceDetails over the record's mode feature list; activate reads its
     * listFeatures back into the request.
     */
    private ModeFeaturesAdapter modeFeaturesAdapter;
    /**
     * Built in setDeviceDetails over the record's feature list; activate reads its listFeatures
     * back into the request.
     */
    private FeaturesAdapter featuresAdapter;

    //region LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_activation);

        // initialize helper objects
        popupWindow = new CustomPopupWindow(this);

        // initialize ui components and actionbar
        getSupportActionBar().setTitle(R.string.device_activation);
        getSupportActionBar().setSubtitle(PrefUtils.getFromPrefs("PREFS_USERNAME", ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (getIntent().getExtras() != null) {
            deviceId = getIntent().getIntExtra("id", 0);
        }

        initUI();

        // Runs after initUI because the success path of this request writes into the views that
        // initUI looks up.
        populateDeviceData(deviceId);
    }
    //endregion

    //region RX
    private void activate() {
        // show loading popup
        getWindow().getDecorView().getRootView().post(() -> popupWindow.show(getWindow().getDecorView().getRootView(),
                R.string.activating_device));

        // collect selected info to posted data
        device.userID = Integer.parseInt(PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", ""));
        // The loaded record is reused as the request body, so any field not overwritten here goes
        // back with the value the server sent.
        device.roleKey = PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ROLE", "");
        device.accountCode = etAccountNo.getText().toString().trim();
        // The spinner position indexes the same list the spinner was bound to in setDeviceDetails.
        // validateInputs has already rejected the placeholder entry, whose id is 0.
        device.endUser = device.listCustomers.get(spCustomers.getSelectedItemPosition()).id;
        device.ademcoSettings.receiverLNumber = etL_Number.getText().toString().trim();
        device.ademcoSettings.receiverRNumber = etR_Number.getText().toString().trim();
        device.ademcoSettings.receiverPortNumber = etPortNumber.getText().toString().trim();
        // Whatever each adapter's listFeatures holds at this moment is what gets sent.
        device.ademcoSettings.listAccountModeFeatures = modeFeaturesAdapter.listFeatures;
        device.pollingPlan = device.listPollingPlans.get(spPollingPlan.getSelectedItemPosition()).id;
        device.listFeatures = featuresAdapter.listFeatures;

        Log.e(TAG, "DEVICE: " + new Gson().toJson(device));

        // create service class
        RestAdapterService
                .createService(API.class, PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", ""))
                .activateDevice(device, new Callback<Response>() {
                    // The response body is not read. Any success dismisses the popup, shows a
                    // toast and closes the screen.
                    @Override
                    public void success(Response response, Response response2) {

                        // close popup
                        popupWindow.dismiss();

                        // show success message and close screen
                        showSuccessAndDismiss();

                    }

                    // The popup is dismissed before the error is passed to the base class's
                    // handlePermissionError.
                    @Override
                    public void failure(RetrofitError error) {

                        // close popup
                        popupWindow.dismiss();

                        // handle error
                        handlePermissionError(error);

                    }
                });
    }

    /**
     * The loading popup is posted to the root view so that it is shown after the current call
     * returns, not in the middle of onCreate. The record is fetched with RxAPI on an IO thread and
     * delivered on the main thread so the views can be touched. The subscription itself is handed
     * to setScreenLoad.
     */
    private void populateDeviceData(int deviceId) {

        // show loading popup
        getWindow().getDecorView().getRootView().post(() -> popupWindow.show(getWindow().getDecorView().getRootView(),
                R.string.retrieving_device));

        // create service class
        setScreenLoad(RestAdapterService
                .createService(RxAPI.class, PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", ""))
                .getDeviceDetails(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceActivation>() {
                    // No work is done here; results are handled in onNext and errors in onError.
                    @Override
                    public void onCompleted() {

                    }

                    // If onNext has not run, device stays null and the Activate button click does
                    // nothing.
                    @Override
                    public void onError(Throwable e) {

                        // close popup
                        popupWindow.dismiss();

                        // handle generic error
                        handlePermissionError(e);
                    }

                    // device and both adapters are assigned only here; activate and validateInputs
                    // read them, so the Activate button does nothing until this has run.
                    @Override
                    public void onNext(DeviceActivation response) {

                        // close popup
                        popupWindow.dismiss();

                        Log.e(TAG, "DEVICE: " + new Gson().toJson(response));

                        // store retrieved data
                        device = response;

                        // populate fields with retrieved data
                        setDeviceDetails();
                    }
                }));
    }
    //endregion

    //region METHODS
    /**
     * Populate retrieved data to corresponding fields.
     */
    private void setDeviceDetails() {
        tvDeviceType.setText(device.deviceType);
        tvDeviceSerial.setText(device.deviceSerialNumber);
        tvBaseStation.setText(device.baseStationName);
        // Shows "None" when the record's bureau name is empty.
        tvBureau.setText(device.bureauName.isEmpty() ? "None" : device.bureauName);

        // Both spinners are bound to the record's customer and polling plan lists. validateInputs
        // and activate look up the selected entry in these same lists by position.
        spCustomers.setAdapter(new ArrayAdapter<NameID>(this,
                R.layout.custom_spinner_item, device.listCustomers));

        spPollingPlan.setAdapter(new ArrayAdapter<NameID>(this,
                R.layout.custom_spinner_item, device.listPollingPlans));

        modeFeaturesAdapter = new ModeFeaturesAdapter(this, device.ademcoSettings.listAccountModeFeatures);
        // A span count of 1 lays the grid out as a single column.
        rvAdemcoSettings.setLayoutManager(new GridLayoutManager(this, 1));
        rvAdemcoSettings.setAdapter(modeFeaturesAdapter);

        featuresAdapter = new FeaturesAdapter(this, device.listFeatures);
        rvFeatures.setLayoutManager(new GridLayoutManager(this, 1));
        rvFeatures.setAdapter(featuresAdapter);

        // A placeholder with id 0 is inserted first so that validateInputs can treat id 0 as
        // "nothing chosen". The loop then selects the entry whose id equals device.endUser. For
        // example, [A id 5, B id 9] with endUser 9 becomes [placeholder, A, B], and position 2 is
        // selected. An endUser of 0 matches the placeholder at position 0. When no id matches,
        // setSelection is not called.
        device.listCustomers.add(0, new NameID(0, "--- Select End User ---"));
        for (int i = 0; i < device.listCustomers.size(); i++) {
            if (device.listCustomers.get(i).id == device.endUser) {
                spCustomers.setSelection(i);
                break;
            }
        }

        // Same placeholder and lookup for the polling plan, matched against device.pollingPlan.
        device.listPollingPlans.add(0, new NameID(0, "--- Select Polling Plan ---"));
        for (int i = 0; i < device.listPollingPlans.size(); i++) {
            if (device.listPollingPlans.get(i).id == device.pollingPlan) {
                spPollingPlan.setSelection(i);
                break;
            }
        }

        // Text fields show the record's current values; activate reads them back, trimmed, into
        // the same record.
        etAccountNo.setText(device.accountCode);
        etL_Number.setText(device.ademcoSettings.receiverLNumber);
        etR_Number.setText(device.ademcoSettings.receiverRNumber);
        etPortNumber.setText(device.ademcoSettings.receiverPortNumber);

        // The SIM values are only displayed; activate does not write them back.
        tvSim1.setText(device.ademcoSettings.siM1);
        tvSim2.setText(device.ademcoSettings.siM2);

        // disable account number field when there is an existing account number
        etAccountNo.setEnabled(device.accountCode == null || device.accountCode.isEmpty());
        // A null or empty accountCode leaves the field editable. The text turns grey when the
        // field is disabled.
        etAccountNo.setTextColor(getResources().getColor(etAccountNo.isEnabled() ?
                R.color.black : R.color.colorGreyText));
    }

    /**
     * Initialize ui views.
     */
    private void initUI() {
        // Looks up every view the other methods use. It must run after setContentView and before
        // populateDeviceData, whose callback fills these views.
        tvDeviceType = findViewById(R.id.tvDeviceType);
        tvDeviceSerial = findViewById(R.id.tvDeviceSerial);
        tvBaseStation = findViewById(R.id.tvBaseStation);
        tvBureau = findViewById(R.id.tvBureau);
        spCustomers = findViewById(R.id.spCustomers);
        etAccountNo = findViewById(R.id.etAccountNo);
        etL_Number = findViewById(R.id.etL_Number);
        etR_Number = findViewById(R.id.etR_Number);
        etPortNumber = findViewById(R.id.etPortNumber);
        tvSim1 = findViewById(R.id.tvSim1);
        tvSim2 = findViewById(R.id.tvSim2);
        spPollingPlan = findViewById(R.id.spPollingPlan);
        rvFeatures = findViewById(R.id.rvFeatures);
        rvAdemcoSettings = findViewById(R.id.rvAdemcoSettings);
        btActivate = findViewById(R.id.btActivate);

        /*
         * Initialize button action listeners.
         */
        btActivate.setOnClickListener(v -> {
            // A request is sent only once the details have loaded and every check in
            // validateInputs passes.
            if (device != null && validateInputs())
                activate();
        });
    }

    /**
     * Validate required fields.
     *
     * @return Returns {@code true} when there is no error, otherwise {@code false}
     */
    private boolean validateInputs() {
        // add editext to collection
        ArrayList<TextView> requiredFields = new ArrayList<>();
        // Every check below runs without stopping early. As a result, each empty field gets its
        // error and each unchosen spinner is flagged in a single pass.
        requiredFields.add(etAccountNo);
        requiredFields.add(etAccountNo);
        requiredFields.add(etL_Number);
        requiredFields.add(etR_Number);
        requiredFields.add(etPortNumber);

        // loop all to check if empty
        boolean valid = true;
        for (TextView tv : requiredFields) {
            if (tv.getText().toString().trim().isEmpty()) {
                tv.setError(getResources().getString(R.string.required_field));
                valid = false;
            }
        }

        // An id of 0 is the placeholder inserted by setDeviceDetails, meaning no end user was
        // chosen. Instead of setting an error, the selected row's text is turned red.
        if (device.listCustomers.get(spCustomers.getSelectedItemPosition()).id == 0) {
            ((TextView) spCustomers.getSelectedView()).setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            valid = false;
        }

        // Same check for the polling plan spinner.
        if (device.listPollingPlans.get(spPollingPlan.getSelectedItemPosition()).id == 0) {
            ((TextView) spPollingPlan.getSelectedView()).setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            valid = false;
        }

        return valid;
    }

    /**
     * Show success message and close the screen.
     */
    private void showSuccessAndDismiss() {
        // Reached only from activate's success callback, after the popup is dismissed.
        Toast.makeText(this, R.string.device_activated, Toast.LENGTH_SHORT).show();
        finish();
    }
    //endregion

    //region ACTION BAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The action bar's up button behaves like Back; any other item goes to the base class.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion
}
