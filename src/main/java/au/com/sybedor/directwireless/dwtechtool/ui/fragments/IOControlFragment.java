/*
 * Shows a device's details and a list of I/O commands, and sends the chosen command to the server
 * after the user confirms it. The caller must set the public fields before the view is created:
 * they fill the header text, decide which controls are listed, and build each request path.
 * populateIOControls gives each control an index, and the adapter reports taps back through
 * onItemClicked. showConfirmation then asks the user, and on Yes sendControlCommand maps that
 * index to an API call. The server's reply is shown as a success or failure dialog.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.IOControl;
import au.com.sybedor.directwireless.dwtechtool.services.API;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.IOControlAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.ISendCommandClickListener;
import au.com.sybedor.directwireless.dwtechtool.utils.AlertDialogHelper;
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
 * Acts as the adapter's click listener, so every tap on a control row comes back here by way of
 * onItemClicked.
 */
public class IOControlFragment extends BaseFragment implements ISendCommandClickListener {
    /**
     * These fields are set from outside and are only read once the view exists, so each must be
     * assigned before onViewCreated runs.
     */
    public String cmsName;
    public String siteInfo;
    public String panelType;
    public String accountCode;
    /**
     * Chooses the relay set in populateIOControls and must not be null, because contains is called
     * on it.
     */
    public String version;
    /**
     * Used only as the last path segment of the three generic relay commands (indices 0 to 2).
     */
    public String versionForRelay;
    public int accountAllocationId;
    /**
     * ip1 and ip2 are the first two segments of every command path, so a null value becomes the
     * text "null" in the URL.
     */
    public String ip1;
    public String ip2;
    /**
     * Unboxed in populateIOControls, so a null value throws a NullPointerException there instead
     * of simply hiding the SIM toggle.
     */
    public Boolean isDTU3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iocontrol, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers the fragment for options menu callbacks.
        setHasOptionsMenu(true);

        TextView txtCMSName = view.findViewById(R.id.txt_cms_name);
        TextView txtAccountCode = view.findViewById(R.id.txt_account_code);
        TextView txtPanelType = view.findViewById(R.id.txt_panel_type);
        TextView txtSiteInfo = view.findViewById(R.id.txt_site_info);

        RecyclerView rcvIOControls = view.findViewById(R.id.rcv_io_controls);

        txtCMSName.setText(cmsName);
        txtAccountCode.setText(accountCode);
        txtPanelType.setText(panelType);
        txtSiteInfo.setText(siteInfo);

