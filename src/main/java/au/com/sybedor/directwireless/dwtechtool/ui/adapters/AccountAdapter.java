/*
 * Binds a list of accounts to cards, each showing its code, a CMS or bureau label, a description,
 * a formatted last-status time and an armed, disarmed or inactive indicator. Two lists are kept:
 * the full list, which the filter scans, and a filtered list, from which rows are bound and
 * counted. The filter from getFilter replaces the filtered list and redraws every row. A click on
 * a card passes the account's id and comment to the listener given at construction.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.Account;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.IAccountClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> implements Filterable {
    private Context context;
    private IAccountClickListener mListener;
    /**
     * accountList is the source that filtering always scans, and filteredList is what rows are
     * bound from. The constructor sets both to the same list reference, so every account is shown
     * until a filter first publishes results.
     */
    private List<Account> accountList, filteredList;

    public AccountAdapter(IAccountClickListener listener, Context context, List<Account> accountList) {
        this.mListener = listener;
        this.context = context;
        this.accountList = accountList;
        this.filteredList = accountList;
    }

    @NonNull
    @Override
    public AccountAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcv_item_account, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountAdapter.ViewHolder holder, int position) {
        // The position indexes the filtered list, the same list getItemCount measures, not the
        // full list.
        Account item = filteredList.get(position);

        // The date stays empty if parsing or formatting throws, so the row shows a blank date
        // instead of failing the bind.
        String date = "";
        try{
            // Parses a timestamp with a literal T and milliseconds, using the device's default
            // locale and time zone. It then reformats it as two-digit day, month and year with a
            // 12-hour clock and AM/PM marker, after a fixed quoted prefix.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            Date objDate = sdf.parse(item.lastKnownStatusDate);
            sdf = new SimpleDateFormat("'Last known status as of 'dd/MM/yy hh:mm a", Locale.getDefault());
            date = sdf.format(objDate);
        } catch (Exception e) {
            Log.e("Accounts", e.getLocalizedMessage());
        }

        // Prefers the account's own CMS name. When that is empty, a parentCMSId of 1 shows the
        // bureau name alone. Any other parent id puts the parent CMS name in brackets before the
        // bureau, so parent "A" and bureau "B" give "[A] B".
        String cms;
        if (!item.cmsName.isEmpty()) {
            cms = item.cmsName;
        } else {
            if (item.parentCMSId == 1) {
                cms = item.bureauName;
            } else {
                cms = "[" + item.parentCMSName + "] " + item.bureauName;
            }
        }
        holder.txt_last_known_date.setText(date);
        holder.txt_number.setText(item.codeString);
        holder.txt_cms_name.setText(cms);
        // Only a null comment falls back to the no-assigned-name string. An empty but non-null
        // comment is shown as it is.
        holder.txt_description.setText(item.comment != null ? item.comment : context.getResources().getString(R.string.lbl_no_assigned_name));

        // Live accounts show armed or disarmed text, colour and a red or green icon. Non-live
        // accounts always get the inactive text, colour and grey icon, whatever isArmed holds.
        if (item.isLive) {
            holder.txt_status.setText(item.isArmed ? R.string.lbl_armed_status : R.string.lbl_disarmed_status);
            holder.txt_status.setTextColor(ContextCompat.getColor(context, item.isArmed ? R.color.arm_gradient_end : R.color.disarm_gradient_end));
            holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(context, item.isArmed ? R.drawable.red : R.drawable.green));
        } else {
            holder.txt_status.setText(R.string.inactive);
            holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gray_close));
            holder.txt_status.setTextColor(ContextCompat.getColor(context, R.color.inactive));
        }

        // The area is hidden explicitly for non-F8F9 accounts because a recycled holder may have
        // been made visible by an earlier F8F9 row.
        if (item.isF8F9) {
            holder.secondarySwitchesArea.setVisibility(View.VISIBLE);
            // With showSwitches, the two icons show whether switches 2 and 3 are on, as blue or
            // red switch images. Otherwise they show whether areas 2 and 3 are armed, with the
            // same red and green icons as the main status.
            if (item.showSwitches) {
                holder.ivArea2.setImageDrawable(item.isSwitch2On ?
                        ContextCompat.getDrawable(context, R.drawable.blue_switch) :
                        ContextCompat.getDrawable(context, R.drawable.red_switch));
                holder.ivArea3.setImageDrawable(item.isSwitch3On ?
                        ContextCompat.getDrawable(context, R.drawable.blue_switch) :
                        ContextCompat.getDrawable(context, R.drawable.red_switch));
            } else {
                holder.ivArea2.setImageDrawable(item.area2Armed ?
                        ContextCompat.getDrawable(context, R.drawable.red) :
                        ContextCompat.getDrawable(context, R.drawable.green));
                holder.ivArea3.setImageDrawable(item.area3Armed ?
                        ContextCompat.getDrawable(context, R.drawable.red) :
                        ContextCompat.getDrawable(context, R.drawable.green));
            }
        } else {
            holder.secondarySwitchesArea.setVisibility(View.GONE);
        }

        // The listener is reset on each bind, so a recycled card reports the account now bound to
        // it.
        holder.cvContainer.setOnClickListener(v -> mListener.onItemClicked(item.id, item.comment));
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Looks up each row view once, when the holder is created, so binding doesn't repeat
     * findViewById. The CMS label field is bound to the txt_bureau id.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cvContainer;
        private ImageView ivStatus, ivArea2, ivArea3;
        private TextView txt_description, txt_cms_name, txt_status, txt_number, txt_last_known_date;
        private View secondarySwitchesArea;

        ViewHolder(View itemView) {
            super(itemView);

            cvContainer = itemView.findViewById(R.id.cvContainer);

            ivStatus = itemView.findViewById(R.id.ivStatus);
            ivArea2 = itemView.findViewById(R.id.ivArea2);
            ivArea3 = itemView.findViewById(R.id.ivArea3);

            secondarySwitchesArea = itemView.findViewById(R.id.secondarySwitchesArea);

            txt_description = itemView.findViewById(R.id.txt_description);
            txt_cms_name = itemView.findViewById(R.id.txt_bureau);
            txt_status = itemView.findViewById(R.id.txt_status);
            txt_number = itemView.findViewById(R.id.txt_number);
            txt_last_known_date = itemView.findViewById(R.id.txt_last_known_date);
        }
    }

    /**
     * Each call builds a new Filter. An account matches when its code contains the constraint,
     * ignoring case. The filter always scans the full accountList, so both narrowing and widening
     * a search work from the original data. An empty constraint matches every account.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread, so the list rows are bound from is
                // swapped there before every row is redrawn.
                filteredList = (List<Account>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                List<Account> filteredArr = new ArrayList<>();

                // Both the pattern and each code are lower-cased with the default locale, so a
                // constraint "ab" matches the code "12AB3".
                String filterPattern = constraint.toString().toLowerCase();

                // performFiltering runs on a background thread. It only reads accountList and
                // builds a fresh list, so the bound list is untouched until publishResults.
                for (int i = 0; i < accountList.size(); i++) {
                    Account item = accountList.get(i);
                    String code = item.codeString.toLowerCase();
                    if (code.contains(filterPattern)) {
                        filteredArr.add(item);
                    }
                }

                results.count = filteredArr.size();
                results.values = filteredArr;
                return results;
            }
        };
    }


}
