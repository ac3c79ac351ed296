/*
 * Binds a list of IntegratorDevice items to cards showing type, serial number, base station,
 * bureau and account code. Each bind attaches a click listener that builds an Intent for
 * DeviceActivationActivity carrying the device's id, then starts it with the context given at
 * construction.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.IntegratorDevice;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.DeviceActivationActivity;

import java.util.List;

/**
 * One card per SIM device of the integrator. A tap opens DeviceActivationActivity for that device,
 * which reads the device id from the int extra "id".
 */
public class IntegratorDevicesAdapter extends RecyclerView.Adapter<IntegratorDevicesAdapter.ViewHolder> {

    private Context context;
    private List<IntegratorDevice> devices;

    /**
     * The list is held by reference; the caller refills it in place and notifies the adapter.
     */
    public IntegratorDevicesAdapter(Context context, List<IntegratorDevice> devices) {
        this.context = context;
        // No copy is made, so getItemCount always reflects the live list. After the caller refills
        // it, the adapter must be notified before the next bind.
        this.devices = devices;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The card is inflated with attachToRoot false, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.rcv_item_integrator_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position comes from RecyclerView and is valid only if the list has not changed since
        // the last notify.
        IntegratorDevice item = devices.get(position);

        holder.tvDeviceType.setText(item.deviceType);
        holder.tvDeviceSerial.setText(item.deviceSerialNumber);
        holder.tvBaseStation.setText(item.baseStationName);
        holder.tvBureau.setText(item.bureauName);
        holder.tvAccountCode.setText(item.accountCode);

        // The listener is replaced on every bind, so a recycled card opens the device it now
        // shows, not an earlier one.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, DeviceActivationActivity.class);
            intent.putExtra("id", item.id);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no cards.
        return devices.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDeviceType, tvDeviceSerial, tvBaseStation, tvBureau, tvAccountCode;

        ViewHolder(View itemView) {
            super(itemView);
            tvDeviceType = itemView.findViewById(R.id.tvDeviceType);
            tvDeviceSerial = itemView.findViewById(R.id.tvDeviceSerial);
            tvBaseStation = itemView.findViewById(R.id.tvBaseStation);
            tvBureau = itemView.findViewById(R.id.tvBureau);
            tvAccountCode = itemView.findViewById(R.id.tvAccountCode);
        }
    }
}
