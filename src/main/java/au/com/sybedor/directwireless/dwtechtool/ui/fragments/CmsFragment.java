/*
 * Lists the CMS entries for the logged-in user and opens the account screen for the chosen entry.
 * A fetch runs when the fragment becomes visible or when refresh is pressed, and it refills
 * cmsList in place for CMSAdapter. The search box filters through the adapter, and a tap arrives
 * in onItemClicked.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.CMS;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.AccountActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.CMSAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.ICMSClickListener;
import au.com.sybedor.directwireless.dwtechtool.utils.CustomPopupWindow;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;
import au.com.sybedor.directwireless.dwtechtool.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Passed to CMSAdapter as this, so a tapped row comes back through onItemClicked.
 */
public class CmsFragment extends BaseFragment implements ICMSClickListener {

    private CMSAdapter cmsAdapter;
    private List<CMS> cmsList;
    private RecyclerView rcvCMS;
    private CustomPopupWindow popupWindow;
    private TextView lbl_no_cms_found;

    /**
     * populateCMS needs the popup and views made in onViewCreated, so this relies on becoming
     * visible only after the view exists.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        populateCMS();
    }

    public CmsFragment() { /* Required empty public constructor */ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        popupWindow = new CustomPopupWindow(getContext());
        rcvCMS = view.findViewById(R.id.rcv_cms);
        lbl_no_cms_found = view.findViewById(R.id.lbl_no_results_found);

        // CMSAdapter keeps this same list object, so the clear and addAll in populateCMS change
        // what it shows once notifyDataSetChanged runs.
        cmsList = new ArrayList<>();
        cmsAdapter = new CMSAdapter(this, cmsList);

        rcvCMS.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvCMS.setAdapter(cmsAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_refresh_search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        MenuItem refreshMenuItem = menu.findItem(R.id.action_refresh);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // Collapses the search action view, then fetches the list again.
        refreshMenuItem.setOnMenuItemClickListener(menuItem -> {
            searchMenuItem.collapseActionView();
            populateCMS();
            return true;
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit only hides the keyboard, because the filter has already run on each
                // change of the text.
                Utils.hideKeyboard(getContext(), searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // While nothing is loaded the filter is not called; otherwise the new text goes to
                // the adapter's filter.
                if(!cmsList.isEmpty()) {
                    cmsAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    private void populateCMS() {
        popupWindow.show(getView(), R.string.retrieving_cms);

        // The token is read from preferences for each call, and so is the user id passed to
        // GetCMSList.
        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        String loggedUserId = PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", "");
        RxAPI service = RestAdapterService.createService(RxAPI.class, accessToken);

        setViewLoad(service.GetCMSList(loggedUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CMS>>() {
                    @Override
                    public void onCompleted() {
                        /* intentionally left blank */
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the no-results label replaces the list.
                        popupWindow.dismiss();
                        lbl_no_cms_found.setVisibility(View.VISIBLE);
                        rcvCMS.setVisibility(View.INVISIBLE);
                        handlePermissionError(e);
                    }

                    @Override
                    public void onNext(List<CMS> cmsEntries) {
                        popupWindow.dismiss();
                        /* process response */
                        if(cmsEntries.isEmpty()) {
                            // An empty answer leaves cmsList as it was and only hides it, so the
                            // old entries remain in the adapter and searching still filters them.
                            lbl_no_cms_found.setVisibility(View.VISIBLE);
                            rcvCMS.setVisibility(View.INVISIBLE);
                        } else {
                            lbl_no_cms_found.setVisibility(View.INVISIBLE);
                            rcvCMS.setVisibility(View.VISIBLE);
                            cmsList.clear();
                            cmsList.addAll(cmsEntries);
                            cmsAdapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    private void goToAccount(CMS item) {
        Intent intent = new Intent(getContext(), AccountActivity.class);
        // Only the CMS id and name are sent, with no bureau extras, unlike the bureau list, which
        // sends cmsID as 0.
        intent.putExtra("cmsID", item.cmsId);
        intent.putExtra("cmsName", item.cmsName);
        startActivity(intent);
    }

    @Override
    public void onItemClicked(CMS cms) {
        goToAccount(cms);
    }
}
