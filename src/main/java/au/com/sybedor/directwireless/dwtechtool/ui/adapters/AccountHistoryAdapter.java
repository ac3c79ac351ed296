/*
 * Lists history log entries one row each, with the function, account number, log data, a converted
 * date/time and the gateway taken straight from each HistoryLog.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.HistoryLog;
import au.com.sybedor.directwireless.dwtechtool.utils.Utils;

import java.util.List;

public class AccountHistoryAdapter extends RecyclerView.Adapter<AccountHistoryAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, and its size is the row count.
     */
    private List<HistoryLog> historyLogs;

    public AccountHistoryAdapter(List<HistoryLog> historyLogs) {
        this.historyLogs = historyLogs;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcv_item_account_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HistoryLog item = historyLogs.get(position);

        // Every text is set on each bind, so a recycled row never keeps text from the entry it
        // showed before.
        holder.lbl_function.setText(item.function);
        holder.lbl_account_code.setText(item.accountNumber);
        holder.lbl_log_data.setText(item.log_Data);
        // utcDateTime is used when present, and log_DateTime only when utcDateTime is null. Either
        // string is passed through Utils.utcToLocalDateTime before display.
        holder.lbl_date.setText(Utils.utcToLocalDateTime(item.utcDateTime == null ? item.log_DateTime : item.utcDateTime));
        holder.txt_gateway.setText(item.gateway);
    }

    @Override
    public int getItemCount() {
        return historyLogs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once per holder so binding only sets text.
         */
        private TextView lbl_function, lbl_account_code, lbl_log_data, lbl_date, txt_gateway;

        ViewHolder(View itemView) {
            super(itemView);
            lbl_function = itemView.findViewById(R.id.lbl_function);
            lbl_account_code = itemView.findViewById(R.id.lbl_account_code);
            lbl_log_data = itemView.findViewById(R.id.lbl_log_data);
            lbl_date = itemView.findViewById(R.id.lbl_date);
            txt_gateway = itemView.findViewById(R.id.txt_gateway);
        }
    }
}
