/*
 * Lists event entries one text row each, showing each pair's key after Utils.processEventValue has
 * processed it; the pair's value is not displayed.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.KeyValuePair;
import au.com.sybedor.directwireless.dwtechtool.utils.Utils;

import java.util.List;

public class AccountEventAdapter extends RecyclerView.Adapter<AccountEventAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so rows reflect its contents whenever the adapter
     * binds or is notified.
     */
    private List<KeyValuePair> events;

    public AccountEventAdapter(List<KeyValuePair> events) {
        this.events = events;
    }

    @NonNull
    @Override
    public AccountEventAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcv_item_event, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountEventAdapter.ViewHolder holder, int position) {
        KeyValuePair item = events.get(position);
        holder.txt_account_option.setText(Utils.processEventValue(item.key));
    }

    @Override
    public int getItemCount() {
        // The count follows the list size, so an empty list shows no rows.
        return events.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_account_option;

        ViewHolder(View itemView) {
            super(itemView);
            txt_account_option = itemView.findViewById(R.id.txt_account_option);
        }
    }
}
