/*
 * Exercises the main screen's CMS and Bureau lists and the account screen's Accounts and Users
 * tabs against the portal store. Each test signs in, sometimes changes store data, and compares
 * every laid-out row with an expected string. rows joins the texts of each visible row with " / ",
 * and awaitRows waits until those strings equal the expected list, failing with both lists shown.
 * Search and refresh go through the toolbar menu, and openAccounts taps a row of either main list
 * to reach the account screen. Several tests change the store after a screen loads to force
 * refreshes, empty lists or portal errors.
 */
package au.com.sybedor.directwireless.dwtechtool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import au.com.sybedor.directwireless.dwtechtool.ui.activities.AccountActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.AccountDetailsActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.LandingActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.MainActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import portal.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Main tabs, CMS and bureau lists, the accounts and end users of a CMS or bureau. */
public class ListsTest extends AppDriver {

    @Test
    public void mainTabsShowActivationsOnlyWithSimActivation() {
        MainActivity alice = signIn(ALICE, ALICE_PASSWORD, ALICE_PIN);
        // Alice may activate SIMs and sees four tabs; Oscar may not and sees three.
        assertEquals(Arrays.asList("CMS", "Bureau", "Activations", "Tool Box"), tabs(alice));
        awaitRows(alice.findViewById(R.id.rcv_cms), "Central Watch CMS", "Night Guard CMS");

        // Clearing the saved preferences drops alice's session, so Oscar's sign-in starts from
        // nothing saved.
        PrefUtils.clearPrefs();
        MainActivity oscar = signIn(OSCAR, OSCAR_PASSWORD, OSCAR_PIN);
        assertEquals(Arrays.asList("CMS", "Bureau", "Tool Box"), tabs(oscar));
        awaitRows(oscar.findViewById(R.id.rcv_cms), "Harbour CMS");
    }

    @Test
    public void cmsListSearchesRefreshesAndOpensTheAccountsOfTheTappedCms() {
        MainActivity main = signIn(ALICE, ALICE_PASSWORD, ALICE_PIN);
        RecyclerView cms = main.findViewById(R.id.rcv_cms);
        awaitRows(cms, "Central Watch CMS", "Night Guard CMS");

        // Upper-case "GUARD" still matches "Night Guard CMS", so the filter ignores case.
        search(main, "GUARD");
        awaitRows(cms, "Night Guard CMS");

        // The new CMS belongs to integrator 1, alice's user id, so only a fresh portal read can
        // add it to her list.
        Store.Cms added = new Store.Cms();
        added.id = 104;
        added.integratorId = 1;
        added.name = "Bay CMS";
        portal.store().cmses.add(added);
        refresh(main);
        // The refreshed list shows all three rows, so the search filter no longer applies.
        awaitRows(cms, "Central Watch CMS", "Night Guard CMS", "Bay CMS");

        cms.getChildAt(0).performClick();
        AccountActivity accounts = next(AccountActivity.class);
        assertEquals(Arrays.asList("Accounts", "Users"), tabs(accounts));
        awaitRows(accounts.findViewById(R.id.rcv_accounts),
                "Armed / 1001 / Central Watch CMS / Smith Warehouse / Last known status as of 04/03/24 11:30 AM / Area 2 / Area 3",
                "Disarmed / 1002 / Central Watch CMS / Corner Shop / Last known status as of 04/03/24 09:15 AM");
    }

    @Test
    public void bureauListSearchesRefreshesAndOpensTheAccountsOfTheTappedBureau() {
        MainActivity main = signIn(ALICE, ALICE_PASSWORD, ALICE_PIN);
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        RecyclerView bureaus = main.findViewById(R.id.rcv_bureau);
        awaitRows(bureaus, "Metro Bureau", "Rural Bureau");

        search(main, "rural");
        awaitRows(bureaus, "Rural Bureau");

        // Renaming bureau 201 in the store shows that refresh reads the portal again; the "rural"
        // filter is gone as well.
        portal.store().bureau(201).name = "City Bureau";
        refresh(main);
        awaitRows(bureaus, "City Bureau", "Rural Bureau");

        bureaus.getChildAt(0).performClick();
        AccountActivity accounts = next(AccountActivity.class);
        // A bureau row passes the bureau id and its parent company id to the account screen.
        assertEquals(201, accounts.getIntent().getIntExtra("bureauID", 0));
        assertEquals(11, accounts.getIntent().getIntExtra("parentId", 0));
        awaitRows(accounts.findViewById(R.id.rcv_accounts),
                "Armed / 2001 / [Alpha Monitoring] City Bureau / City Office / Last known status as of 04/03/24 10:00 AM",
                "Disarmed / 2002 / [Alpha Monitoring] City Bureau / Cafe / Last known status as of 03/03/24 10:00 AM",
                "Armed / 2003 / [Beta Security] City Bureau / School Hall / Last known status as of 04/03/24 08:00 AM");
    }

