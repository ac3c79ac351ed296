/*
 * Shows accounts as a multi-select list. Tapping a row flips that account's isSelected flag and
 * restyles the row at once. The selection lives on the Account objects themselves, so the choices
 * are visible through the list the caller passed in.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.Account;

import java.util.List;

public class AccountSelectionAdapter extends RecyclerView.Adapter<AccountSelectionAdapter.ViewHolder> {

    private Context context;
    private List<Account> listAccounts;

    /**
     * listAccountAllocations holds account ids and is only read here, not kept. The loop only ever
     * sets true, so unlisted accounts keep whatever isSelected they already had.
     */
    public AccountSelectionAdapter(Context context, List<Account> listAccounts, List<Integer> listAccountAllocations) {
        this.context = context;
        this.listAccounts = listAccounts;

        // An account whose id is in listAccountAllocations starts selected. This is done once,
        // here, so that rebinding a row never undoes the user's own choice.
        for (Account account : listAccounts) {
            if (listAccountAllocations.contains(account.id)) {
                account.isSelected = true;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context instead of the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.rcv_item_select_account, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Account item = listAccounts.get(position);

        holder.tvAccount.setText(item.codeString);
        updateState(holder, item);

        // The click toggles the model, not just the view, so the choice survives the row being
        // recycled and rebound. updateState restyles this holder directly, without notifying the
        // adapter.
        holder.itemView.setOnClickListener(v -> {
            item.isSelected = !item.isSelected;
            updateState(holder, item);
        });
    }

    /**
     * Both branches set all three cues, so a recycled row is fully reset. Selected rows get the
     * selected background, green text and a visible tick. Other rows get the deselected
     * background, grey text and an invisible tick that still keeps its layout space.
     */
    private void updateState(ViewHolder holder, Account item) {
        if (item.isSelected) {
            holder.selectAccountItem.setBackground(ContextCompat.getDrawable(context, R.drawable.select_user_background));
            holder.tvAccount.setTextColor(ContextCompat.getColor(context, R.color.colorSCSIGreen));
            holder.ivChecked.setVisibility(View.VISIBLE);
        } else {
            holder.selectAccountItem.setBackground(ContextCompat.getDrawable(context, R.drawable.deselect_user_background));
            holder.tvAccount.setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
            holder.ivChecked.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return listAccounts.size();
    }

    /**
     * The views are looked up once per holder so that updateState can restyle the row cheaply on
     * each click.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAccount;
        private ViewGroup selectAccountItem;
        private ImageView ivChecked;

        ViewHolder(View itemView) {
            super(itemView);
            tvAccount = itemView.findViewById(R.id.tvAccountId);
            selectAccountItem = itemView.findViewById(R.id.selectAccountItem);
            ivChecked = itemView.findViewById(R.id.ivChecked);
        }
    }
}
