package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;

import java.util.List;

/**
 * One checkable row per feature, for FeaturesAdapter and ModeFeaturesAdapter. A change is written
 * to the item, and listFeatures is public so the caller posts the list with the user's choices.
 */
abstract class CheckableFeatureAdapter<T> extends RecyclerView.Adapter<CheckableFeatureAdapter.ViewHolder> {

    private Context context;
    public List<T> listFeatures;

    CheckableFeatureAdapter(Context context, List<T> listFeatures) {
        this.context = context;
        this.listFeatures = listFeatures;
    }

    protected abstract String nameOf(T item);

    protected abstract Boolean isChecked(T item);

    protected abstract void setChecked(T item, boolean isChecked);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rcv_item_feature, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = listFeatures.get(position);

        holder.cbFeature.setText(nameOf(item));
        // Detach the listener of a recycled row so setChecked doesn't change the previous item.
        // A null isChecked shows unchecked.
        holder.cbFeature.setOnCheckedChangeListener(null);
        holder.cbFeature.setChecked(Boolean.TRUE.equals(isChecked(item)));
        holder.cbFeature.setOnCheckedChangeListener((compoundButton, isChecked) -> setChecked(item, isChecked));
    }

    @Override
    public int getItemCount() {
        // The device's lists may be null, which shows no rows.
        return listFeatures == null ? 0 : listFeatures.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbFeature;

        ViewHolder(View itemView) {
            super(itemView);
            cbFeature = itemView.findViewById(R.id.cbFeature);
        }
    }
}
