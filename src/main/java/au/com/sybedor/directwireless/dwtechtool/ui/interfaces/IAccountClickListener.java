package au.com.sybedor.directwireless.dwtechtool.ui.interfaces;

/**
 * Receives the clicked row position along with that row's parent ID.
 */
public interface IAccountClickListener {
  void onItemClicked(int position, String parentId);
}
