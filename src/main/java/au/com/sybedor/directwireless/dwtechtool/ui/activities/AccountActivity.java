/*
 * Shows the accounts screen for either one CMS or one bureau. onCreate reads which one it is from
 * the launching intent's extras and fills the toolbar, using the stored username as the subtitle.
 * It then hands the ids and the name to a pager adapter whose pages appear as tabs, and the
 * toolbar's up arrow acts as back.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.AccountFragmentPagerAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import com.google.android.material.tabs.TabLayout;

public class AccountActivity extends BaseActivity {

    private int cmsID;
    private int bureauID;
    private String cmsBureauName;
    private int parentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The assignment is also the test. A positive cmsID selects CMS mode, and only the CMS
            // name is read, so bureauID and parentId keep their default of 0. Otherwise the bureau
            // fields are read, and cmsID keeps whatever getInt returned: 0 when the key is absent.
            if ((cmsID = bundle.getInt("cmsID")) > 0) {
                cmsBureauName = bundle.getString("cmsName");
            } else {
                bureauID = bundle.getInt("bureauID");
                parentId = bundle.getInt("parentId");
                cmsBureauName = bundle.getString("bureauName");
            }
        }
        Log.e(TAG, "CMS: " + cmsID + " | BUREAU: " + bureauID + " | CMS/BUREAU NAME: " + cmsBureauName);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.accounts);
        getSupportActionBar().setSubtitle(PrefUtils.getFromPrefs("PREFS_USERNAME", ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The adapter always gets both ids, and in each mode the unused one is 0 (or not positive,
        // for cmsID).
        viewPager.setAdapter(new AccountFragmentPagerAdapter(getSupportFragmentManager(), cmsBureauName, cmsID, bureauID, parentId));

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled above and behaves like the back button. Every other item
        // goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
