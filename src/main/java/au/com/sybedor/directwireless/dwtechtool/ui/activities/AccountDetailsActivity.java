/*
 * Shows the details of a single account on tabbed pages. onCreate sets up the toolbar and reads
 * the account id, system name, CMS/bureau name and a JSON-encoded account from the intent extras.
 * Gson turns the JSON back into a FullAccount, and setupViewPager passes all four values to a
 * pager adapter bound to the tab strip.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.FullAccount;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.AccountDetailsFragmentPagerAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

public class AccountDetailsActivity extends BaseActivity {

    private int accountId;
    private String systemName;
    private String cmsBureauName;
    private FullAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.account_info);
        getSupportActionBar().setSubtitle(PrefUtils.getFromPrefs("PREFS_USERNAME", ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            accountId = bundle.getInt("accountId");
            systemName = bundle.getString("systemName");
            cmsBureauName = bundle.getString("cmsBureauName");
            // The account travels as a JSON string under "account" and is rebuilt here. With no
            // extras, account stays null and accountId stays 0, and both are still handed to the
            // adapter.
            account = new Gson().fromJson(bundle.getString("account"), FullAccount.class);
        }
        setupViewPager(account);
    }

    /**
     * Besides the account parameter this reads the accountId, systemName and cmsBureauName fields,
     * so it must run after the extras have been copied into them.
     */
    private void setupViewPager(FullAccount account) {
        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new AccountDetailsFragmentPagerAdapter(getSupportFragmentManager(), accountId, systemName, cmsBureauName, account));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the toolbar's up arrow and acts as back. Other items fall through to the base
        // class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
