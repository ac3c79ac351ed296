/*
 * Plugs SalesKitFeature into CheckableFeatureAdapter: the row label is the feature's name, and the
 * checkbox reads and writes its isChecked field.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import android.content.Context;

import au.com.sybedor.directwireless.dwtechtool.models.SalesKitFeature;

import java.util.List;

/**
 * One checkable row per sales kit feature, checked as its isChecked says.
 */
public class FeaturesAdapter extends CheckableFeatureAdapter<SalesKitFeature> {

    public FeaturesAdapter(Context context, List<SalesKitFeature> listFeatures) {
        super(context, listFeatures);
    }

    @Override
    protected String nameOf(SalesKitFeature item) {
        return item.name;
    }

    @Override
    protected Boolean isChecked(SalesKitFeature item) {
        return item.isChecked;
    }

    @Override
    protected void setChecked(SalesKitFeature item, boolean isChecked) {
        // Writes straight into the caller's item, so the list handed in carries the choice.
        item.isChecked = isChecked;
    }
}
