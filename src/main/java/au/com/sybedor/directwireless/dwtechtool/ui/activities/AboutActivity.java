/*
 * Shows the About screen: the toolbar becomes the action bar with the About title and the stored
 * username as subtitle, and a text view shows the version string from AppConfig. The toolbar's up
 * arrow returns to the previous screen.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

/**
 * Shows the app's version and build.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar has to be installed first, so the getSupportActionBar calls below act on it.
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.about);
        // With no saved username the subtitle is empty.
        getSupportActionBar().setSubtitle(PrefUtils.getFromPrefs("PREFS_USERNAME", ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText(AppConfig.getVersion());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle ActionBar home/up action
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is treated as back, so the previous screen is resumed rather than a parent
                // started anew.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
