package au.com.sybedor.directwireless.dwtechtool.ui.interfaces;

import java.util.List;

/**
 * Receives a parent ID together with the account ids chosen under it.
 */
public interface IAccountAllocatedListener {
  void onItemSelected(String parentId, List<String> accountIds);
}
