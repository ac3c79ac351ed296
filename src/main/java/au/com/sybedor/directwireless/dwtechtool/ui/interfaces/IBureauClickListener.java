/*
 * Callback that receives the Bureau that an item click refers to.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.interfaces;

import au.com.sybedor.directwireless.dwtechtool.models.Bureau;

public interface IBureauClickListener {
  void onItemClicked(Bureau bureau);
}
