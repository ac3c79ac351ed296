package au.com.sybedor.directwireless.dwtechtool.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.IDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker that opens on today. The chosen date goes to the listener as dd/MM/yyyy together
 * with this dialog's tag, so one listener can tell which field asked (e.g. "startDate").
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private IDateSetListener listener;

    /**
     * The listener is kept in a field, so it is not restored if the system recreates the dialog.
     */
    public static DatePickerDialogFragment newInstance(IDateSetListener listener) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    public DatePickerDialogFragment() { /* Required empty public constructor */ }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The month from the picker is zero-based, as Calendar expects.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.getTime());

        if (listener != null) {
            listener.onDateSet(getTag(), date);
        }
    }
}
