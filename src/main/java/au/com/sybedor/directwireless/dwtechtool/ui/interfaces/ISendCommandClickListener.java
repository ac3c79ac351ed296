/*
 * Callback that receives the IOControl whose send command was clicked.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.interfaces;

import au.com.sybedor.directwireless.dwtechtool.models.IOControl;

public interface ISendCommandClickListener {
  void onItemClicked(IOControl ioControl);
}