        // The list is built once, here; changing version or isDTU3 later does not change the rows
        // until the view is created again.
        IOControlAdapter adapter = new IOControlAdapter(this, populateIOControls());
        rcvIOControls.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvIOControls.setAdapter(adapter);
    }

    /**
     * Builds the rows in display order, and each row's index is the key that sendControlCommand
     * switches on. Indices 0 to 2 and 7 to 15 never appear together. Example: a version "XF9" with
     * isDTU3 false gives nine relay rows (7 to 15), then 3, 4 and 5, twelve rows in all.
     */
    private List<IOControl> populateIOControls() {
        List<IOControl> ioControls = new ArrayList<>();

        // Matches anywhere in the string, so "F8" or "F9" at any position picks the numbered
        // three-relay set with hard-coded English labels.
        if (version.contains("F8") || version.contains("F9")) {
            IOControl relayPulse1 = new IOControl();
            relayPulse1.index = 7;
            relayPulse1.buttonText = getResources().getString(R.string.btn_send_command);
            relayPulse1.controlName = "Relay Pulse 1";
            ioControls.add(relayPulse1);

            IOControl relayOpen1 = new IOControl();
            relayOpen1.index = 8;
            relayOpen1.buttonText = getResources().getString(R.string.btn_send_command);
            relayOpen1.controlName = "Relay Open 1";
            ioControls.add(relayOpen1);

            IOControl relayClose1 = new IOControl();
            relayClose1.index = 9;
            relayClose1.buttonText = getResources().getString(R.string.btn_send_command);
            relayClose1.controlName = "Relay Close 1";
            ioControls.add(relayClose1);

            IOControl relayPulse2 = new IOControl();
            relayPulse2.index = 10;
            relayPulse2.buttonText = getResources().getString(R.string.btn_send_command);
            relayPulse2.controlName = "Relay Pulse 2";
            ioControls.add(relayPulse2);

            IOControl relayOpen2 = new IOControl();
            relayOpen2.index = 11;
            relayOpen2.buttonText = getResources().getString(R.string.btn_send_command);
            relayOpen2.controlName = "Relay Open 2";
            ioControls.add(relayOpen2);

            IOControl relayClose2 = new IOControl();
            relayClose2.index = 12;
            relayClose2.buttonText = getResources().getString(R.string.btn_send_command);
            relayClose2.controlName = "Relay Close 2";
            ioControls.add(relayClose2);

            IOControl relayPulse3 = new IOControl();
            relayPulse3.index = 13;
            relayPulse3.buttonText = getResources().getString(R.string.btn_send_command);
            relayPulse3.controlName = "Relay Pulse 3";
            ioControls.add(relayPulse3);

            IOControl relayOpen3 = new IOControl();
            relayOpen3.index = 14;
            relayOpen3.buttonText = getResources().getString(R.string.btn_send_command);
            relayOpen3.controlName = "Relay Open 3";
            ioControls.add(relayOpen3);

            IOControl relayClose3 = new IOControl();
            relayClose3.index = 15;
            relayClose3.buttonText = getResources().getString(R.string.btn_send_command);
            relayClose3.controlName = "Relay Close 3";
            ioControls.add(relayClose3);
        } else {
            IOControl relayPulse = new IOControl();
            relayPulse.index = 0;
            relayPulse.buttonText = getResources().getString(R.string.btn_send_command);
            relayPulse.controlName = getResources().getString(R.string.prompt_relay_pulse);
            ioControls.add(relayPulse);

            IOControl relayOpen = new IOControl();
            relayOpen.index = 1;
            relayOpen.buttonText = getResources().getString(R.string.btn_send_command);
            relayOpen.controlName = getResources().getString(R.string.prompt_relay_open);
            ioControls.add(relayOpen);

            IOControl relayClose = new IOControl();
            relayClose.index = 2;
            relayClose.buttonText = getResources().getString(R.string.btn_send_command);
            relayClose.controlName = getResources().getString(R.string.prompt_relay_close);
            ioControls.add(relayClose);
        }

        // These three controls are added for every version.
        IOControl switchToWireless = new IOControl();
        switchToWireless.index = 3;
        switchToWireless.buttonText = getResources().getString(R.string.btn_switch);
        switchToWireless.controlName = getResources().getString(R.string.prompt_switch_to_wireless);
        ioControls.add(switchToWireless);

        IOControl openPstn = new IOControl();
        openPstn.index = 4;
        openPstn.buttonText = getResources().getString(R.string.btn_open);
        openPstn.controlName = getResources().getString(R.string.prompt_open_pstn);
        ioControls.add(openPstn);

        IOControl switchToGsm = new IOControl();
        switchToGsm.index = 5;
        switchToGsm.buttonText = getResources().getString(R.string.btn_switch);
        switchToGsm.controlName = getResources().getString(R.string.prompt_switch_to_gsm);
        ioControls.add(switchToGsm);

        // The SIM toggle row, index 6, is offered only when isDTU3 is true.
        if (isDTU3) {
            IOControl toggleSim = new IOControl();
            toggleSim.index = 6;
            toggleSim.buttonText = getResources().getString(R.string.btn_toggle);
            toggleSim.controlName = getResources().getString(R.string.prompt_toggle_sim);
            ioControls.add(toggleSim);
        }

        return ioControls;
    }

    /**
     * Builds a fresh service with the stored access token on every call and picks the API method
     * from the index. An index outside 0 to 15 matches no case, so no request is sent and no
     * dialog is shown.
     */
    private void sendControlCommand(int index) {
        final API restService = RestAdapterService.createService(API.class, PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", ""));

        // The body is the JSON serialisation of an empty string, sent with the JSON content type
        // for every command.
        String json = new Gson().toJson("");
        TypedByteArray typedByteArray = new TypedByteArray(AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, json.getBytes(StandardCharsets.UTF_8));

        // One callback serves every command, so success and failure are reported the same way
        // whichever control was used.
        Callback<Response> responseCallback = new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // Reads the second Response argument, the raw HTTP response, rather than the
                // converted result.
                showRequestResponse(response);
            }

            @Override
            public void failure(RetrofitError error) {
                handlePermissionError(error);
            }
        };

        // Paths join ip1, ip2 and accountCode with slashes. Example: ip1 "a", ip2 "b", accountCode
        // "123" and versionForRelay "v" give "a/b/123/v" for cases 0 to 2, and "a/b/123" for every
        // other case.
        switch (index) {
            case 0:
                restService.RelayPulseCommand(ip1 + "/" + ip2 + "/" + accountCode + "/" + versionForRelay, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 1:
                restService.RelayOpenCommand(ip1 + "/" + ip2 + "/" + accountCode + "/" + versionForRelay, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 2:
                restService.RelayCloseCommand(ip1 + "/" + ip2 + "/" + accountCode + "/" + versionForRelay, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 3:
                restService.SwitchToWirelessCommand(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 4:
                restService.OpenPSTNGatewayCommand(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 5:
                restService.SwitchToGSMCommand(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 6:
                restService.ToggleSIMCommand(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 7:
                restService.DoRelayPulse1(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 8:
                restService.DoRelayOpen1(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 9:
                restService.DoRelayClose1(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 10:
                restService.DoRelayPulse2(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 11:
                restService.DoRelayOpen2(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 12:
                restService.DoRelayClose2(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 13:
                restService.DoRelayPulse3(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 14:
                restService.DoRelayOpen3(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
            case 15:
                restService.DoRelayClose3(ip1 + "/" + ip2 + "/" + accountCode, AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedByteArray, responseCallback);
                break;
        }
    }

    /**
     * Reads the raw bytes of the body and decodes them with the platform default charset. The body
     * must be a TypedByteArray, or the cast throws a ClassCastException.
     */
    private void showRequestResponse(Response response) {
        String result = new String(((TypedByteArray)response.getBody()).getBytes());

        // Only the exact text true counts as success. Surrounding whitespace or quotes, as in
        // "true" with quotes, falls to the failure message.
        if (result.equals("true")) {
            showMessage(R.string.success, R.string.command_sending_success);
        } else {
            showMessage(R.string.error, R.string.command_sending_failed);
        }
    }

    private void showConfirmation(IOControl ioControl) {
        // The confirmation text is the resource string with the control's display name put into
        // its format placeholder.
        String message = String.format(getResources().getString(R.string.io_control_send_confirm_msg), ioControl.controlName);
        AlertDialogHelper.newInstance(
                getContext(),
                R.string.io_control,
                message,
                false,
                R.string.yes,
                R.string.no,

                (dialog, which) -> sendControlCommand(ioControl.index),

                (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Called by the adapter for a tapped row, and it only asks for confirmation: nothing is sent
     * until the user picks Yes.
     */
    @Override
    public void onItemClicked(IOControl ioControl) {
        showConfirmation(ioControl);
    }
}