    @Test
    public void accountsTabShowsAreaIconsSearchesByCodeAndOpensFiveOrSixDetailTabs() {
        // Tab 0, row 0 is Central Watch CMS.
        AccountActivity screen = openAccounts(signIn(ALICE, ALICE_PASSWORD, ALICE_PIN), 0, 0);
        RecyclerView accounts = screen.findViewById(R.id.rcv_accounts);
        awaitRows(accounts,
                "Armed / 1001 / Central Watch CMS / Smith Warehouse / Last known status as of 04/03/24 11:30 AM / Area 2 / Area 3",
                "Disarmed / 1002 / Central Watch CMS / Corner Shop / Last known status as of 04/03/24 09:15 AM");
        // 1001 shows its switches: switch 2 on, switch 3 off.
        assertAreaIcons(accounts.getChildAt(0), R.drawable.blue_switch, R.drawable.red_switch);

        // "02" matches code 1002 only; no text of 1001's row contains "02".
        search(screen, "02");
        awaitRows(accounts, "Disarmed / 1002 / Central Watch CMS / Corner Shop / Last known status as of 04/03/24 09:15 AM");
        accounts.getChildAt(0).performClick();
        AccountDetailsActivity details = next(AccountDetailsActivity.class);
        assertEquals(Arrays.asList("Live Status", "Options", "IO Control", "Events", "History Filter"), tabs(details));
        Intent sent = details.getIntent();
        // The detail screen receives account id 302, the names shown in the row and the account
        // itself as JSON.
        assertEquals(302, sent.getIntExtra("accountId", 0));
        assertEquals("Corner Shop", sent.getStringExtra("systemName"));
        assertEquals("Central Watch CMS", sent.getStringExtra("cmsBureauName"));
        assertTrue(sent.getStringExtra("account"), sent.getStringExtra("account").contains("\"accountCodeString\":\"1002\""));

        search(screen, "1001");
        awaitRows(accounts, "Armed / 1001 / Central Watch CMS / Smith Warehouse / Last known status as of 04/03/24 11:30 AM / Area 2 / Area 3");
        accounts.getChildAt(0).performClick();
        // Account 1001 gets a sixth tab, Area Control; 1002 has five.
        assertEquals(Arrays.asList("Live Status", "Options", "IO Control", "Events", "History Filter", "Area Control"),
                tabs(next(AccountDetailsActivity.class)));
    }

