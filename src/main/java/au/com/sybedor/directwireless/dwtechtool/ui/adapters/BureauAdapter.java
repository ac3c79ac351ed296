package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import au.com.sybedor.directwireless.dwtechtool.models.Bureau;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.IBureauClickListener;

import java.util.List;

/**
 * Lists bureaus by name and filters them by name; a tap hands the Bureau to the listener.
 */
public class BureauAdapter extends NameFilterAdapter<Bureau> {

    private IBureauClickListener mListener;

    public BureauAdapter(IBureauClickListener listener, List<Bureau> bureauList) {
        super(bureauList);
        this.mListener = listener;
    }

    @Override
    protected String nameOf(Bureau item) {
        return item.bureauName;
    }

    @Override
    protected void onItemClicked(Bureau item) {
        mListener.onItemClicked(item);
    }
}
