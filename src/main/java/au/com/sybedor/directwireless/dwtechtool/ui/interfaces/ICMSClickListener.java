/*
 * Callback that receives the CMS that an item click refers to.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.interfaces;

import au.com.sybedor.directwireless.dwtechtool.models.CMS;

public interface ICMSClickListener {
  void onItemClicked(CMS cms);
}
