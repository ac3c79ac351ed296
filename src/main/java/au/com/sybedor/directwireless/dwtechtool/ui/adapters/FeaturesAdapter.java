package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.SalesKitFeature;

import java.util.List;

/**
 * One checkable row per sales kit feature. A change is written to the item's isChecked, and
 * listFeatures is public so the caller posts the list with the user's choices.
 */
public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.ViewHolder> {

    private Context context;
    public List<SalesKitFeature> listFeatures;

    public FeaturesAdapter(Context context, List<SalesKitFeature> listFeatures) {
        this.context = context;
        this.listFeatures = listFeatures;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rcv_item_feature, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SalesKitFeature item = listFeatures.get(position);

        holder.cbFeature.setText(item.name);
        // Detach the listener of a recycled row so setChecked doesn't change the previous item.
        // A null isChecked shows unchecked.
        holder.cbFeature.setOnCheckedChangeListener(null);
        holder.cbFeature.setChecked(Boolean.TRUE.equals(item.isChecked));
        holder.cbFeature.setOnCheckedChangeListener((compoundButton, isChecked) -> item.isChecked = isChecked);
    }

    @Override
    public int getItemCount() {
        // The device's list may be null, which shows no rows.
        return listFeatures == null ? 0 : listFeatures.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbFeature;

        ViewHolder(View itemView) {
            super(itemView);
            cbFeature = itemView.findViewById(R.id.cbFeature);
        }
    }
}
