/*
 * Shows one account's live status screen and lets the user change its site text, arm/disarm
 * waiting time and panel type. The host sets the public fields before the view is built.
 * onViewCreated copies them into the widgets and wires three save buttons; each save serialises a
 * small model with Gson and posts it with the stored access token. onVisible fetches the current
 * arm state and the panel-type list, and setupPanelTypes fills the spinner, whose listener keeps
 * panelTypeId in step with the selection that savePanelType later sends. Each save shows a
 * progress popup, which is dismissed when the request reports success or failure, before a message
 * is shown.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.ArmDisarmTime;
import au.com.sybedor.directwireless.dwtechtool.models.KeyValuePair;
import au.com.sybedor.directwireless.dwtechtool.models.NameID;
import au.com.sybedor.directwireless.dwtechtool.models.PanelType;
import au.com.sybedor.directwireless.dwtechtool.models.SiteInfo;
import au.com.sybedor.directwireless.dwtechtool.services.API;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.AccountOptionAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseFragment;
import au.com.sybedor.directwireless.dwtechtool.utils.CustomPopupWindow;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiveStatusFragment extends BaseFragment
{
    /**
     * First and second segments of the arm-status request path; getArmStatus joins them with
     * accountCode.
     */
    public String ip1;
    public String ip2;
    public String cmsName;
    /**
     * Shown on screen and also used as the last segment of the arm-status path.
     */
    public String accountCode;
    /**
     * Site text; replaced by the trimmed, upper-cased entry when its save button is pressed, then
     * sent by saveAccount.
     */
    public String siteInfo;
    public String panelTypeName;
    public String carrier;
    public String csq;
    /**
     * Arm/disarm waiting time shown in the edit box; the save button sends only values from 2 to
     * 499.
     */
    public int waitingTime;
    /**
     * Identifies the account in all three save payloads: site info, waiting time and panel type.
     */
    public int accountAllocationId;
    /**
     * Selected panel type, where 0 means none; this matches the placeholder that setupPanelTypes
     * puts at index 0, and the save button refuses 0.
     */
    public int panelTypeId;
    /**
     * Input/output flags for the list; must be non-null by onViewCreated, which iterates its keys.
     */
    public HashMap<String, Boolean> inputOutputStates;

    /**
     * Progress popup used by the three save methods; it is created in onViewCreated, so saves can
     * only run after that.
     */
    private CustomPopupWindow popupWindow;

    private Spinner spinner_panel_type;
    private TextView txt_panel_status;
    /**
     * Panel types from the server with the placeholder inserted first, so a spinner position is
     * also an index into this list.
     */
    private List<NameID> listPanelTypes;


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.fragment_live_status, container, false );
    }


    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        setHasOptionsMenu( true );
        popupWindow = new CustomPopupWindow( getContext() );

        TextView txt_cms_name = view.findViewById( R.id.txt_cms_name );
        TextView txt_account_code = view.findViewById( R.id.txt_account_code );
        TextView txt_csq = view.findViewById( R.id.txt_csq );
        TextView txt_sim_network = view.findViewById( R.id.txt_sim_network );
        EditText etxt_site_info = view.findViewById( R.id.txt_site_info );
        EditText etxt_waiting_time = view.findViewById( R.id.txt_waiting_time );
        RecyclerView rcv_options = view.findViewById( R.id.rcv_options );
        Button btn_save_site_info = view.findViewById( R.id.btn_save_site_info );
        Button btn_save_waiting_time = view.findViewById( R.id.btn_save_waiting_time );
        Button btn_save_panel_type = view.findViewById( R.id.btn_save_panel_type );
        spinner_panel_type = view.findViewById( R.id.spinner_panel_type );
        txt_panel_status = view.findViewById( R.id.txt_panel_status );

        // set values
        txt_cms_name.setText( cmsName );
        txt_account_code.setText( accountCode );
        txt_csq.setText( csq );
        txt_sim_network.setText( carrier );
        etxt_site_info.setText( siteInfo );
        // Integer.toString is needed because setText with an int would treat the number as a
        // string resource id.
        etxt_waiting_time.setText( Integer.toString( waitingTime ) );

        // fill recycler view
        List<KeyValuePair> items = new ArrayList<KeyValuePair>();

        // HashMap keeps no defined key order, so the rows follow no particular order.
        for ( String key : inputOutputStates.keySet() )
            items.add( new KeyValuePair( key, inputOutputStates.get( key ) ) );

        AccountOptionAdapter adapter = new AccountOptionAdapter( items, false );
        rcv_options.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        rcv_options.setAdapter( adapter );


        // attach button event listeners
        btn_save_site_info.setOnClickListener( v -> {
            // The text is trimmed and upper-cased before saving, e.g. '  shop 4 ' becomes 'SHOP
            // 4'; the field is updated first so saveAccount sends exactly this text.
            siteInfo = etxt_site_info.getText().toString().trim().toUpperCase();
            etxt_site_info.clearFocus();
            saveAccount();
        } );

        btn_save_waiting_time.setOnClickListener( v -> {
            try {
                // Empty text or text that is not a whole number throws here, and only the error
                // message is shown.
                waitingTime = Integer.parseInt( etxt_waiting_time.getText().toString() );
            }
            catch ( NumberFormatException e ) {
                showMessage( R.string.error, R.string.invalid_waiting_time );
                return;
            }

            // Both bounds are exclusive: 1 and 500 are rejected, while 2 through 499 are saved.
            if ( waitingTime > 1 && waitingTime < 500 ) {
                etxt_waiting_time.clearFocus();
                saveWaitingTime();
            }
            else
                showMessage( R.string.error, R.string.invalid_waiting_time );
        } );

        btn_save_panel_type.setOnClickListener( v -> {
            // 0 is the placeholder's id, so the save goes out only after a real panel type has
            // been chosen.
            if ( panelTypeId > 0 )
                savePanelType();
            else
                showMessage( R.string.error, R.string.panel_required );
        } );
    }


    @Override
    public void onVisible() {
        super.onVisible();

        // Both requests are sent every time the fragment becomes visible and run independently;
        // each one updates its own widget when it answers.
        getArmStatus();
        getPanelTypes();
    }


    private void saveAccount()
    {
        popupWindow.show( getView(), R.string.saving_changes );

        // The local variable shadows the field, hence the explicit LiveStatusFragment.this.
        final SiteInfo siteInfo = new SiteInfo( LiveStatusFragment.this.siteInfo, accountAllocationId );

        String json = new Gson().toJson( siteInfo );
        // The Gson JSON, encoded as UTF-8 bytes, becomes the raw request body; the JSON content
        // type is set both on the body and as a header argument.
        byte[] postData = json.getBytes( StandardCharsets.UTF_8 );
        TypedByteArray typedJson = new TypedByteArray( AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, postData );

        // call REST API as async
        String authToken = PrefUtils.getFromPrefs( "PREFS_ACCESS_TOKEN", "" );
        // The token is read from preferences on every call; an empty string is used when none is
        // stored.
        API service = RestAdapterService.createService( API.class, authToken );

        service.SaveSiteInfo( AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedJson, new Callback<Response>()
        {
            @Override
            public void success( Response result, Response response ) {
                // The response body is not inspected, so any success callback counts as saved.
                popupWindow.dismiss();
                showMessage( R.string.success, R.string.changes_saved );
            }

            @Override
            public void failure( RetrofitError error ) {
                popupWindow.dismiss();
                handlePermissionError( error );
            }
        } );
    }


    private void saveWaitingTime()
    {
        popupWindow.show( getView(), R.string.saving_changes );

        // Same request shape as saveAccount, with the waiting time and allocation id as the body.
        final ArmDisarmTime armDisarmTime = new ArmDisarmTime( LiveStatusFragment.this.waitingTime, accountAllocationId );

        String json = new Gson().toJson( armDisarmTime );
        byte[] postData = json.getBytes( StandardCharsets.UTF_8 );
        TypedByteArray typedJson = new TypedByteArray( AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, postData );

        // call REST API as async
        String authToken = PrefUtils.getFromPrefs( "PREFS_ACCESS_TOKEN", "" );
        API service = RestAdapterService.createService( API.class, authToken );

        service.SaveArmDisarmWaitingTime( AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedJson, new Callback<Response>()
        {
            @Override
            public void success( Response result, Response response ) {
                popupWindow.dismiss();
                showMessage( R.string.success, R.string.changes_saved );
            }

            @Override
            public void failure( RetrofitError error ) {
                popupWindow.dismiss();
                handlePermissionError( error );
            }
        } );
    }


    private void savePanelType()
    {
        popupWindow.show( getView(), R.string.saving_changes );

        final PanelType panelType = new PanelType( LiveStatusFragment.this.panelTypeId, accountAllocationId );

        String json = new Gson().toJson( panelType );
        byte[] postData = json.getBytes( StandardCharsets.UTF_8 );
        TypedByteArray typedJson = new TypedByteArray( AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, postData );

        // call REST API as async
        String authToken = PrefUtils.getFromPrefs( "PREFS_ACCESS_TOKEN", "" );
        RxAPI service = RestAdapterService.createService( RxAPI.class, authToken );

        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // the popup and dialogs are touched only from the UI thread.
        service.SavePanelType( AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedJson )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new Subscriber<String>()
                {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError( Throwable error ) {
                        popupWindow.dismiss();
                        handlePermissionError( error );
                    }

                    @Override
                    public void onNext( String res ) {
                        popupWindow.dismiss();

                        // The match ignores case: 'true' or 'TRUE' means saved, and any other
                        // reply shows the generic error.
                        if ( res.toLowerCase().equals( "true" ) )
                            showMessage( R.string.success, R.string.changes_saved );
                        else
                            showMessage( R.string.error, R.string.error_message );
                    }
                });
    }


    private void getArmStatus()
    {
        String authToken = PrefUtils.getFromPrefs( "PREFS_ACCESS_TOKEN", "" );
        RxAPI service = RestAdapterService.createService( RxAPI.class, authToken );

        // The path is ip1/ip2/accountCode, e.g. ip1 'a', ip2 'b' and account '1234' give
        // 'a/b/1234'.
        service.GetArmStatus( ip1 + "/" + ip2 + "/" + accountCode )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new Subscriber<String>()
                {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError( Throwable error ) {
                        handlePermissionError( error );
                    }

                    @Override
                    public void onNext( String res ) {
                        // Only the exact reply 'Arm' shows armed; anything else, including 'arm',
                        // shows disarmed.
                        txt_panel_status.setText( res.equals( "Arm" ) ? R.string.lbl_armed_status : R.string.lbl_disarmed_status );
                    }
                });
    }


    private void getPanelTypes()
    {
        String authToken = PrefUtils.getFromPrefs( "PREFS_ACCESS_TOKEN", "" );
        RxAPI service = RestAdapterService.createService( RxAPI.class, authToken );

        service.GetPanelTypes()
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new Subscriber<List<NameID>>()
                {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError( Throwable error ) {
                        handlePermissionError( error );
                    }

                    @Override
                    public void onNext( List<NameID> panelTypes ) {
                        // This runs on the main thread, so the spinner can be rebuilt here.
                        setupPanelTypes( panelTypes );
                    }
                });
    }


    private void setupPanelTypes( List<NameID> panelTypes )
    {
        listPanelTypes = panelTypes;
        // The placeholder is inserted into the list that was received, so that list must allow
        // add; it has id 0 and sits at position 0.
        listPanelTypes.add( 0, new NameID( 0, "--- Select Panel Type ---" ) );

        ArrayAdapter<NameID> adapter = new ArrayAdapter<NameID>( getActivity(), R.layout.spinner, listPanelTypes ) {

            @Override
            public View getView( int position, View convertView, ViewGroup parent )
            {
                // The text comes from item.name rather than from the adapter's default toString of
                // NameID.
                NameID item = listPanelTypes.get( position );
                View view = super.getView( position, convertView, parent );
                TextView tv = ( TextView ) view;
                // The one-argument setTextSize takes scaled pixels.
                tv.setTextSize( 16 );
                tv.setText( item.name );

                return view;
            }

            @Override
            public View getDropDownView( int position, View convertView, ViewGroup parent )
            {
                NameID item = listPanelTypes.get( position );
                View view = super.getDropDownView( position, convertView, parent );
                TextView tv = ( TextView ) view;
                // Dropdown rows are centred both ways; the closed view keeps the layout's gravity.
                tv.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
                tv.setText( item.name );

                return view;
            }
        };

        spinner_panel_type.setAdapter( adapter );
        spinner_panel_type.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                // Every selection, including the placeholder, overwrites panelTypeId, so choosing
                // the placeholder sets it back to 0.
                LiveStatusFragment.this.panelTypeId = listPanelTypes.get( position ).id;
            }
            @Override
            public void onNothingSelected( AdapterView<?> parent ) { }
        } );

        // Restores the account's current panel type when one is known.
        if ( panelTypeId > 0 )
        {
            int index = 0;

            // Linear search for the matching id: e.g. the list [placeholder 0, 3, 7] with
            // panelTypeId 7 gives index 2. If no id matches, index stays 0 and the placeholder is
            // shown.
            for ( int i = 0; i < listPanelTypes.size(); i++ ) {
                if ( listPanelTypes.get( i ).id == panelTypeId ) {
                    index = i;
                    break;
                }
            }

            spinner_panel_type.setSelection( index );
        }
        else
            spinner_panel_type.setSelection( 0 );
    }
}
