package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import au.com.sybedor.directwireless.dwtechtool.models.CMS;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.ICMSClickListener;

import java.util.List;

/**
 * Lists CMS entries by name and filters them by name; a tap hands the CMS to the listener.
 */
public class CMSAdapter extends NameFilterAdapter<CMS> {

    private ICMSClickListener mListener;

    public CMSAdapter(ICMSClickListener listener, List<CMS> cmsList) {
        super(cmsList);
        this.mListener = listener;
    }

    @Override
    protected String nameOf(CMS item) {
        return item.cmsName;
    }

    @Override
    protected void onItemClicked(CMS item) {
        mListener.onItemClicked(item);
    }
}
