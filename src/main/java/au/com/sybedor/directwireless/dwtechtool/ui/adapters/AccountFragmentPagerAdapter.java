/*
 * Supplies the two pages of a CMS or bureau screen, Accounts then Users. Each page is made through
 * its fragment's newInstance factory with the values given at construction.
 * FragmentStatePagerAdapter may destroy off-screen pages and save their state, calling getItem
 * again when they come back.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import au.com.sybedor.directwireless.dwtechtool.ui.fragments.AccountsListFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.fragments.UsersFragment;

public class AccountFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private String cmsBureauName;
    private int cmsID, bureauID, parentId;

    public AccountFragmentPagerAdapter(FragmentManager fm, String cmsBureauName, int cmsID, int bureauID, int parentId) {
        super(fm);

        this.cmsBureauName = cmsBureauName;
        this.cmsID = cmsID;
        this.bureauID = bureauID;
        this.parentId = parentId;
    }

    @Override
    public Fragment getItem(int position) {
        // The accounts page takes the display name but not parentId. The users page takes parentId
        // but not the name.
        switch (position) {
            case 0:
                return AccountsListFragment.newInstance(cmsBureauName, cmsID, bureauID);
            case 1:
                return UsersFragment.newInstance(cmsID, bureauID, parentId);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // This fixed count must match the two cases handled in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Accounts";
            case 1:
                return "Users";
            default:
                return null;
        }
    }
}
