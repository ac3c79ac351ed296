/*
 * Supplies the pages of an account's detail screen. Each page fragment is built on request, and
 * values from the FullAccount, account id, system name and CMS or bureau name are copied into that
 * fragment's public fields. Positions 0 to 5 map to fragments in getItem and to titles in
 * getPageTitle in the same order, so the two switches must stay in step. The Area Control page at
 * position 5 is only reachable for F8F9 accounts, because getCount reports five pages otherwise.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import au.com.sybedor.directwireless.dwtechtool.models.FullAccount;
import au.com.sybedor.directwireless.dwtechtool.ui.fragments.AreaControllerFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.fragments.EventsFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.fragments.HistoryFilterFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.fragments.IOControlFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.fragments.LiveStatusFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.fragments.OptionsFragment;

public class AccountDetailsFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Set once in the constructor and read again whenever the pager asks for a page.
     */
    private int accountId;
    private String systemName;
    private String cmsBureauName;
    private FullAccount fullAccount;

    /**
     * fullAccount must be non-null, because getCount and every page built in getItem read from it.
     */
    public AccountDetailsFragmentPagerAdapter(FragmentManager fm, int accountId, String systemName, String cmsBureauName, FullAccount fullAccount) {
        super(fm);
        this.accountId = accountId;
        this.systemName = systemName;
        this.cmsBureauName = cmsBureauName;
        this.fullAccount = fullAccount;
    }

    /**
     * Returns a new fragment configured by direct field assignment rather than arguments.
     * FragmentPagerAdapter calls this only for a position whose fragment its manager doesn't
     * already hold.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            // The live status page gets the connection and panel details, the arm/disarm waiting
            // time and the input/output states.
            case 0:
                LiveStatusFragment liveStatusFragment = new LiveStatusFragment();
                liveStatusFragment.cmsName = cmsBureauName;
                liveStatusFragment.accountCode = fullAccount.accountCodeString;
                liveStatusFragment.panelTypeId = fullAccount.panelTypeId;
                liveStatusFragment.panelTypeName = fullAccount.panelTypeName;
                liveStatusFragment.csq = fullAccount.csq;
                liveStatusFragment.carrier = fullAccount.carrier;
                liveStatusFragment.siteInfo = fullAccount.siteName;
                liveStatusFragment.waitingTime = fullAccount.armDisarmWaitingTime;
                liveStatusFragment.inputOutputStates = fullAccount.inputOutputStates;
                liveStatusFragment.accountAllocationId = accountId;
                liveStatusFragment.ip1 = fullAccount.ip1;
                liveStatusFragment.ip2 = fullAccount.ip2;

                return liveStatusFragment;

            case 1:
                // The options page gets the account's options map along with the shared
                // identifying fields.
                OptionsFragment optionsFragment = new OptionsFragment();
                optionsFragment.cmsName = cmsBureauName;
                optionsFragment.accountAllocationId = accountId;
                optionsFragment.accountCode = fullAccount.accountCodeString;
                optionsFragment.panelType = fullAccount.panelTypeName;
                optionsFragment.siteInfo = fullAccount.siteName;
                optionsFragment.ip1 = fullAccount.ip1;
                optionsFragment.ip2 = fullAccount.ip2;
                optionsFragment.optionsMap = fullAccount.options;

                return optionsFragment;

            case 2:
                // The IO control page gets the version fields and the isDTU3 flag.
                IOControlFragment ioControlFragment = new IOControlFragment();
                ioControlFragment.cmsName = cmsBureauName;
                ioControlFragment.accountAllocationId = accountId;
                ioControlFragment.accountCode = fullAccount.accountCodeString;
                ioControlFragment.panelType = fullAccount.panelTypeName;
                ioControlFragment.siteInfo = fullAccount.siteName;
                ioControlFragment.ip1 = fullAccount.ip1;
                ioControlFragment.ip2 = fullAccount.ip2;
                ioControlFragment.versionForRelay = fullAccount.versionForRelay;
                ioControlFragment.version = fullAccount.version;
                ioControlFragment.isDTU3 = fullAccount.isDTU3;

                return ioControlFragment;

            case 3:
                // The events page gets only the account code and the two IP fields, with no
                // account id.
                EventsFragment eventsFragment = new EventsFragment();
                eventsFragment.accountCode = fullAccount.accountCodeString;
                eventsFragment.ip1 = fullAccount.ip1;
                eventsFragment.ip2 = fullAccount.ip2;
                return eventsFragment;

            case 4:
                // The history filter page is the only one given systemName.
                HistoryFilterFragment fragment = new HistoryFilterFragment();
                fragment.accountCodeString = fullAccount.accountCodeString;
                fragment.accountAllocationID = accountId;

                fragment.ip1 = fullAccount.ip1;
                fragment.ip2 = fullAccount.ip2;
                fragment.panelType = fullAccount.panelTypeName;
                fragment.siteInfo = fullAccount.siteName;

                fragment.systemName = systemName;
                return fragment;

            case 5:
                // The area controller page gets no IP or account code. It receives the switch flag
                // plus the arm state and custom number of areas 2 and 3.
                AreaControllerFragment areaControllerFragment = new AreaControllerFragment();
                areaControllerFragment.accountAllocationId = accountId;
                areaControllerFragment.isShowSwitches = fullAccount.isShowSwitches;
                areaControllerFragment.area2Armed = fullAccount.area2Armed;
                areaControllerFragment.area3Armed = fullAccount.area3Armed;
                areaControllerFragment.area2CustomNumber = fullAccount.area2CustomNumber;
                areaControllerFragment.area3CustomNumber = fullAccount.area3CustomNumber;
                return areaControllerFragment;
            default:
                // getCount never exceeds 6, so the pager does not request these positions.
                return null;
        }
    }

    @Override
    public int getCount() {
        // Returning 5 drops Area Control only because it sits at the last position.
        return fullAccount.isF8F9 ? 6 : 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Live Status";
            case 1:
                return "Options";
            case 2:
                return "IO Control";
            case 3:
                return "Events";
            case 4:
                return "History Filter";
            case 5:
                return "Area Control";

            default:
                // Positions past 5 have no title.
                return null;
        }
    }
}
