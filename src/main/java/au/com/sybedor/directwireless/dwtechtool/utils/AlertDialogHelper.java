/*
 * Builds one AlertDialog.Builder in the private constructor, and every newInstance overload fills
 * in defaults and then reaches that constructor. A message given as a resource id is turned into
 * text with context.getString first, while the String overload passes its text straight through.
 * show() then creates and displays a dialog from the builder that was kept.
 */
package au.com.sybedor.directwireless.dwtechtool.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.com.sybedor.directwireless.dwtechtool.R;

/**
 * Builds the app's message dialogs. A button given no listener just closes the dialog; the
 * negative button is added only when its text is given.
 */
public class AlertDialogHelper {

    /**
     * The builder is kept after setup so that show() can be called later.
     */
    private final AlertDialog.Builder builder;

    private AlertDialogHelper(Context context, int title, CharSequence message, boolean cancelable,
                              int positiveText, DialogInterface.OnClickListener positiveListener,
                              int negativeText, DialogInterface.OnClickListener negativeListener) {
        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positiveListener);

        // A negativeText of 0 means no negative button, and the single-button overloads pass 0
        // here.
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
    }

    /**
     * A single OK button that closes the dialog.
     */
    public static AlertDialogHelper newInstance(Context context, int title, int message, boolean cancelable) {
        // Reaches the constructor in two steps: first a null listener, then R.string.ok as the
        // button text.
        return newInstance(context, title, message, cancelable, R.string.ok, null);
    }

    /**
     * A single OK button with the given listener.
     */
    public static AlertDialogHelper newInstance(Context context, int title, int message, boolean cancelable,
                                                DialogInterface.OnClickListener positiveListener) {
        return newInstance(context, title, message, cancelable, R.string.ok, positiveListener);
    }

    /**
     * Gives custom positive text and no negative button, by passing 0 and null as the negative
     * pair.
     */
    public static AlertDialogHelper newInstance(Context context, int title, int message, boolean cancelable,
                                                int positiveText, DialogInterface.OnClickListener positiveListener) {
        return new AlertDialogHelper(context, title, context.getString(message), cancelable,
                positiveText, positiveListener, 0, null);
    }

    /**
     * Both texts come before both listeners here, and this method reorders them to match the
     * constructor's parameters.
     */
    public static AlertDialogHelper newInstance(Context context, int title, int message, boolean cancelable,
                                                int positiveText, int negativeText,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener) {
        return new AlertDialogHelper(context, title, context.getString(message), cancelable,
                positiveText, positiveListener, negativeText, negativeListener);
    }

    /**
     * For a message already formatted by the caller.
     */
    public static AlertDialogHelper newInstance(Context context, int title, String message, boolean cancelable,
                                                int positiveText, int negativeText,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener) {
        return new AlertDialogHelper(context, title, message, cancelable,
                positiveText, positiveListener, negativeText, negativeListener);
    }

    /**
     * Each call asks the same builder for a new dialog, so calling show() twice shows two dialogs.
     */
    public void show() {
        builder.show();
    }
}
