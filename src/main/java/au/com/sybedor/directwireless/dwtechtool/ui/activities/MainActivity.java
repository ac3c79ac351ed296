/*
 * Builds the main tabbed screen: a toolbar subtitled with the stored username, a ViewPager whose
 * sections adapter is told whether SIM activation is allowed, and a tab strip bound to that pager.
 * The flag comes from the preference written at login.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.SectionsFragmentPagerAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import com.google.android.material.tabs.TabLayout;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setSubtitle(PrefUtils.getFromPrefs("PREFS_USERNAME", ""));

        // Defaults to false, so when the flag has not been stored the adapter is built with SIM
        // activation disallowed.
        boolean isAllowSimActivation = PrefUtils.getFromPrefs("PREFS_ALLOW_SIM_ACTIVATION", false);
        SectionsFragmentPagerAdapter sectionsPagerAdapter = new SectionsFragmentPagerAdapter(getSupportFragmentManager(), isAllowSimActivation);

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // As on the login screen, the beta label appears only when the host name contains the
        // staging host name.
        if(AppConfig.HOST_NAME.contains(getResources().getString(R.string.staging_host_name))) {
            findViewById(R.id.tvBeta)
                    .setVisibility(View.VISIBLE);
        }
    }

}
