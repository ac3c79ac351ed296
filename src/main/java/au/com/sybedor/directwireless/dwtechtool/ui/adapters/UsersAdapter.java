/*
 * Lists users in a RecyclerView and lets a search narrow them by full name. Two lists are kept.
 * users is the full source, and filteredList is what is shown; both start as the same list. The
 * filter builds a new list from users and swaps it into filteredList, so binding and counting
 * always index filteredList. Tapping a row passes that row's User to the listener given at
 * construction.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.User;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.IUserClickListener;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> implements Filterable {

    private IUserClickListener mListener;
    private Context context;
    private List<User> users;
    /**
     * The rows on screen. It is the same object as users until the first filter result replaces
     * it.
     */
    private List<User> filteredList;

    public UsersAdapter(IUserClickListener listener, Context context, List<User> users) {
        this.mListener = listener;
        this.context = context;
        this.users = users;
        this.filteredList = users;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rcv_item_users, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // position indexes filteredList, so after a search it no longer lines up with users.
        User user = filteredList.get(position);

        // picasso image loader
        if (user.userImage != null && !user.userImage.isEmpty())
            Picasso.get().load(user.userImage).into(holder.ivUserImage);
        else
            holder.ivUserImage.setImageResource(R.drawable.ic_default_user);

        // Shows the first name, a space, then the last name, the same joining the filter searches
        // on.
        holder.tvName.setText(String.format("%s %s", user.firstName, user.lastName));
        holder.tvUsername.setText(user.username);
        holder.tvPhone.setText(user.telephoneNumber);
        // Example: a user with 3 entries in listAccountAllocations shows "3 accounts(s)
        // allocated".
        holder.tvAccountsCount.setText(String.format("%s accounts(s) allocated", user.listAccountAllocations.size()));

        // The listener receives the User object bound to this row, not a position, so it stays
        // correct if the list is filtered again later.
        holder.itemView.setOnClickListener(view -> mListener.onItemClicked(user));
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName,tvUsername,tvPhone,tvAccountsCount;
        private ImageView ivUserImage;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvUsername = itemView.findViewById(R.id.tvUsername);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            tvAccountsCount = itemView.findViewById(R.id.tvAccountsCount);
            ivUserImage = itemView.findViewById(R.id.ivUserImage);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Filter runs performFiltering off the UI thread and delivers its result here on
                // the UI thread. The whole list is replaced, so every row is rebound.
                filteredList = (List<User>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<User> filteredArr = new ArrayList<>();
                // The pattern and each name are both lowercased, so the match ignores case. An
                // empty pattern is contained in every name, so every user is kept and the full
                // list shows again, as a new list.
                String filterPattern = charSequence.toString().toLowerCase();

                for (int i = 0; i < users.size(); i++) {
                    User user = users.get(i);
                    // Joining with a single space lets a pattern that spans the two names match,
                    // as with the last letter of the first name, a space, and the start of the
                    // last name.
                    String name = user.firstName + ' ' + user.lastName;

                    if (name.toLowerCase().contains(filterPattern))
                        filteredArr.add(user);
                }

                results.count = filteredArr.size();
                // The new list holds matches in the same order as users.
                results.values = filteredArr;
                return results;
            }
        };
    }

}
