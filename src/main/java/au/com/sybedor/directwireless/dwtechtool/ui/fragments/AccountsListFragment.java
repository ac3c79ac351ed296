/*
 * Fetches the accounts of a CMS or bureau from the portal through RxAPI on an io thread and shows
 * them in a RecyclerView backed by AccountAdapter, with a loading popup while each request runs.
 * The search box filters through the adapter, and the refresh item reloads the list. A tap loads
 * the full account by a second request, then starts the details screen with it. populateAccounts
 * uses the popup, the list and the views built in onViewCreated, so it needs onViewCreated to have
 * run first.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.Account;
import au.com.sybedor.directwireless.dwtechtool.models.FullAccount;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.AccountDetailsActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.AccountAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.IAccountClickListener;
import au.com.sybedor.directwireless.dwtechtool.utils.CustomPopupWindow;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;
import au.com.sybedor.directwireless.dwtechtool.utils.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the accounts of one CMS or bureau and opens AccountDetailsActivity for the account that is
 * tapped. A positive cmsID selects CMS mode; otherwise bureauID is used.
 */
public class AccountsListFragment extends BaseFragment implements IAccountClickListener {

    private String cmsBureauName;
    /**
     * When cmsID is 0 or below, every request takes the bureau routes with bureauID; getInt gives
     * 0 for a missing argument.
     */
    private int cmsID, bureauID;
    private AccountAdapter accountAdapter;
    private List<Account> accountList;
    private RecyclerView rcvAccounts;
    /**
     * Shared by the list load and the details load; each show replaces whatever popup is already
     * up or waiting.
     */
    private CustomPopupWindow popupWindow;
    private TextView lbl_no_accounts_found;
    /**
     * Holds only the latest details request, overwritten on each tap; the list request is handed
     * to setViewLoad instead of being kept here.
     */
    private Subscription detailsSubscription;

    /**
     * Values are kept in the fragment arguments, as UsersFragment does, so a rebuilt fragment reads
     * them back in onCreate.
     */
    public static AccountsListFragment newInstance(String cmsBureauName, int cmsID, int bureauID) {
        AccountsListFragment accountsListFragment = new AccountsListFragment();
        Bundle args = new Bundle();
        args.putString("cmsBureauName", cmsBureauName);
        args.putInt("cmsID", cmsID);
        args.putInt("bureauID", bureauID);
        accountsListFragment.setArguments(args);
        return accountsListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is set by newInstance; these are read here, before any view or request
        // uses them.
        cmsBureauName = getArguments().getString("cmsBureauName");
        cmsID = getArguments().getInt("cmsID");
        bureauID = getArguments().getInt("bureauID");
    }

    @Override
    public void onVisible() {
        super.onVisible();
        getActionBar().setTitle(R.string.accounts);
        // Runs on every visit, so coming back to this page fetches the list again.
        populateAccounts();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_accounts_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search and refresh items never
        // appear.
        setHasOptionsMenu(true);

        popupWindow = new CustomPopupWindow(getContext());
        rcvAccounts = view.findViewById(R.id.rcv_accounts);
        lbl_no_accounts_found = view.findViewById(R.id.lbl_no_results_found);

        // populateAccounts refills this same list instance in place and then notifies the
        // adapter, so the reference must stay fixed.
        accountList = new ArrayList<>();
        accountAdapter = new AccountAdapter(this, getActivity(), accountList);

        rcvAccounts.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvAccounts.setAdapter(accountAdapter);
    }

