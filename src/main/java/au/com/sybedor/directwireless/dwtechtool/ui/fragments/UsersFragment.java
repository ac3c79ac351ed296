/*
 * Lists the users for one CMS, or for one bureau narrowed by a parent company, and opens the add
 * and edit screens for them. When cmsID is positive, each time the fragment becomes visible it
 * loads that CMS's users directly. Otherwise it first fetches the parent companies into a spinner,
 * and each spinner selection loads the bureau users under the chosen parent. The fragment owns one
 * users list that it shares with the adapter, so every load clears and refills that list and then
 * notifies the adapter. populateUsers depends on the popup, list and adapter that onViewCreated
 * creates, so it can only run after the view exists.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.ParentCompanies;
import au.com.sybedor.directwireless.dwtechtool.models.User;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.AddUserActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.UsersAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.IUserClickListener;
import au.com.sybedor.directwireless.dwtechtool.utils.CustomPopupWindow;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;
import au.com.sybedor.directwireless.dwtechtool.utils.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UsersFragment extends BaseFragment implements IUserClickListener {

    /**
     * The first three come from the arguments. selectedParentId is set only by the spinner
     * listener in bureau mode, and it stays 0 until a company is chosen and throughout CMS mode.
     */
    private int cmsID, bureauID, parentId, selectedParentId;
    private CustomPopupWindow popupWindow;
    private RecyclerView rvUsers;
    /**
     * This is the same list instance the adapter holds, so clear or addAll followed by
     * notifyDataSetChanged is all it takes to redraw the rows.
     */
    private List<User> users;
    private TextView tvNoUsers;
    private UsersAdapter usersAdapter;
    private Spinner spCompanies;
    private ViewGroup viewSelector;
    /**
     * Only setupCompanies assigns this, so it is null in CMS mode and before the companies answer
     * arrives; redirectToAddUser passes it on as it stands.
     */
    private ParentCompanies parentCompanies;
    private Subscription companiesSubscription;

    /**
     * Values are kept in the fragment arguments, so a fragment that Android rebuilds (rotation,
     * process recreation) reads them back in onCreate. A cmsID of 0 or less selects bureau mode.
     */
    public static UsersFragment newInstance(int cmsID, int bureauID, int parentId){
        UsersFragment usersFragment = new UsersFragment();
        Bundle args = new Bundle();
        args.putInt("cmsID", cmsID);
        args.putInt("bureauID", bureauID);
        args.putInt("parentId", parentId);
        usersFragment.setArguments(args);
        return usersFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs the arguments bundle that newInstance sets; getArguments() returns null for a
        // fragment created any other way.
        cmsID = getArguments().getInt("cmsID");
        bureauID = getArguments().getInt("bureauID");
        parentId = getArguments().getInt("parentId");
    }

    @Override
    public void onVisible() {
        super.onVisible();
        getActionBar().setTitle(R.string.users);
        // With cmsID 5, the users come straight from getCMSUsers. With cmsID 0, only the companies
        // load here, and the users follow once the spinner reports a selection.
        if(cmsID > 0){
            populateUsers(cmsID, bureauID, parentId);
        } else {
            loadParentCompanies();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_users, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this call, onCreateOptionsMenu is never called, and the refresh and search items
        // never appear.
        setHasOptionsMenu(true);

        // A new popup is created with each view; populateUsers uses it as the loading indicator
        // and dismisses it in every callback.
        popupWindow = new CustomPopupWindow(getContext());

        final FloatingActionButton fab = view.findViewById(R.id.btaddUser);
        fab.setOnClickListener(vw -> redirectToAddUser());

        rvUsers = view.findViewById(R.id.rvUsers);
        tvNoUsers = view.findViewById(R.id.tvNoUsers);
        spCompanies = view.findViewById(R.id.spCompanies);
        viewSelector = view.findViewById(R.id.viewSelector);
        users = new ArrayList<>();
        // Passing this as the listener makes a row tap come back through onItemClicked, which
        // opens the edit screen.
        usersAdapter = new UsersAdapter(this, getActivity(), users);
        rvUsers.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvUsers.setAdapter(usersAdapter);
    }

    /**
     * The companies answer fills this view, and a new view loads again once visible, so a request
     * still running is dropped with the view, as the users load is.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (companiesSubscription != null) {
            companiesSubscription.unsubscribe();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_refresh_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // In bureau mode, refresh reloads the chosen company rather than the parentId argument:
        // after picking a company whose parent id is 12, refresh asks for parent 12, and before
        // any pick it asks for 0.
        refreshItem.setOnMenuItemClickListener(item -> {
            searchItem.collapseActionView();
            if(cmsID > 0){
                populateUsers(cmsID, bureauID, parentId);
            } else {
                populateUsers(0, bureauID, selectedParentId);
            }
            return true;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because filtering already runs on every text
                // change.
                Utils.hideKeyboard(getContext(), searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The filter is skipped while the list is empty, for example just after
                // populateUsers has cleared it for a new load.
                if(!users.isEmpty()){
                    usersAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    private void loadParentCompanies() {
        // The stored user id, or "" if none is stored, is joined with the bureau into one path
        // value, so user 42 and bureau 7 give "42/7".
        final String userId = PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", "");
        companiesSubscription = RestAdapterService.createService(RxAPI.class)
                .GetParentCompany(userId + "/" + bureauID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ParentCompanies>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        popupWindow.dismiss();
                        // handlePermissionError in BaseFragment decides how the failure is
                        // reported.
                        handlePermissionError(e);
                    }

                    @Override
                    public void onNext(ParentCompanies parentCompanies) {
                        popupWindow.dismiss();
                        setupCompanies(parentCompanies);
                    }
                });
    }

    private void setupCompanies(final ParentCompanies parentCompanies) {
        // The company selector is made visible here, and this method runs only in bureau mode.
        viewSelector.setVisibility(View.VISIBLE);
        this.parentCompanies = parentCompanies;
        // Each label is looked up in getParentCms() by the account's parent id. The labels keep
        // the order of getAccountsByParentCms(), and onItemSelected relies on that to map a
        // spinner position back to its account.
        List<String> companies = parentCompanies.getAccountsByParentCms().stream()
                .map(company -> parentCompanies.getParentCms().get(company.getParentId()))
                .collect(Collectors.toList());

        spCompanies.setAdapter(new ArrayAdapter(getContext(), R.layout.custom_spinner_item, companies));
        spCompanies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the labels came from. A parent id that is not
                // numeric makes parseInt throw NumberFormatException.
                selectedParentId = Integer.parseInt(parentCompanies.getAccountsByParentCms().get(position).getParentId());
                // Passing cmsID 0 makes populateUsers take the bureau branch.
                populateUsers(0, bureauID, selectedParentId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The parameters shadow the fields of the same name; refresh passes 0 for cmsID to force the
     * bureau query. A load still in flight is dropped, and the list is cleared and redrawn before
     * the request, so rows from the previous load never remain on screen or join the new ones.
     */
    private void populateUsers(int cmsID, int bureauID, int parentId){
        // The popup stays up until onNext or onError dismisses it.
        popupWindow.show(getView(), R.string.retrieving_users);
        users.clear();
        usersAdapter.notifyDataSetChanged();
        final String userId = PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", "");
        if(cmsID > 0){
            setViewLoad(RestAdapterService.createService(RxAPI.class)
                    .getCMSUsers(cmsID, userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<User>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            popupWindow.dismiss();
                            handlePermissionError(e);
                        }

                        @Override
                        public void onNext(List<User> loadedUsers) {
                            popupWindow.dismiss();
                            // For an empty result, the list stays cleared from before the request,
                            // and the no-users text replaces the list.
                            if(loadedUsers.isEmpty()){
                                tvNoUsers.setVisibility(View.VISIBLE);
                                rvUsers.setVisibility(View.GONE);
                            } else {
                                tvNoUsers.setVisibility(View.GONE);
                                rvUsers.setVisibility(View.VISIBLE);
                                // The rows are added to the shared list, and only then is the
                                // adapter told to redraw.
                                users.addAll(loadedUsers);
                                usersAdapter.notifyDataSetChanged();
                            }
                        }
                    }));
        } else {
            // The parent id is sent as text, so selectedParentId 12 becomes "12", and 0 becomes
            // "0" before any company is picked.
            setViewLoad(RestAdapterService.createService(RxAPI.class)
                    .getBureauUsers(bureauID, userId, String.valueOf(parentId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<User>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            popupWindow.dismiss();
                            handlePermissionError(e);
                        }

                        @Override
                        public void onNext(List<User> loadedUsers) {
                            // The result is handled the same way as in the CMS branch.
                            popupWindow.dismiss();
                            if(loadedUsers.isEmpty()){
                                tvNoUsers.setVisibility(View.VISIBLE);
                                rvUsers.setVisibility(View.GONE);
                            } else {
                                tvNoUsers.setVisibility(View.GONE);
                                rvUsers.setVisibility(View.VISIBLE);
                                users.addAll(loadedUsers);
                                usersAdapter.notifyDataSetChanged();
                            }
                        }
                    }));
        }
    }

    @Override
    public void onItemClicked(User user) {
        redirectToEditUser(user);
    }

    private void redirectToAddUser() {
        Intent intent = new Intent(getActivity(), AddUserActivity.class);
        intent.putExtra("cmsID", cmsID);
        intent.putExtra("bureauID", bureauID);
        // Adding passes the parentId argument, while editing passes selectedParentId.
        intent.putExtra("parentId", parentId);
        intent.putExtra("parentCompanies", parentCompanies);
        startActivity(intent);
    }

    private void redirectToEditUser(User user) {
        Intent intent = new Intent(getActivity(), AddUserActivity.class);
        intent.putExtra("isEdit", true);
        intent.putExtra("cmsID", cmsID);
        intent.putExtra("bureauID", bureauID);
        // In CMS mode this is always 0, because only the bureau-mode spinner assigns it.
        intent.putExtra("parentId", selectedParentId);
        // The user travels as a Gson JSON string, which the receiving screen has to parse back
        // into a User.
        intent.putExtra("user", new Gson().toJson(user));
        startActivity(intent);
    }
}
