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

import java.util.ArrayList;
import java.util.List;

/**
 * Lists items by name and filters them by name, for CMSAdapter and BureauAdapter. itemList is the
 * caller's list and is never changed here; filteredList is what is shown and what positions index
 * into.
 */
abstract class NameFilterAdapter<T> extends RecyclerView.Adapter<NameFilterAdapter.ViewHolder> implements Filterable {

    private List<T> itemList, filteredList;

    NameFilterAdapter(List<T> itemList) {
        this.itemList = itemList;
        // Both fields start as the same list, so in-place refills by the caller are shown.
        this.filteredList = itemList;
    }

    protected abstract String nameOf(T item);

    protected abstract void onItemClicked(T item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcv_item_cms_bureau, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = filteredList.get(position);

        holder.txt_name.setText(nameOf(item));

        // The click hands over the item bound to this row, not its position.
        holder.itemView.setOnClickListener(v -> onItemClicked(item));
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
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
                filteredList = (List<T>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Case-insensitive substring match on the name. An empty pattern shows the caller's
                // list itself again, so a later in-place refill of it is shown.
                String filterPattern = constraint.toString().toLowerCase();
                if (filterPattern.isEmpty()) {
                    results.count = itemList.size();
                    results.values = itemList;
                    return results;
                }

                List<T> filteredArr = new ArrayList<>();
                for (int i = 0; i < itemList.size(); i++) {
                    T item = itemList.get(i);
                    String name = nameOf(item);
                    if (name != null && name.toLowerCase().contains(filterPattern)) {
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
