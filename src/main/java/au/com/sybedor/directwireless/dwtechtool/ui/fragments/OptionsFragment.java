/*
 * Shows an account's option flags and sends the edited set back to the server. The host fills the
 * public fields before the view is built, and onViewCreated copies them into the labels and builds
 * an AccountOptionAdapter from optionsMap, leaving out the single SIM entry. The save button calls
 * saveAccountOptions. It turns each adapter row into a capitalised key with a 1 or 0 value, posts
 * the result as JSON with the stored token, and keeps the subscription so onDestroy can drop it.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.AccountOption;
import au.com.sybedor.directwireless.dwtechtool.models.KeyValuePair;
import au.com.sybedor.directwireless.dwtechtool.models.StatusMessage;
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

import retrofit.mime.TypedByteArray;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OptionsFragment extends BaseFragment
{
    /**
     * Copied into the AccountOption payload together with ip2.
     */
    public String ip1;
    public String ip2;
    public String cmsName;
    public String accountCode;
    public String siteInfo;
    public String panelType;
    public int accountAllocationId;
    /**
     * Maps each option name to its on/off flag; must be non-null when the view is created.
     */
    public HashMap<String, Boolean> optionsMap;

    private CustomPopupWindow popupWindow;

    /**
     * saveAccountOptions reads this adapter's data list rather than optionsMap.
     */
    private AccountOptionAdapter accountOptionAdapter;
    /**
     * Holds the most recent save request so onDestroy can unsubscribe it.
     */
    private Subscription subscription;


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.fragment_options, container, false );
    }


    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        setHasOptionsMenu( true );
        popupWindow = new CustomPopupWindow( getContext() );

        TextView txt_cms_name = view.findViewById( R.id.txt_cms_name );
        TextView txt_account_code = view.findViewById( R.id.txt_account_code );
        TextView txt_panel_type = view.findViewById( R.id.txt_panel_type );
        TextView txt_site_info = view.findViewById( R.id.txt_site_info );
        RecyclerView rcv_options = view.findViewById( R.id.rcv_options );
        Button btn_save = view.findViewById( R.id.btn_save );

        // set values
        txt_cms_name.setText( cmsName );
        txt_account_code.setText( accountCode );
        txt_panel_type.setText( panelType );
        txt_site_info.setText( siteInfo );

        // fill recycler view
        List<KeyValuePair> items = new ArrayList<KeyValuePair>();

        for ( String key : optionsMap.keySet() ) {
            // The comparison ignores case, so 'Single SIM' or 'SINGLE sim' is also left out of the
            // list.
            if ( ! key.equalsIgnoreCase( "single SIM" ) )
                items.add( new KeyValuePair( key, optionsMap.get( key ) ) );
        }

        accountOptionAdapter = new AccountOptionAdapter( items, true );
        rcv_options.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        rcv_options.setAdapter( accountOptionAdapter );


        // attach button event listeners
        btn_save.setOnClickListener( v -> {
            saveAccountOptions();
        } );
    }


    /**
     * A save still running when the fragment goes is dropped, so its answer opens no popup or
     * dialog on a fragment that has left.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if ( subscription != null ) {
            subscription.unsubscribe();
        }
    }


    private void saveAccountOptions()
    {
        popupWindow.show( getView(), R.string.saving_changes );

        // copy items to model
        final AccountOption accountOption = new AccountOption();
        // accountCode must be a decimal integer string, otherwise parseInt throws.
        accountOption.accountId = Integer.parseInt( accountCode );
        accountOption.ip1 = ip1;
        accountOption.ip2 = ip2;
        accountOption.options = new HashMap<String, Integer>();

        for ( KeyValuePair item : accountOptionAdapter.data ) {
            // Restores upper-case acronyms and then the first letter, e.g. 'dualsiM' becomes
            // 'dualSIM' and then 'DualSIM'; replace changes every occurrence.
            String key = item.key.replace( "pstN", "PSTN" ).replace( "siM", "SIM" ).replace( "cpU", "CPU" );
            // substring(0, 1) needs a key of at least one character; an empty key throws.
            key = key.substring( 0, 1 ).toUpperCase() + key.substring( 1 );
            // Booleans are sent as integers: true as 1, false as 0.
            int value = item.value ? 1 : 0;

            // Keys that become equal after conversion collapse into one map entry, and the later
            // row wins.
            accountOption.options.put( key, value );
        }

        String json = new Gson().toJson( accountOption );
        byte[] postData = json.getBytes( StandardCharsets.UTF_8 );
        TypedByteArray typedJson = new TypedByteArray( AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, postData );

        Log.e( TAG, "ACCOUNT OPTIONS: " + accountOption.toString() );

        // call async REST api
        String authToken = PrefUtils.getFromPrefs( "PREFS_ACCESS_TOKEN", "" );
        RxAPI service = RestAdapterService.createService( RxAPI.class, authToken );

        // The request runs on the IO scheduler and the result arrives on the main thread, so the
        // popup and dialogs are used on the UI thread.
        subscription = service.SaveAccountOptions( AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, typedJson )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new Subscriber<StatusMessage>()
                {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError( Throwable error ) {
                        popupWindow.dismiss();
                        handlePermissionError( error );
                    }

                    @Override
                    public void onNext( StatusMessage res ) {
                        popupWindow.dismiss();

                        // A reply that arrives but reports failure shows the generic error;
                        // transport errors go to onError instead.
                        if ( res.success )
                            showMessage( R.string.success, R.string.options_sent_message );
                        else
                            showMessage( R.string.error, R.string.error_message );
                    }
                });
    }
}
