/*
 * Shows the manuals screen: a toolbar titled with the manuals string, the stored username as
 * subtitle and an up arrow, above a text view that holds a tappable web link to the manuals.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

public class ManualActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.manuals);
        getSupportActionBar().setSubtitle(PrefUtils.getFromPrefs("PREFS_USERNAME", ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView lblNoResult = findViewById(R.id.lbl_no_result);
        // Html.fromHtml turns the anchor into a link span, and the LinkMovementMethod set next
        // makes that span respond to taps; without it the text would show but not open.
        lblNoResult.setText(Html.fromHtml("<a href=\"https://vendor.example/manuals/\">" + "https://vendor.example/manuals" + "</a>"));
        lblNoResult.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle ActionBar home/up action
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and is handled like the back
            // button; other items fall through to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
