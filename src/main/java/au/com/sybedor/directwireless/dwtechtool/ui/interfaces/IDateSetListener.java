/*
 * Extends Serializable so that a listener can be stored as serializable extras.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.interfaces;

import java.io.Serializable;

public interface IDateSetListener extends Serializable {
  void onDateSet(String tag, String date);
}
