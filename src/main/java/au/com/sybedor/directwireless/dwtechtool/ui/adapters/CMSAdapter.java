package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.CMS;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.ICMSClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists CMS entries by name and filters them by name. cmsList is the caller's list and is never
 * changed here; filteredList is what is shown and what positions index into.
 */
public class CMSAdapter extends RecyclerView.Adapter<CMSAdapter.ViewHolder> implements Filterable {

    private ICMSClickListener mListener;
    private List<CMS> cmsList, filteredList;

    public CMSAdapter(ICMSClickListener listener, List<CMS> cmsList) {
        this.mListener = listener;
        this.cmsList = cmsList;
        // Both fields start as the same list, so in-place refills by the caller are shown.
        this.filteredList = cmsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcv_item_cms_bureau, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CMS item = filteredList.get(position);

        holder.txt_name.setText(item.cmsName);

        // The click hands over the CMS bound to this row, not its position.
        holder.itemView.setOnClickListener(v -> mListener.onItemClicked(item));
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_name;

        ViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredList = (List<CMS>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Case-insensitive substring match on cmsName. An empty pattern shows the caller's
                // list itself again, so a later in-place refill of it is shown.
                String filterPattern = constraint.toString().toLowerCase();
                if (filterPattern.isEmpty()) {
                    results.count = cmsList.size();
                    results.values = cmsList;
                    return results;
                }

                List<CMS> filteredArr = new ArrayList<>();
                for (int i = 0; i < cmsList.size(); i++) {
                    CMS item = cmsList.get(i);
                    if (item.cmsName != null && item.cmsName.toLowerCase().contains(filterPattern)) {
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
