package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.Company;
import au.com.sybedor.directwireless.dwtechtool.models.ParentCompanies;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.IAccountAllocatedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * One group per entry of getAccountsByParentCms(), headed by that parent company's name, with its
 * accounts in a 3-column grid to select as AccountSelectionAdapter does. Every change hands the
 * listener the company's parent id and the ids of all its selected accounts (empty when none are
 * left), both as strings.
 */
public class CompanyAccountSelectionAdapter extends RecyclerView.Adapter<CompanyAccountSelectionAdapter.ViewHolder> {

    private Context context;
    private IAccountAllocatedListener mListener;
    private ParentCompanies parentCompanies;
    /**
     * Parent id to its selected account ids. Kept here rather than in the rows, so a recycled
     * group shows its own selection again.
     */
    private HashMap<String, List<String>> selectedAccounts = new HashMap<>();

    public CompanyAccountSelectionAdapter(Context context, IAccountAllocatedListener listener, ParentCompanies parentCompanies) {
        this.context = context;
        this.mListener = listener;
        this.parentCompanies = parentCompanies;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rcv_item_company_accounts, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Company company = parentCompanies.getAccountsByParentCms().get(position);
        String parentId = company.getParentId();

        // getParentCms() is keyed by the parent id as a string.
        holder.txt_company_name.setText(parentCompanies.getParentCms().get(parentId));

        // getAccountList() maps account id to account code; the grid shows them ordered by code.
        List<Map.Entry<String, String>> accounts = company.getAccountList().entrySet().stream()
                .sorted(Map.Entry.comparingByValue())
                .collect(Collectors.toList());
        List<String> selected = selectedAccounts.computeIfAbsent(parentId, key -> new ArrayList<>());

        holder.rvAccounts.setAdapter(new CompanyAccountsAdapter(parentId, accounts, selected));
    }

    @Override
    public int getItemCount() {
        return parentCompanies.getAccountsByParentCms().size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_company_name;
        private RecyclerView rvAccounts;

        ViewHolder(View itemView) {
            super(itemView);
            txt_company_name = itemView.findViewById(R.id.txt_company_name);
            rvAccounts = itemView.findViewById(R.id.rvAccounts);
            rvAccounts.setLayoutManager(new GridLayoutManager(context, 3));
        }
    }

    /**
     * The accounts of one parent company. A tap flips the account in or out of that company's
     * selection, restyles only this row and reports the company's whole selection.
     */
    class CompanyAccountsAdapter extends RecyclerView.Adapter<CompanyAccountsAdapter.AccountViewHolder> {

        private String parentId;
        private List<Map.Entry<String, String>> accounts;
        private List<String> selected;

        CompanyAccountsAdapter(String parentId, List<Map.Entry<String, String>> accounts, List<String> selected) {
            this.parentId = parentId;
            this.accounts = accounts;
            this.selected = selected;
        }

        @NonNull
        @Override
        public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.rcv_item_select_account, parent, false);
            return new AccountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
            Map.Entry<String, String> account = accounts.get(position);
            String accountId = account.getKey();

            holder.tvAccount.setText(account.getValue());
            updateState(holder, selected.contains(accountId));

            holder.itemView.setOnClickListener(v -> {
                if (selected.contains(accountId)) {
                    selected.remove(accountId);
                } else {
                    selected.add(accountId);
                }
                updateState(holder, selected.contains(accountId));
                // A copy, so the listener's entry doesn't change with later taps.
                mListener.onItemSelected(parentId, new ArrayList<>(selected));
            });
        }

        /**
         * Same look as AccountSelectionAdapter; both branches set every part so a recycled row
         * never keeps the previous account's look.
         */
        private void updateState(AccountViewHolder holder, boolean isSelected) {
            if (isSelected) {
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
            return accounts.size();
        }

        class AccountViewHolder extends RecyclerView.ViewHolder {
            private TextView tvAccount;
            private ViewGroup selectAccountItem;
            private ImageView ivChecked;

            AccountViewHolder(View itemView) {
                super(itemView);
                tvAccount = itemView.findViewById(R.id.tvAccountId);
                selectAccountItem = itemView.findViewById(R.id.selectAccountItem);
                ivChecked = itemView.findViewById(R.id.ivChecked);
            }
        }
    }
}
