/*
 * Shows tool box entries from a string array and turns a tap on a row into navigation. The label
 * comes from the array, but the action depends only on the row's position. Rows 0 to 3 open the
 * manual, feedback, profile and about screens, and row 4 asks the user to confirm logging out. The
 * array's order must therefore match this order of actions, and a row past index 4 shows its label
 * but does nothing when tapped.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.AboutActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.FeedbackActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.LoginActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.ManualActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.UserProfileActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.AlertDialogHelper;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

public class ToolBoxAdapter extends RecyclerView.Adapter<ToolBoxAdapter.ViewHolder> {

    /**
     * Titles in display order; its length sets the row count.
     */
    private String[] toolBoxList;

    public ToolBoxAdapter(String[] toolBoxList) {
        this.toolBoxList = toolBoxList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcv_item_toolbox, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.txt_title.setText(toolBoxList[position]);

        // The switch uses the position given at bind time, so each row's action is fixed by where
        // its title sits in the array.
        holder.toolbox_item.setOnClickListener(view -> {
            Context context = view.getContext();

            switch (position) {
                case 0:
                    context.startActivity(new Intent(context, ManualActivity.class));
                    break;

                case 1:
                    context.startActivity(new Intent(context, FeedbackActivity.class));
                    break;

                case 2:
                    context.startActivity(new Intent(context, UserProfileActivity.class));
                    break;

                case 3:
                    context.startActivity(new Intent(context, AboutActivity.class));
                    break;

                case 4:
                    // Yes closes the dialog, clears stored preferences, opens the login screen and
                    // calls finishAffinity, which finishes this activity and those below it in its
                    // task, so Back cannot return to signed-in screens. No only dismisses. The
                    // cast needs the row's context to be an Activity.
                    AlertDialogHelper.newInstance(context, R.string.logout, R.string.log_out_message, false, R.string.yes, R.string.no, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        PrefUtils.clearPrefs();
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();
                    }, (dialogInterface, i) -> dialogInterface.dismiss()).show();
                    break;
            }
        });
    }

    @Override
    public int getItemCount() {
        return toolBoxList.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title;
        View toolbox_item;

        ViewHolder(View itemView) {
            super(itemView);
            // Both ids are looked up in the view inflated from rcv_item_toolbox.
            txt_title = itemView.findViewById(R.id.txt_toolbox_title);
            toolbox_item = itemView.findViewById(R.id.toolbox_item);
        }
    }

}
