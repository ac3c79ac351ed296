package au.com.sybedor.directwireless.dwtechtool.ui.interfaces;

/**
 * Receives the clicked account's id together with its comment.
 */
public interface IAccountClickListener {
  void onItemClicked(int accountId, String comment);
}
