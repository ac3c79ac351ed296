/*
 * Shows one account history record as a vertical list. The record arrives as a JSON string under
 * the "history" extra and is rebuilt with Gson. Its content is then fed to a RecyclerView adapter
 * with a linear layout.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.AccountHistory;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.AccountHistoryAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;

import com.google.gson.Gson;

public class AccountHistoryDetailsActivity extends BaseActivity {

    private AccountHistory accountHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_history_details);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The launching intent must carry this extra, because accountHistory.content is read
            // below without a null check.
            accountHistory = new Gson().fromJson(bundle.getString("history"), AccountHistory.class);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView rcvAccountHistory = findViewById(R.id.rcv_account_history);
        // The adapter gets the record's content collection directly, so each entry becomes one
        // row.
        AccountHistoryAdapter accountHistoryAdapter = new AccountHistoryAdapter(accountHistory.content);
        rcvAccountHistory.setAdapter(accountHistoryAdapter);
        // A LinearLayoutManager with only a context lays the rows out vertically.
        rcvAccountHistory.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the toolbar's up arrow and acts as back. Other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
