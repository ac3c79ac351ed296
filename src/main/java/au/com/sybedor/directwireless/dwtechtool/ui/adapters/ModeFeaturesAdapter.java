/*
 * Supplies the three hooks that CheckableFeatureAdapter declares for a ModeFeature: the label to
 * show, the current checked flag, and a setter that writes the new flag into the item itself, so
 * the caller's list objects hold the user's choices.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.content.Context;

import au.com.sybedor.directwireless.dwtechtool.models.ModeFeature;

import java.util.List;

/**
 * One checkable row per Ademco account mode feature, checked as its isChecked says.
 */
public class ModeFeaturesAdapter extends CheckableFeatureAdapter<ModeFeature> {

    public ModeFeaturesAdapter(Context context, List<ModeFeature> listFeatures) {
        super(context, listFeatures);
    }

    @Override
    protected String nameOf(ModeFeature item) {
        return item.name;
    }

    @Override
    protected Boolean isChecked(ModeFeature item) {
        return item.isChecked;
    }

    @Override
    protected void setChecked(ModeFeature item, boolean isChecked) {
        // This changes the caller's ModeFeature in place, and no copy is made here.
        item.isChecked = isChecked;
    }
}
