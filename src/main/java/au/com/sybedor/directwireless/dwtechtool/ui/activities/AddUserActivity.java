/*
 * Creates a new user, or changes which accounts an existing user is allocated. onCreate reads the
 * mode from the intent: edit mode rebuilds the user from JSON, while create mode takes a
 * ParentCompanies object. populateAccounts then either fetches a CMS or bureau account list over
 * Rx and shows it as a selectable grid, or lists the parent companies, whose selections arrive
 * through onItemSelected into companyAccountAllocations. The save button calls saveChanges, which
 * gathers the selected ids, validates the form and sends an update or one or more Retrofit save
 * requests. When several saves go out, newUserCount and savedUserCount decide when the screen
 * closes.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.Account;
import au.com.sybedor.directwireless.dwtechtool.models.ParentCompanies;
import au.com.sybedor.directwireless.dwtechtool.models.User;
import au.com.sybedor.directwireless.dwtechtool.services.API;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.AccountSelectionAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.CompanyAccountSelectionAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.IAccountAllocatedListener;
import au.com.sybedor.directwireless.dwtechtool.utils.AlertDialogHelper;
import au.com.sybedor.directwireless.dwtechtool.utils.CustomPopupWindow;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;
import au.com.sybedor.directwireless.dwtechtool.utils.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddUserActivity extends BaseActivity implements IAccountAllocatedListener {

    private int cmsID;
    private int bureauID;
    /**
     * newUserCount is how many save requests were sent and savedUserCount is how many have
     * succeeded. The screen finishes only when the two are equal.
     */
    private int parentId, newUserCount = 0, savedUserCount = 0;
    private EditText etFname, etLname, etEmail;
    private Button btSaveUser;
    private boolean isEdit;
    private CustomPopupWindow popupWindow;
    private TextView tvNoAccounts;
    private ParentCompanies parentCompanies;
    /**
     * Holds the accounts shown in the grid. saveChanges reads each account's isSelected flag, so
     * this list is the source of the allocations in edit and CMS modes.
     */
    private List<Account> accountList = new ArrayList<>();
    private RecyclerView rvCompanies;
    private User user;
    /**
     * Maps a parent company id, as a string, to the selected account ids of that company, also as
     * strings. onItemSelected never keeps an empty list, so an empty map means no company has any
     * pick.
     */
    private HashMap<String, List<String>> companyAccountAllocations = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);

        popupWindow = new CustomPopupWindow(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isEdit = bundle.getBoolean("isEdit");
            cmsID = bundle.getInt("cmsID");
            parentId = bundle.getInt("parentId");
            bureauID = bundle.getInt("bureauID");

            if (isEdit) {
                user = new Gson().fromJson(bundle.getString("user"), User.class);
            } else {
                // In create mode the user starts with an empty allocation list, so validateInputs
                // can test it without a null check.
                this.parentCompanies = (ParentCompanies) bundle.getSerializable("parentCompanies");
                user = new User();
                user.listAccountAllocations = new ArrayList<>();
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(isEdit ? R.string.modify_user : R.string.create_user);

        // initUI must run first, because both updateList overloads use rvCompanies and
        // tvNoAccounts, which it looks up.
        initUI();
        populateAccounts();
    }

    /**
     * Every blank field gets its own error, not just the first one found. The email format is
     * checked only when all three fields are filled, and an allocation is required from either the
     * grid or the company map.
     */
    private boolean validateInputs() {
        boolean valid = true;
        ArrayList<EditText> editTexts = new ArrayList<>();
        editTexts.add(etEmail);
        editTexts.add(etFname);
        editTexts.add(etLname);

        for (EditText editText : editTexts) {
            editText.clearFocus();
            if (editText.getText().toString().trim().isEmpty()) {
                editText.setError(getResources().getString(R.string.required_field));
                valid = false;
            }
        }

        if (valid && !Utils.isValidEmail(etEmail.getText().toString().trim())) {
            etEmail.setError(getResources().getString(R.string.invalid_email));
            etEmail.requestFocus();
            valid = false;
        }

        // The check fails only when both sources are empty. For example, one company entry in the
        // map passes even if the grid list is empty.
        if (user.listAccountAllocations.isEmpty() && companyAccountAllocations.isEmpty()) {
            AlertDialogHelper.newInstance(this, R.string.accounts, R.string.select_account_msg, false, R.string.ok, (di, i) -> {
                di.dismiss();
            }).show();
            valid = false;
        }

        return valid;
    }

    private void saveChanges() {
        // Edit mode rebuilds the allocations from the grid before validating, so accounts that
        // were unticked drop out.
        if (isEdit) {
            user.listAccountAllocations = new ArrayList<>();
            for (Account account : accountList) {
                if (account.isSelected) {
                    user.listAccountAllocations.add(account.id);
                }
            }
            if (validateInputs()) {
                updateUser(user);
            }
        } else {
            if (cmsID > 0) {
                // CMS mode selects from the account grid, as edit mode does.
                user.listAccountAllocations = accountList.stream().filter(a -> a.isSelected).map(a -> a.id).collect(Collectors.toList());
            }
            if (validateInputs()) {
                // The company is the CMS in CMS mode and the bureau otherwise. Email, names and
                // parent are filled in only after validation passes.
                user.companyId = cmsID > 0 ? cmsID : bureauID;
                user.username = etEmail.getText().toString().trim();
                user.firstName = etFname.getText().toString().trim();
                user.lastName = etLname.getText().toString().trim();
                if (cmsID > 0) {
                    // CMS mode sends one save, with the CMS as parent.
                    newUserCount = 1;
                    user.parentId = cmsID;
                    saveNewUser(user);
                    return;
                }

                // one save request per parent company, each with that company's selected accounts
                newUserCount = companyAccountAllocations.size();
                // Example: with "12" mapped to ["5","7"] and "30" mapped to ["9"], newUserCount is
                // 2. Two saves go out, one with parentId 12 and accounts [5,7], the other with
                // parentId 30 and accounts [9], in the map's iteration order.
                companyAccountAllocations.forEach((cmsId, listAccountAllocations) -> {
                    user.parentId = Integer.parseInt(cmsId);
                    user.listAccountAllocations = listAccountAllocations.stream().map(Integer::parseInt).collect(Collectors.toList());
                    // Retrofit serialises the body later, on its own thread, so each save gets a copy.
                    saveNewUser(new Gson().fromJson(new Gson().toJson(user), User.class));
                });
            }
        }
    }

    /**
     * Showing the popup is posted to the root view's message queue rather than done inline. On
     * success the popup closes, the activity finishes and a toast is shown; on failure the error
     * goes to handleError.
     */
    private void updateUser(User user) {
        getWindow().getDecorView().getRootView().post(() -> popupWindow.show(getWindow().getDecorView().getRootView(), R.string.saving_changes));

        final API api = RestAdapterService.createService(API.class, PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", ""));
        api.updateUser(user, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                popupWindow.dismiss();
                finish();
                showToast();
            }

            @Override
            public void failure(RetrofitError error) {
                popupWindow.dismiss();
                handleError(error);
            }
        });
    }

    /**
     * Each call posts its own popup show. A success increments savedUserCount and finishes only
     * when the count reaches newUserCount. A failure dismisses the popup and leaves the count
     * unchanged, so the screen stays open.
     */
    private void saveNewUser(User user) {
        getWindow().getDecorView().getRootView().post(() -> popupWindow.show(getWindow().getDecorView().getRootView(), R.string.saving_changes));
        final API api = RestAdapterService.createService(API.class, PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", ""));
        api.saveUser(user, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                savedUserCount++;

                if (newUserCount == savedUserCount) {
                    popupWindow.dismiss();
                    finish();
                    showToast();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                popupWindow.dismiss();
                handleError(error);
            }
        });
    }

    private void populateAccounts() {
        // Edit mode and CMS mode both fetch a flat account list. Only create mode without a CMS
        // uses the parent companies passed in.
        if (isEdit || cmsID > 0) {
            getWindow().getDecorView().getRootView().post(() -> popupWindow.show(getWindow().getDecorView().getRootView(), R.string.retrieving_accounts));
            String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
            String userId = PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", "");
            RxAPI rxAPI = RestAdapterService.createService(RxAPI.class, accessToken);

            if (cmsID > 0) {
                // The path argument is "<id>/<user id>". For example, cmsID 42 and stored user id
                // "7" give "42/7". The subscription is handed to setScreenLoad.
                setScreenLoad(rxAPI.GetIntegratorCMSAccounts(cmsID + "/" + userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<Account>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                popupWindow.dismiss();
                                handlePermissionError(e);
                            }

                            // The list is expected in a single onNext, which closes the popup and
                            // builds the grid. onCompleted does nothing.
                            @Override
                            public void onNext(List<Account> accounts) {
                                popupWindow.dismiss();
                                updateList(accounts);
                            }
                        }));
            } else {
                // Same request shape as the CMS branch, but for the bureau: "<bureauID>/<user
                // id>". This path is taken in edit mode when cmsID is not positive.
                setScreenLoad(rxAPI.GetIntegratorBureauAccounts(bureauID + "/" + userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<Account>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                popupWindow.dismiss();
                                handlePermissionError(e);
                            }

                            @Override
                            public void onNext(List<Account> accounts) {
                                popupWindow.dismiss();
                                updateList(accounts);
                            }
                        }));
            }
        } else {
            updateList(parentCompanies);
        }
    }

    private void showToast() {
        Toast.makeText(AddUserActivity.this, isEdit ? R.string.user_updated_msg : R.string.user_saved_msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty company map shows the "no accounts" text instead of the list. INVISIBLE keeps the
     * list's space in the layout.
     */
    private void updateList(ParentCompanies parentInfo) {
        if (parentInfo.getAccountsByParentCms().isEmpty()) {
            tvNoAccounts.setVisibility(View.VISIBLE);
            rvCompanies.setVisibility(View.INVISIBLE);
        } else {
            tvNoAccounts.setVisibility(View.INVISIBLE);
            rvCompanies.setVisibility(View.VISIBLE);
            // The activity itself is passed in, and it implements IAccountAllocatedListener. Its
            // onItemSelected keeps companyAccountAllocations up to date.
            CompanyAccountSelectionAdapter adapter = new CompanyAccountSelectionAdapter(this, this, parentInfo);

            rvCompanies.setLayoutManager(new LinearLayoutManager(this));
            rvCompanies.setAdapter(adapter);
        }
    }

    private void updateList(List<Account> accounts) {
        // Accounts are appended to accountList, not replacing its contents. The empty check runs
        // on the combined list.
        this.accountList.addAll(accounts);
        if (accountList.isEmpty()) {
            tvNoAccounts.setVisibility(View.VISIBLE);
            rvCompanies.setVisibility(View.INVISIBLE);
        } else {
            tvNoAccounts.setVisibility(View.INVISIBLE);
            rvCompanies.setVisibility(View.VISIBLE);
            // The user's current allocations are passed along with the accounts, which appear in a
            // three-column grid.
            AccountSelectionAdapter adapter = new AccountSelectionAdapter(this, accountList, user.listAccountAllocations);

            rvCompanies.setLayoutManager(new GridLayoutManager(this, 3));
            rvCompanies.setAdapter(adapter);
        }
    }

    private void initUI() {
        rvCompanies = findViewById(R.id.rvCompanies);
        etEmail = findViewById(R.id.etEmail);
        etFname = findViewById(R.id.etFname);
        etLname = findViewById(R.id.etLname);
        btSaveUser = findViewById(R.id.btSaveUser);
        tvNoAccounts = findViewById(R.id.tvNoAccounts);

        btSaveUser.setOnClickListener(view -> saveChanges());
        // In edit mode the fields show the existing values and are disabled, so only the account
        // allocations can change.
        if (isEdit) {
            etEmail.setText(user.username);
            etFname.setText(user.firstName);
            etLname.setText(user.lastName);

            etEmail.setEnabled(false);
            etFname.setEnabled(false);
            etLname.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. Any other item returns false directly, without going to the base
        // class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Only non-empty lists are stored: an empty list deletes the company's entry, and any other
     * list replaces or adds it. For example, picking accounts "5" and "7" under "12" and then
     * clearing both leaves no "12" key.
     */
    @Override
    public void onItemSelected(String key, List<String> listAccountAllocations) {
        if (listAccountAllocations.isEmpty()) {
            companyAccountAllocations.remove(key);
        } else if (companyAccountAllocations.containsKey(key)) {
            companyAccountAllocations.replace(key, listAccountAllocations);
        } else {
            companyAccountAllocations.put(key, listAccountAllocations);
        }
        Log.e("COMPANY ALLOCS", companyAccountAllocations.toString());
    }
}