    @Test
    public void accountRowsNameTheBureauAndItsParentShowAreaStatesAndInactiveOrNoAccounts() {
        portal.store().account(301).showSwitches = false;
        MainActivity main = signIn(ALICE, ALICE_PASSWORD, ALICE_PIN);
        AccountActivity central = openAccounts(main, 0, 0);
        RecyclerView rows = central.findViewById(R.id.rcv_accounts);
        awaitRows(rows,
                "Armed / 1001 / Central Watch CMS / Smith Warehouse / Last known status as of 04/03/24 11:30 AM / Area 2 / Area 3",
                "Disarmed / 1002 / Central Watch CMS / Corner Shop / Last known status as of 04/03/24 09:15 AM");
        // Without switches the icons show the areas: 2 armed, 3 disarmed.
        assertAreaIcons(rows.getChildAt(0), R.drawable.red, R.drawable.green);

        // Tab 0, row 1 is Night Guard CMS, whose only account is inactive.
        awaitRows(openAccounts(main, 0, 1).findViewById(R.id.rcv_accounts),
                "Inactive / 1003 / Night Guard CMS / Farm House / Last known status as of 28/02/24 11:00 AM");
        // A bureau of parent company 1 is named without a parent.
        awaitRows(openAccounts(main, 1, 1).findViewById(R.id.rcv_accounts),
                "Disarmed / 2101 / Rural Bureau / Pump Station / Last known status as of 04/03/24 07:00 AM");

        // With every account of bureau 202 removed, Rural Bureau's screen shows the no-results
        // label and hides its list.
        portal.store().accounts.removeIf(a -> a.bureauId == 202);
        AccountActivity empty = openAccounts(main, 1, 1);
        waitUntil("no-results label", () -> empty.findViewById(R.id.lbl_no_results_found).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.rcv_accounts).getVisibility());
    }

    @Test
    public void usersTabListsCmsUsersOrTheChosenParentCompanysBureauUsers() {
        MainActivity main = signIn(ALICE, ALICE_PASSWORD, ALICE_PIN);
        AccountActivity cms = openAccounts(main, 0, 0);
        ((ViewPager) cms.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView users = cms.findViewById(R.id.rvUsers);
        awaitRows(users, "Carol Owner / carol@home.example / 0411000001 / 2 accounts(s) allocated",
                "Dave Keyholder / dave@home.example / 0411000002 / 1 accounts(s) allocated");
        // CMS users need no company choice, so the selector is gone; bureau users are filtered by
        // the parent company chosen in the spinner.
        assertEquals(View.GONE, cms.findViewById(R.id.viewSelector).getVisibility());
        // "AVE K" matches only inside "Dave Keyholder", ignoring case.
        search(cms, "AVE K");
        awaitRows(users, "Dave Keyholder / dave@home.example / 0411000002 / 1 accounts(s) allocated");

        AccountActivity bureau = openAccounts(main, 1, 0);
        ((ViewPager) bureau.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView bureauUsers = bureau.findViewById(R.id.rvUsers);
        awaitRows(bureauUsers, "Erin Manager / erin@office.example / 0411000003 / 2 accounts(s) allocated");
        Spinner companies = bureau.findViewById(R.id.spCompanies);
        assertEquals(View.VISIBLE, bureau.findViewById(R.id.viewSelector).getVisibility());
        // The spinner lists the bureau's parent companies; Alpha, the first, gives Erin, and
        // choosing Beta Security gives Frank.
        assertEquals(Arrays.asList("Alpha Monitoring", "Beta Security"),
                Arrays.asList(companies.getAdapter().getItem(0), companies.getAdapter().getItem(1)));
        // Reported once, at layout, as a tap is (Robolectric's setSelection(int) also reports it at once).
        companies.setSelection(1, false);
        awaitRows(bureauUsers, "Frank Caretaker / frank@school.example / 0411000004 / 1 accounts(s) allocated");
    }

    @Test
    public void portalErrorsShowTheErrorDialogAndAnExpiredTokenGoesBackToLanding() {
        MainActivity main = signIn(ALICE, ALICE_PASSWORD, ALICE_PIN);
        RecyclerView cms = main.findViewById(R.id.rcv_cms);
        awaitRows(cms, "Central Watch CMS", "Night Guard CMS");
        // Alice's id is kept so it can be restored after the failing request.
        String userId = PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", "");

        // The portal refuses a bureau list asked without a user id.
        PrefUtils.saveToPrefs("PREFS_LOGGED_USER_ID", "");
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        assertTrue(dialogTexts().contains(main.getString(R.string.error_message)));
        // The bureau list and its no-results label share one parent layout.
        View bureauTab = (View) main.findViewById(R.id.rcv_bureau).getParent();
        assertEquals(View.VISIBLE, bureauTab.findViewById(R.id.lbl_no_results_found).getVisibility());
        dialog().dismiss();
        PrefUtils.saveToPrefs("PREFS_LOGGED_USER_ID", userId);

        cms.getChildAt(0).performClick();
        AccountActivity accounts = next(AccountActivity.class);
        RecyclerView rows = accounts.findViewById(R.id.rcv_accounts);
        waitUntil("account rows", () -> rows.getChildCount() == 2);
        // Account 302 is removed after its row is shown, so opening its details fails and shows
        // the error dialog.
        portal.store().accounts.removeIf(a -> a.id == 302);
        rows.getChildAt(1).performClick();
        assertTrue(dialogTexts().contains(main.getString(R.string.error_message)));
        dialog().dismiss();

        // With an expired token the next portal call finishes the current screen and starts
        // LandingActivity, both on the account screen and when the main screen reloads its CMS
        // tab.
        PrefUtils.saveToPrefs("PREFS_ACCESS_TOKEN", "expired-token");
        rows.getChildAt(0).performClick();
        startedIntent(LandingActivity.class);
        assertTrue(accounts.isFinishing());

        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(0);
        startedIntent(LandingActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rebuiltAccountsScreenKeepsItsCmsAndAClosedOneTakesNoLateUsers() {
        RecyclerView cms = signIn(ALICE, ALICE_PASSWORD, ALICE_PIN).findViewById(R.id.rcv_cms);
        awaitRows(cms, "Central Watch CMS", "Night Guard CMS");
        cms.getChildAt(0).performClick();
        // started returns the controller, so the test can recreate and destroy the screen.
        ActivityController<AccountActivity> screen = started(AccountActivity.class);
        ((ViewPager) screen.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        String carol = "Carol Owner / carol@home.example / 0411000001 / 2 accounts(s) allocated";
        String dave = "Dave Keyholder / dave@home.example / 0411000002 / 1 accounts(s) allocated";
        awaitRows(screen.get().findViewById(R.id.rvUsers), carol, dave);

        // As on rotation, Android builds the screen and its tabs again from their saved state.
        screen.recreate();
        // After recreation the Users tab shows the same CMS's users, and the Accounts tab still
        // lists that CMS's accounts.
        awaitRows(screen.get().findViewById(R.id.rvUsers), carol, dave);
        ((ViewPager) screen.get().findViewById(R.id.viewPager)).setCurrentItem(0);
        awaitRows(screen.get().findViewById(R.id.rcv_accounts),
                "Armed / 1001 / Central Watch CMS / Smith Warehouse / Last known status as of 04/03/24 11:30 AM / Area 2 / Area 3",
                "Disarmed / 1002 / Central Watch CMS / Corner Shop / Last known status as of 04/03/24 09:15 AM");

        // Refreshed, then closed before the portal answers: the closed list takes none of the answer.
        ((ViewPager) screen.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        refresh(screen.get());
        // The list is captured before destroy so its adapter can still be read afterwards.
        RecyclerView closed = screen.get().findViewById(R.id.rvUsers);
        screen.pause().stop().destroy();
        // One second of real time, polled through waitUntil, gives any portal answer time to
        // arrive.
        long end = System.currentTimeMillis() + 1000;
        waitUntil("the answer", () -> System.currentTimeMillis() > end);
        assertEquals(0, closed.getAdapter().getItemCount());
    }

    /** Taps row `row` of alice's CMS (tab 0) or Bureau (tab 1) list: its Accounts/Users screen. */
    private static AccountActivity openAccounts(MainActivity main, int tab, int row) {
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(tab);
        // Tab 0 holds rcv_cms and tab 1 rcv_bureau.
        RecyclerView list = main.findViewById(tab == 0 ? R.id.rcv_cms : R.id.rcv_bureau);
        // Alice's CMS and Bureau lists each hold two rows; waiting for both keeps row index 1
        // valid.
        waitUntil("list rows", () -> list.getChildCount() == 2);
        list.getChildAt(row).performClick();
        return next(AccountActivity.class);
    }

    private static void assertAreaIcons(View row, int area2, int area3) {
        // Drawables are compared by constant state, which every drawable loaded from the same
        // resource shares.
        assertEquals(state(row, area2), ((ImageView) row.findViewById(R.id.ivArea2)).getDrawable().getConstantState());
        assertEquals(state(row, area3), ((ImageView) row.findViewById(R.id.ivArea3)).getDrawable().getConstantState());
    }

    private static Drawable.ConstantState state(View view, int drawable) {
        return ContextCompat.getDrawable(view.getContext(), drawable).getConstantState();
    }

    private static List<String> tabs(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab without text into "null" instead of throwing.
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

    /** The texts of each shown row of the list, once they are the expected ones. */
    private static void awaitRows(RecyclerView list, String... expected) {
        List<String> want = Arrays.asList(expected);
        // waitUntil fails by timing out with an AssertionError; that is caught and replaced by
        // assertEquals, so the failure shows both row lists.
        try {
            waitUntil("rows " + want, () -> rows(list).equals(want));
        } catch (AssertionError timedOut) {
            assertEquals(want, rows(list));
        }
    }

    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // A list that is not VISIBLE yields no rows and so equals an empty expectation.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            out.add(String.join(" / ", texts(list.getChildAt(i))));
        }
        return out;
    }

    private static Menu menu(Activity activity) {
        // Runs pending main-looper work first so the toolbar menu is ready before it is read.
        ShadowLooper.idleMainLooper();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Opens the toolbar's search action and types the text. */
    private static void search(Activity activity, String text) {
        MenuItem item = menu(activity).findItem(R.id.action_search);
        // The search item is expanded before its SearchView takes a query; false leaves the query
        // unsubmitted, so the list filters as the text changes.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
    }

    private static void refresh(Activity activity) {
        // Acts like a tap on the refresh item.
        menu(activity).performIdentifierAction(R.id.action_refresh, 0);
    }
}
