/*
 * Lists the bureaus available to the logged-in user and opens the account screen for the one
 * tapped. The list is fetched when the fragment becomes visible and when the refresh menu item is
 * pressed. Each answer replaces the contents of bureauList, the same list object the adapter was
 * built on, before the adapter is notified. The search box filters through the adapter, and a tap
 * comes back through onItemClicked.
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
import au.com.sybedor.directwireless.dwtechtool.models.Bureau;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.AccountActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.BureauAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.IBureauClickListener;
import au.com.sybedor.directwireless.dwtechtool.utils.CustomPopupWindow;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;
import au.com.sybedor.directwireless.dwtechtool.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * It is passed to BureauAdapter as this, so the adapter reports taps on a row through
 * onItemClicked.
 */
public class BureauFragment extends BaseFragment implements IBureauClickListener {

    private BureauAdapter bureauAdapter;
    private List<Bureau> bureauList;
    private RecyclerView rcvBureau;
    private CustomPopupWindow popupWindow;
    private TextView lbl_no_bureaus_found;

    /**
     * populateBureaus uses the popup and views made in onViewCreated, so this callback relies on
     * being called after the view exists.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        populateBureaus();
    }

    public BureauFragment() { /* Required empty public constructor */ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_bureau, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        popupWindow = new CustomPopupWindow(getContext());
        rcvBureau = view.findViewById(R.id.rcv_bureau);
        lbl_no_bureaus_found = view.findViewById(R.id.lbl_no_results_found);

        // The adapter holds this same list object, so later clear and addAll calls on bureauList
        // are what it displays after notifyDataSetChanged.
        bureauList = new ArrayList<>();
        bureauAdapter = new BureauAdapter(this, bureauList);

        rcvBureau.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvBureau.setAdapter(bureauAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_refresh_search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        MenuItem refreshMenuItem = menu.findItem(R.id.action_refresh);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // The search action view is collapsed before the list is fetched again.
        refreshMenuItem.setOnMenuItemClickListener(menuItem -> {
            searchMenuItem.collapseActionView();
            populateBureaus();
            return true;
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard; returning true marks the submit as handled,
                // since filtering already happens as the text changes.
                Utils.hideKeyboard(getContext(), searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Filtering is skipped while no bureaus are loaded; otherwise each change of text
                // is passed to the adapter's filter.
                if(!bureauList.isEmpty()) {
                    bureauAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    private void populateBureaus() {
        popupWindow.show(getView(), R.string.retrieving_bureaus);

        // The token and the user id are read from preferences for each call; the user id is sent
        // to GetBureaus to select the bureaus to return.
        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        String loggedUserId = PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", "");
        RxAPI service = RestAdapterService.createService(RxAPI.class, accessToken);

        setViewLoad(service.GetBureaus(loggedUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Bureau>>() {
                    @Override
                    public void onCompleted() {
                        /* intentionally left blank */
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows the no-results label and hides the list.
                        popupWindow.dismiss();
                        lbl_no_bureaus_found.setVisibility(View.VISIBLE);
                        rcvBureau.setVisibility(View.INVISIBLE);
                        handlePermissionError(e);
                    }

                    @Override
                    public void onNext(List<Bureau> bureaus) {
                        popupWindow.dismiss();
                        /* process response */
                        if(bureaus.isEmpty()) {
                            // An empty answer hides the list without clearing bureauList, so the
                            // earlier items stay in the adapter and the search filter still runs
                            // on them.
                            lbl_no_bureaus_found.setVisibility(View.VISIBLE);
                            rcvBureau.setVisibility(View.INVISIBLE);
                        } else {
                            lbl_no_bureaus_found.setVisibility(View.INVISIBLE);
                            rcvBureau.setVisibility(View.VISIBLE);
                            bureauList.clear();
                            bureauList.addAll(bureaus);
                            bureauAdapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    private void goToAccount(Bureau item) {
        Intent intent = new Intent(getContext(), AccountActivity.class);
        // cmsID is sent as 0 together with the bureau's id, parent id and name, whereas
        // CmsFragment sends the chosen CMS id and name instead.
        intent.putExtra("cmsID", 0);
        intent.putExtra("bureauID", item.bureauId);
        intent.putExtra("parentId", item.parentId);
        intent.putExtra("bureauName", item.bureauName);
        startActivity(intent);
    }

    @Override
    public void onItemClicked(Bureau bureau) {
        goToAccount(bureau);
    }

}
