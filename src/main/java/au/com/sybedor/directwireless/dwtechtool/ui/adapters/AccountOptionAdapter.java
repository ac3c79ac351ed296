/*
 * Lists boolean account options, either as switches or as read-only labels coloured by value,
 * chosen once by the isEditable flag. Keys become display labels by fixing a few abbreviations and
 * capitalising the first letter. In editable mode a toggle writes the new value into the same data
 * list.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.KeyValuePair;

import java.util.List;

public class AccountOptionAdapter extends RecyclerView.Adapter<AccountOptionAdapter.ViewHolder> {

    /**
     * Public, and edited in place by the switches, so the owner can read the chosen values back
     * from it.
     */
    public List<KeyValuePair> data;
    private Boolean isEditable;

    public AccountOptionAdapter(List<KeyValuePair> accountOptions, Boolean isEditable) {
        this.data = accountOptions;
        this.isEditable = isEditable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is chosen by the flag, not viewType, so editable and read-only rows never
        // mix. The switch is only used in editable mode.
        View view = LayoutInflater.from(parent.getContext()).inflate(isEditable ? R.layout.rcv_account_option_editable_item : R.layout.rcv_account_option_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        KeyValuePair item = data.get(position);
        // "siMStatus" becomes "SIMStatus" and "cpUTemp" becomes "CPUTemp". The next step
        // upper-cases the first character, so "batteryLow" becomes "BatteryLow". An empty key
        // makes substring(0, 1) throw.
        String expandedKey = item.key.replace("pstN", "PSTN").replace("siM", "SIM").replace("cpU", "CPU");
        String capitalisedKey = expandedKey.substring(0, 1).toUpperCase() + expandedKey.substring(1);
        holder.txt_account_option.setText(capitalisedKey);

        if (isEditable) {
            // Detach the listener of a recycled row so setChecked doesn't toggle the previous item
            holder.optionSwitch.setOnCheckedChangeListener(null);
            holder.optionSwitch.setChecked(item.value);
            // Each toggle flips the stored value and writes the item back into data at the
            // position captured when this row was bound.
            holder.optionSwitch.setOnCheckedChangeListener((compoundBtn, isChecked) -> {
                item.value = !item.value;
                data.set(position, item);
            });
        } else {
            // In read-only mode, options whose value is true are shown in red, the others in the
            // layout's black, so a recycled row never keeps the previous item's red.
            if (item.value) {
                holder.txt_account_option.setTextColor(Color.RED);
            } else {
                holder.txt_account_option.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_account_option;
        private SwitchCompat optionSwitch;

        ViewHolder(View itemView) {
            super(itemView);
            txt_account_option = itemView.findViewById(R.id.txt_account_option);
            optionSwitch = itemView.findViewById(R.id.compatSwitch);
        }
    }
}