    /**
     * An account still loading when the fragment goes is dropped, so it opens no details screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (detailsSubscription != null) {
            detailsSubscription.unsubscribe();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.menu_refresh_search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        MenuItem refreshMenuItem = menu.findItem(R.id.action_refresh);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // Closes the search box before reloading.
        refreshMenuItem.setOnMenuItemClickListener(menuItem -> {
            searchMenuItem.collapseActionView();
            populateAccounts();
            return true;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already runs on each keystroke, so submitting only hides the keyboard.
                Utils.hideKeyboard(getContext(), searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // AccountAdapter filters by account code. Nothing is filtered before data is
                // loaded.
                if (!accountList.isEmpty()) {
                    accountAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    /**
     * The route segment picks the CMS or the bureau accounts, e.g. cmsID 12 and user "7" give
     * /api/account/getintegratoraccounts/v2/12/7.
     */
    private void populateAccounts() {
        // getView() can be null once the view is gone; the popup then shows nothing and the
        // request still runs.
        popupWindow.show(getView(), R.string.retrieving_accounts);

        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        String loggedUserId = PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", "");
        RxAPI service = RestAdapterService.createService(RxAPI.class, accessToken);

        // Bureau mode example: cmsID 0 and bureauID 5 give type "getintegratorbureauaccounts" and
        // id 5.
        String type = cmsID > 0 ? "getintegratoraccounts" : "getintegratorbureauaccounts";
        int cmsBureauId = cmsID > 0 ? cmsID : bureauID;

        // The request runs on the io scheduler and delivers on the main thread, so onNext may
        // touch the views and the adapter.
        setViewLoad(service.GetIntegratorAccounts(type, cmsBureauId, loggedUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Account>>() {
                    @Override
                    public void onCompleted() {
                        /* intentionally left blank */
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The popup is closed first, so it does not stay over the screen while the
                        // error is handled.
                        popupWindow.dismiss();
                        handlePermissionError(e);
                    }

                    @Override
                    public void onNext(List<Account> accounts) {
                        popupWindow.dismiss();
                        // An empty result only swaps visibility; accountList keeps whatever it
                        // held before.
                        if (accounts.isEmpty()) {
                            lbl_no_accounts_found.setVisibility(View.VISIBLE);
                            rcvAccounts.setVisibility(View.INVISIBLE);
                        } else {
                            lbl_no_accounts_found.setVisibility(View.INVISIBLE);
                            rcvAccounts.setVisibility(View.VISIBLE);
                            // Cleared and refilled in place, since the adapter holds this same
                            // list instance; notifyDataSetChanged then redraws every row.
                            accountList.clear();
                            accountList.addAll(accounts);
                            accountAdapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    /**
     * Loads the full account, from the CMS or the bureau account route, and opens its details.
     */
    private void populateAccountDetails(int accountId, String systemName) {
        popupWindow.show(getView(), R.string.retrieving_account_details);

        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        RxAPI service = RestAdapterService.createService(RxAPI.class, accessToken);

        // Same CMS or bureau choice as the list; the id goes as a string, e.g. accountId 42
        // becomes "42".
        String path = cmsID > 0 ? "getaccount" : "getbureauaccount";

        // The io to main thread switch lets onNext start the activity, which needs the main
        // thread.
        detailsSubscription = service.GetAccount(path, String.valueOf(accountId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FullAccount>() {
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
                    public void onNext(FullAccount account) {
                        popupWindow.dismiss();
                        // accountId and systemName are the values captured from the tap, not
                        // fields, so each request opens the account it was started for.
                        goToAccountDetails(accountId, systemName, account);
                    }
                });
    }

    /**
     * The account travels as a Gson JSON string, which AccountDetailsActivity parses back.
     */
    private void goToAccountDetails(int accountId, String systemName, FullAccount account) {
        Intent intent = new Intent(getContext(), AccountDetailsActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("systemName", systemName);
        intent.putExtra("cmsBureauName", cmsBureauName);
        // Only the account goes as JSON; accountId, systemName and cmsBureauName go as plain
        // extras.
        intent.putExtra("account", new Gson().toJson(account));
        startActivity(intent);
    }

    /**
     * AccountAdapter hands over the account's id and its raw comment, which may be null.
     */
    @Override
    public void onItemClicked(int accountId, String comment) {
        // The comment is passed on as systemName and reaches the details screen under that extra.
        populateAccountDetails(accountId, comment);
    }
}
