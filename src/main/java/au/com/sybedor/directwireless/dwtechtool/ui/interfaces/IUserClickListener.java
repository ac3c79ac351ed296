/*
 * UsersFragment implements this callback and opens the edit screen for the user passed.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.interfaces;

import au.com.sybedor.directwireless.dwtechtool.models.User;

public interface IUserClickListener {
  void onItemClicked(User user);
}
