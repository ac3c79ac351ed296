package au.com.sybedor.directwireless.dwtechtool.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import au.com.sybedor.directwireless.dwtechtool.R;

/**
 * A small loading popup (a spinner and a message) shown over a screen while a request runs.
 */
public class CustomPopupWindow {

    private static final String TAG = "DW_LOGS";

    private final Context context;

    private PopupWindow popupWindow;
    /**
     * The show waiting in the anchor's queue, and its anchor, until it runs or is cancelled.
     */
    private Runnable pendingShow;
    private View pendingAnchor;

    public CustomPopupWindow(Context context) {
        this.context = context;
    }

    /**
     * Shows the popup centred over the anchor's window. The show is posted to the anchor, so it
     * runs once the anchor is attached to a window (callers may be in onVisible, before that). A
     * popup already shown or waiting is replaced. A null anchor shows nothing.
     */
    public void show(View anchor, int messageId) {
        dismiss();

        if (anchor == null) {
            return;
        }

        Context popupContext = context != null ? context : anchor.getContext();
        View content = LayoutInflater.from(popupContext).inflate(R.layout.popup_loader, null);
        ((TextView) content.findViewById(R.id.txt_popup_message)).setText(messageId);

        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow = window;

        pendingAnchor = anchor;
        pendingShow = new Runnable() {
            @Override
            public void run() {
                if (pendingShow == this) {
                    pendingShow = null;
                    pendingAnchor = null;
                }
                // Shown only if it is still the current popup and the anchor's window can host it.
                if (popupWindow == window && anchor.getWindowToken() != null) {
                    try {
                        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
                    } catch (Exception e) {
                        Log.e(TAG, "POPUP: " + e.getLocalizedMessage());
                    }
                }
            }
        };
        anchor.post(pendingShow);
    }

    /**
     * Closes the popup, or cancels a show that has not run yet. Safe when nothing is shown.
     */
    public void dismiss() {
        if (pendingShow != null && pendingAnchor != null) {
            pendingAnchor.removeCallbacks(pendingShow);
        }
        pendingShow = null;
        pendingAnchor = null;

        if (popupWindow != null) {
            PopupWindow window = popupWindow;
            popupWindow = null;
            if (window.isShowing()) {
                try {
                    window.dismiss();
                } catch (Exception e) {
                    // the host window may already be gone
                    Log.e(TAG, "POPUP: " + e.getLocalizedMessage());
                }
            }
        }
    }
}
