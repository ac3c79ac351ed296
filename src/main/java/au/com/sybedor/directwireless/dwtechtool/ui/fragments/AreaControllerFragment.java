/*
 * Shows and edits two areas (2 and 3) of one account allocation: which mode the screen works in
 * (switches or arming), each area's on/off state, and a custom number for each area. The mode in
 * isShowSwitches picks which status endpoint loads the states and which of the two layouts
 * setValues shows. A status answer writes area2Armed and area3Armed and then calls setValues to
 * redraw every control. Flipping the mode toggle saves the new mode first, and only an answer
 * makes it adopt that mode and reload the status. Saving a custom number updates the matching
 * field once the server answers.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseFragment;
import au.com.sybedor.directwireless.dwtechtool.utils.CustomPopupWindow;
import au.com.sybedor.directwireless.dwtechtool.utils.InputFilterMinMax;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import retrofit.mime.TypedByteArray;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own click and checked-change listener, so onClick and onCheckedChanged
 * receive every event from the controls wired in setListeners.
 */
public class AreaControllerFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * One popup serves every request: each request shows it with its own message, and each answer
     * or error dismisses it.
     */
    private CustomPopupWindow popupWindow;
    private LinearLayout layoutShowSwitchesTrue, layoutShowSwitchesFalse;
    private Switch switchShowSwitches;
    private SwitchButton switchArea2, switchArea3;
    private EditText etArea2, etArea3;
    private ImageButton btArea2, btArea3;
    private Button btAreaRefresh, btSwitchRefresh;
    private TextView tvArea2, tvArea3;
    private TextView tvArea2Description, tvArea3Description;
    /**
     * statusSubscription is cancelled in onDestroyView and saveSubscription in onDestroy; each
     * keeps only the most recent request of its kind.
     */
    private Subscription statusSubscription, saveSubscription;

    /**
     * isShowSwitches is read in onViewCreated, so the value set before the view is created decides
     * the first status request; every status answer overwrites the two armed flags.
     */
    public boolean isShowSwitches, area2Armed, area3Armed;
    /**
     * The custom numbers are shown by setValues and updated after a save answer;
     * accountAllocationId is read whenever a request is built, so the first status request uses
     * the value set before onViewCreated.
     */
    public int area2CustomNumber, area3CustomNumber, accountAllocationId;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_area_controller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        popupWindow = new CustomPopupWindow(getContext());

        switchShowSwitches = view.findViewById(R.id.switchShowSwitches);
        switchArea2 = view.findViewById(R.id.switchArea2);
        switchArea3 = view.findViewById(R.id.switchArea3);
        btArea2 = view.findViewById(R.id.btArea2);
        btArea3 = view.findViewById(R.id.btArea3);
        btAreaRefresh = view.findViewById(R.id.btAreaRefresh);
        btSwitchRefresh = view.findViewById(R.id.btSwitchRefresh);
        etArea2 = view.findViewById(R.id.etArea2);
        etArea3 = view.findViewById(R.id.etArea3);
        tvArea2 = view.findViewById(R.id.tvArea2);
        tvArea3 = view.findViewById(R.id.tvArea3);
        tvArea2Description = view.findViewById(R.id.tvArea2Description);
        tvArea3Description = view.findViewById(R.id.tvArea3Description);
        layoutShowSwitchesTrue = view.findViewById(R.id.layoutShowSwitchesTrue);
        layoutShowSwitchesFalse = view.findViewById(R.id.layoutShowSwitchesFalse);

        //set filters
        etArea2.setFilters(new InputFilter[] { new InputFilterMinMax("1", "99")});
        // Both fields get an InputFilterMinMax built with the bounds "1" and "99"; validateText
        // still checks for an empty field before a save.
        etArea3.setFilters(new InputFilter[] { new InputFilterMinMax("1", "99")});

        // Only one of the two status calls runs at start, chosen by the mode; setListeners runs
        // straight after, before the answer arrives, so the toggle's listener is already attached
        // when setValues later sets the toggle.
        if(isShowSwitches) {
            getAreaSwitchStatus();
        } else {
            getAreaArmStatus();
        }

        setListeners();
    }

    /**
     * A status answer only fills the views, and a new view loads the status again, so a status
     * request still running is dropped with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (statusSubscription != null) {
            statusSubscription.unsubscribe();
        }
    }

    /**
     * A save answer also updates the fields this fragment keeps across views, so a save still
     * running is dropped only with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
    }

    /**
     * Redraws every control from the fields alone; only the two status answers call it.
     */
    private void setValues() {
        layoutShowSwitchesTrue.setVisibility(isShowSwitches ? View.VISIBLE : View.GONE);
        layoutShowSwitchesFalse.setVisibility(isShowSwitches ? View.GONE: View.VISIBLE);
        // The listener is detached while setChecked runs, because a change made in code would
        // otherwise reach onCheckedChanged and send a save of the mode that was just loaded.
        switchShowSwitches.setOnCheckedChangeListener(null);
        switchShowSwitches.setChecked(isShowSwitches);
        switchShowSwitches.setOnCheckedChangeListener(this);

        // switchArea2 and switchArea3 get no listener in setListeners, so setting them here only
        // shows the state and sends nothing.
        switchArea2.setChecked(area2Armed);
        switchArea3.setChecked(area3Armed);

        // An armed area gets the red indicator and its armed text, and an unarmed one the green
        // indicator; for example area2Armed true gives red_indicator with area2_armed.
        tvArea2.setBackground(getResources().getDrawable(area2Armed ? R.drawable.red_indicator : R.drawable.green_indicator));
        tvArea2Description.setText(area2Armed ? R.string.area2_armed : R.string.area2_disarmed);

        tvArea3.setBackground(getResources().getDrawable(area3Armed ? R.drawable.red_indicator : R.drawable.green_indicator));
        tvArea3Description.setText(area3Armed ? R.string.area3_armed : R.string.area3_disarmed);

        // The status answers never change the custom numbers, so these texts show whatever the
        // fields held before, and an unset field shows as "0".
        etArea2.setText(Integer.toString(area2CustomNumber));
        etArea3.setText(Integer.toString(area3CustomNumber));
    }

    private void setListeners() {
        switchShowSwitches.setOnCheckedChangeListener(this);
        btArea2.setOnClickListener(this);
        btArea3.setOnClickListener(this);
        btAreaRefresh.setOnClickListener(this);
        btSwitchRefresh.setOnClickListener(this);
    }

    /**
     * Loads the switch states for switch mode; the answer's isArea2SwitchOn and isArea3SwitchOn
     * entries go into the same armed fields that arm mode uses, so setValues draws both modes from
     * one pair of flags.
     */
    private void getAreaSwitchStatus() {
        popupWindow.show(getView(), R.string.retrieving_status);

        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        RxAPI service = RestAdapterService.createService(RxAPI.class, accessToken);

        statusSubscription = service.getAreaSwitchStatus(accountAllocationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HashMap<String, Boolean>>() {
                    @Override
                    public void onCompleted() {
                        /* intentionally left blank */
                    }

                    @Override
                    public void onError(Throwable e) {
                        popupWindow.dismiss();
                        handlePermissionError(e);
                    }

                    @Override
                    public void onNext(HashMap<String, Boolean> areaStatus) {
                        popupWindow.dismiss();
                        /* process response */

                        area2Armed = areaStatus.get("isArea2SwitchOn");
                        area3Armed = areaStatus.get("isArea3SwitchOn");

                        setValues();
                    }
                });
    }

    /**
     * Follows the same flow as getAreaSwitchStatus against the arm-status endpoint and reads
     * isArea2Armed and isArea3Armed from the answer instead.
     */
    private void getAreaArmStatus() {
        popupWindow.show(getView(), R.string.retrieving_status);

        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        RxAPI service = RestAdapterService.createService(RxAPI.class, accessToken);

        statusSubscription = service.getAreaArmStatus(accountAllocationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HashMap<String, Boolean>>() {
                    @Override
                    public void onCompleted() {
                        /* intentionally left blank */
                    }

                    @Override
                    public void onError(Throwable e) {
                        popupWindow.dismiss();
                        handlePermissionError(e);
                    }

                    @Override
                    public void onNext(HashMap<String, Boolean> areaStatus) {
                        popupWindow.dismiss();
                        /* process response */
                        area2Armed = areaStatus.get("isArea2Armed");
                        area3Armed = areaStatus.get("isArea3Armed");

                        setValues();
                    }
                });
    }

    private void saveShowSwitches(boolean status) {
        popupWindow.show(getView(), R.string.saving_changes);

        // The request carries a JSON body built from an empty string, sent with the JSON content
        // type; the allocation id and the new mode go to the call as separate arguments.
        String emptyJson = new Gson().toJson("");
        TypedByteArray bytes = new TypedByteArray(AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, emptyJson.getBytes(StandardCharsets.UTF_8));

        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        RxAPI service = RestAdapterService.createService(RxAPI.class, accessToken);

        saveSubscription = service.saveShowSwitches(accountAllocationId, status, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, bytes)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        /* intentionally left blank */
                    }

                    @Override
                    public void onError(Throwable e) {
                        popupWindow.dismiss();
                        // The mode stays as it was, so the toggle goes back to match it, without
                        // firing the listener.
                        switchShowSwitches.setOnCheckedChangeListener(null);
                        switchShowSwitches.setChecked(isShowSwitches);
                        switchShowSwitches.setOnCheckedChangeListener(AreaControllerFragment.this);
                        handlePermissionError(e);
                    }

                    @Override
                    public void onNext(Boolean response) {
                        popupWindow.dismiss();

                        // The new mode is adopted on any answer, whether the returned boolean is
                        // true or false; the boolean only chooses the toast. The reload that
                        // follows calls setValues, which swaps the visible layout.
                        isShowSwitches = status;

                        if(isShowSwitches) {
                            getAreaSwitchStatus();
                        } else {
                            getAreaArmStatus();
                        }

                        Toast.makeText(getActivity(), response ? R.string.save_switches_success : R.string.save_switches_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends one area's custom number as the field text; onClick passes areaID as 2 or 3, and the
     * answer writes only that area's field, so any other ID would change nothing locally.
     */
    private void saveAreaCustomNumber(String customNumber, int areaID) {
        popupWindow.show(getView(), R.string.saving_changes);

        String emptyJson = new Gson().toJson("");
        TypedByteArray bytes = new TypedByteArray(AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, emptyJson.getBytes(StandardCharsets.UTF_8));

        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        RxAPI service = RestAdapterService.createService(RxAPI.class, accessToken);

        saveSubscription = service.saveAreaCustomNumber(accountAllocationId, customNumber, areaID, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, bytes)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        /* intentionally left blank */
                    }

                    @Override
                    public void onError(Throwable e) {
                        popupWindow.dismiss();
                        handlePermissionError(e);
                    }

                    @Override
                    public void onNext(Boolean response) {
                        popupWindow.dismiss();

                        /* set value again */
                        if(areaID == 2) {
                            // The number is parsed only after the server answers, and the field
                            // changes whether the answer is true or false; the text box already
                            // shows the value, so setValues is not called here.
                            area2CustomNumber = Integer.parseInt(customNumber);
                        } else if(areaID == 3) {
                            area3CustomNumber = Integer.parseInt(customNumber);
                        }

                        Toast.makeText(getActivity(), response ? R.string.save_number_success : R.string.save_number_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The text is trimmed only to test for emptiness, so a field holding only spaces fails with
     * the enter_custom_number_msg error; the text that gets saved is the untrimmed field content.
     */
    private boolean validateText(EditText editText){
        String text = editText.getText().toString().trim();
        if(text.isEmpty()){
            editText.setError(getResources().getString(R.string.enter_custom_number_msg));
            return false;
        } else{
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        // Each refresh button calls a fixed endpoint whatever isShowSwitches holds: btAreaRefresh
        // loads the arm status and btSwitchRefresh loads the switch status.
        switch(view.getId()) {
            case R.id.btAreaRefresh:
                getAreaArmStatus();
                break;
            case R.id.btArea2:
                if(validateText(etArea2)) {
                    saveAreaCustomNumber(etArea2.getText().toString(), 2);
                }
                break;
            case R.id.btArea3:
                if(validateText(etArea3)) {
                    saveAreaCustomNumber(etArea3.getText().toString(), 3);
                }
                break;
            case R.id.btSwitchRefresh:
                getAreaSwitchStatus();
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton view, boolean status) {
        // Every flip of the toggle by the user starts a save; the toggle goes back only if that
        // save fails, in its onError.
        saveShowSwitches(status);
    }
}
