/*
 * Supplies the pages and tab titles of a swiping pager with three or four sections, chosen by a
 * flag given at construction. Positions 0 and 1 are always CMS and Bureau. With the flag set,
 * position 2 is the activations page and the tool box moves to position 3; otherwise the tool box
 * sits at position 2. getItem, getCount and getPageTitle all read the same flag, so they agree on
 * which page each index holds.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import au.com.sybedor.directwireless.dwtechtool.ui.fragments.BureauFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.fragments.CmsFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.fragments.IntegratorDevicesFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.fragments.ToolBoxFragment;

public class SectionsFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set only in the constructor; it fixes the page count and what index 2 holds.
     */
    private boolean allowSimActivation;

    public SectionsFragmentPagerAdapter(FragmentManager fm, boolean allowSimActivation) {
        super(fm);
        this.allowSimActivation=allowSimActivation;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new CmsFragment();

            case 1:
                return new BureauFragment();

            case 2:
                // Example: with the flag false, getCount is 3, so index 3 is never asked for and
                // the tool box shows at 2.
                return allowSimActivation ? new IntegratorDevicesFragment() : new ToolBoxFragment();

            case 3:
                return new ToolBoxFragment();
        }

        return null;

    }

    @Override
    public int getCount() {
        // This must stay in step with the cases in getItem and getPageTitle.
        return allowSimActivation ? 4 : 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "CMS";

            case 1:
                return "Bureau";

            case 2:
                return allowSimActivation ? "Activations" : "Tool Box";

            case 3:
                return "Tool Box";
        }

        return null;
    }
}
