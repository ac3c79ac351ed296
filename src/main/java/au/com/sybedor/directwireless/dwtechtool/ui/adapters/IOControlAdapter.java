package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.IOControl;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.ISendCommandClickListener;

import java.util.List;

/**
 * One row per IO control: its name and a button labelled with its buttonText. Only the button
 * hands the control to the listener, in list order.
 */
public class IOControlAdapter extends RecyclerView.Adapter<IOControlAdapter.ViewHolder> {

    private ISendCommandClickListener mListener;
    private List<IOControl> ioControls;

    public IOControlAdapter(ISendCommandClickListener listener, List<IOControl> ioControls) {
        this.mListener = listener;
        this.ioControls = ioControls;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcv_item_iocontrol, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IOControl item = ioControls.get(position);

        holder.txt_control_name.setText(item.controlName);
        holder.btn_command.setText(item.buttonText);

        // The click hands over the IOControl bound to this row; its index picks the command.
        holder.btn_command.setOnClickListener(v -> mListener.onItemClicked(item));
    }

    @Override
    public int getItemCount() {
        return ioControls.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_control_name;
        private Button btn_command;

        ViewHolder(View itemView) {
            super(itemView);
            txt_control_name = itemView.findViewById(R.id.txt_control_name);
            btn_command = itemView.findViewById(R.id.btn_command);
        }
    }
}
