/*
 * Drives the Users tab of an account screen through Robolectric to create and edit end users, then
 * checks the users stored in the portal. openUsers signs in as alice, opens a CMS or bureau, and
 * stores the account screen's controller and user list in fields. open and backToUsers later use
 * that controller to send the screen to the background and bring it back, so each test calls
 * openUsers, directly or through openAdd, before either of them. Rows are found by the text they
 * show, and each tap on an account code toggles it, so tapping the same code twice deselects it.
 * Saved users are read back from the portal store by username.
 */
package au.com.sybedor.directwireless.dwtechtool;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import au.com.sybedor.directwireless.dwtechtool.ui.activities.AccountActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.AddUserActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.MainActivity;

import portal.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Users tab of a CMS or bureau, creating an end user and editing allocations. */
public class EndUsersTest extends AppDriver {

    /**
     * Controller of the account screen opened by openUsers; open pauses and stops it, and
     * backToUsers restarts and resumes it.
     */
    private ActivityController<AccountActivity> account;
    /**
     * The Users tab list of that account screen, searched by row text after each save.
     */
    private RecyclerView users;

    @Test
    public void cmsModeCreatesOneUserWithTheSelectedAccounts() {
        AddUserActivity add = openAdd(true);
        fill(add, "zoe@home.example", "Zoe", "Lane");
        // Codes 1001 and 1002 belong to the CMS's accounts 301 and 302, the ids asserted below.
        select(add, "1001", "1002");
        click(add, R.id.btSaveUser);

        backToUsers(add, "User saved.");
        waitUntil("the new user listed", () -> row(users, "Zoe Lane") != null);
        // The row counts the allocations, so two selected codes give "2 accounts(s) allocated".
        assertTrue(texts(row(users, "Zoe Lane")).contains("2 accounts(s) allocated"));
        List<Store.EndUser> saved = saved("zoe@home.example");
        assertEquals(1, saved.size());
        // In CMS mode one user is stored, with the CMS id 101 as both its company and its parent.
        assertEquals(101, saved.get(0).companyId);
        assertEquals(101, saved.get(0).parentId);
        assertEquals(Arrays.asList(301, 302), saved.get(0).listAccountAllocations);
    }

    @Test
    public void bureauModeSavesOnceForEachCompanyWithItsOwnAccounts() {
        AddUserActivity add = openAdd(false);
        RecyclerView groups = add.findViewById(R.id.rvCompanies);
        // In bureau mode the grid groups the codes under each parent company: a header row, then
        // that company's codes.
        assertEquals(Arrays.asList("Alpha Monitoring", "2001", "2002", "Beta Security", "2003"), texts(groups));
        fill(add, "zoe@home.example", "Zoe", "Lane");
        RecyclerView alpha = row(groups, "Alpha Monitoring").findViewById(R.id.rvAccounts);
        // Tapping 2002 twice leaves it unselected, so Alpha's user gets only 2001 (account 304)
        // and Beta's user gets 2003 (account 306).
        row(alpha, "2001").performClick();
        row(alpha, "2002").performClick();
        row(alpha, "2002").performClick();
        row(row(groups, "Beta Security").findViewById(R.id.rvAccounts), "2003").performClick();
        click(add, R.id.btSaveUser);

        waitUntil("the screen to close", add::isFinishing);
        List<Store.EndUser> saved = saved("zoe@home.example");
        assertEquals(2, saved.size());
        // Sorting by parentId fixes the order, Alpha's parent 11 before Beta's 12, whatever order
        // the store holds them in.
        saved.sort((a, b) -> a.parentId - b.parentId);
        assertEquals(Arrays.asList(11, 12), Arrays.asList(saved.get(0).parentId, saved.get(1).parentId));
        assertEquals(Arrays.asList(304), saved.get(0).listAccountAllocations);
        assertEquals(Arrays.asList(306), saved.get(1).listAccountAllocations);
        // Both copies keep bureau 201 as their company; only the parent and the accounts differ.
        assertEquals(Arrays.asList(201, 201), Arrays.asList(saved.get(0).companyId, saved.get(1).companyId));
        assertEquals("User saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editShowsTheAllocationsAndSavesTheNewSelection() {
        openUsers(true);
        AddUserActivity edit = open(row(users, "Carol Owner"));
        // Tapping an existing user opens the same screen in modify mode, with the identity fields
        // filled in and disabled.
        assertEquals("Modify User", edit.getSupportActionBar().getTitle().toString());
        for (int id : new int[] {R.id.etEmail, R.id.etFname, R.id.etLname}) {
            assertFalse(edit.findViewById(id).isEnabled());
        }
        assertEquals(Arrays.asList("carol@home.example", "Carol", "Owner"), texts(edit).subList(0, 3));
        RecyclerView grid = edit.findViewById(R.id.rvCompanies);
        // Carol's stored allocations come in already selected.
        assertTrue(isSelected(row(grid, "1001")) && isSelected(row(grid, "1002")));

        // One tap on a selected code clears it, leaving account 302, the allocation asserted after
        // the save.
        select(edit, "1001");
        assertFalse(isSelected(row(grid, "1001")));
        click(edit, R.id.btSaveUser);

        backToUsers(edit, "User updated.");
        waitUntil("the new count", () -> row(users, "Carol Owner") != null
                && texts(row(users, "Carol Owner")).contains("1 accounts(s) allocated"));
        assertEquals(Arrays.asList(302), portal.store().endUser(401).listAccountAllocations);
    }

    @Test
    public void incompleteInputIsRefusedAndAPortalErrorShowsTheErrorDialog() {
        AddUserActivity add = openAdd(true);
        // This tap selects 1001, so only the text fields fail here; the next select of 1001
        // deselects it, so the third save finds no account and shows the dialog, and the select
        // after that selects it again.
        select(add, "1001");
        click(add, R.id.btSaveUser);
        for (int id : new int[] {R.id.etEmail, R.id.etFname, R.id.etLname}) {
            assertEquals("This field is required.", String.valueOf(((EditText) add.findViewById(id)).getError()));
        }
        // Field errors alone open no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // "zoe@home" fails the e-mail check.
        fill(add, "zoe@home", "Zoe", "Lane");
        click(add, R.id.btSaveUser);
        assertEquals("Please enter a valid e-mail address.", String.valueOf(((EditText) add.findViewById(R.id.etEmail)).getError()));
        assertNull(ShadowDialog.getLatestDialog());

        fill(add, "zoe@home.example", "Zoe", "Lane");
        select(add, "1001");
        click(add, R.id.btSaveUser);
        assertTrue(dialogTexts().contains("Please select at least one account."));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(add.isFinishing());

        // The portal no longer knows the account, so it refuses the save.
        select(add, "1001");
        portal.store().accounts.removeIf(a -> a.id == 301);
        click(add, R.id.btSaveUser);
        waitUntil("the error dialog", () -> dialog().isShowing() && texts(dialog().getWindow().getDecorView())
                .contains("Something went wrong. Please try again."));
        assertFalse(add.isFinishing());
        // A refused save stores nothing for this address.
        assertTrue(saved("zoe@home.example").isEmpty());
    }

    /** Signed in as alice: the Users tab of Central Watch CMS, or of Metro Bureau. */
    private void openUsers(boolean cms) {
        // Alice's main screen has the CMS list on page 0 and the Bureau list on page 1; the list
        // fills after the screen opens, so the wait for the named row comes before the tap.
        MainActivity main = signIn(ALICE, ALICE_PASSWORD, ALICE_PIN);
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(cms ? 0 : 1);
        RecyclerView list = main.findViewById(cms ? R.id.rcv_cms : R.id.rcv_bureau);
        String name = cms ? "Central Watch CMS" : "Metro Bureau";
        waitUntil(name, () -> row(list, name) != null);
        row(list, name).performClick();
        // Page 1 of the account screen is its Users tab.
        account = started(AccountActivity.class);
        ((ViewPager) account.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        users = account.get().findViewById(R.id.rvUsers);
        String user = cms ? "Carol Owner" : "Erin Manager";
        // Waiting for Carol Owner or Erin Manager means the Users list has loaded before any test
        // looks up rows in it.
        waitUntil(user, () -> row(users, user) != null);
    }

    private AddUserActivity openAdd(boolean cms) {
        openUsers(cms);
        // btaddUser opens the create screen, which is checked by its title.
        AddUserActivity add = open(account.get().findViewById(R.id.btaddUser));
        assertEquals("Create User", add.getSupportActionBar().getTitle().toString());
        return add;
    }

    /** Taps the view; the account screen goes to the background while AddUserActivity shows its accounts. */
    private AddUserActivity open(View view) {
        view.performClick();
        AddUserActivity add = started(AddUserActivity.class).get();
        // Pausing and stopping the account screen matches Android covering it with the new screen;
        // backToUsers restarts and resumes it, so the two calls come in pairs.
        account.pause().stop();
        RecyclerView grid = add.findViewById(R.id.rvCompanies);
        // The grid fills after the screen starts; waiting for a first row that has text lets
        // select and row find codes.
        waitUntil("the accounts", () -> grid.getChildCount() > 0 && !texts(grid.getChildAt(0)).isEmpty());
        return add;
    }

    /** The screen closed with the message, and the account screen is back in front. */
    private void backToUsers(AddUserActivity add, String message) {
        waitUntil("the screen to close", add::isFinishing);
        // The last toast tells create from edit: "User saved." or "User updated.".
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // After this the tests wait for the Users list to show the change.
        account.restart().resume();
    }

    private static void fill(Activity screen, String email, String first, String last) {
        type(screen, R.id.etEmail, email);
        type(screen, R.id.etFname, first);
        type(screen, R.id.etLname, last);
    }

    /** Taps the accounts of the grid with these codes. */
    private static void select(Activity screen, String... codes) {
        // Codes are tapped in the order given, and a code that is already selected is deselected.
        for (String code : codes) {
            row(screen.findViewById(R.id.rvCompanies), code).performClick();
        }
        // Runs the main looper's pending work so the check marks reflect the taps before callers
        // assert.
        ShadowLooper.idleMainLooper();
    }

    private static boolean isSelected(View row) {
        // A row counts as selected only while its check image is VISIBLE.
        return row.findViewById(R.id.ivChecked).getVisibility() == View.VISIBLE;
    }

    private static List<Store.EndUser> saved(String username) {
        // Matches the exact username: an empty list means nothing was saved, and bureau mode gives
        // one user per company.
        return portal.store().endUsers.stream().filter(u -> username.equals(u.username)).collect(Collectors.toList());
    }


    /** The laid-out row of a list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row scrolled off screen is not found and null
        // is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void editKeepsAnAccountDeselectedAfterItIsScrolledAwayAndBack() {
        // Enough accounts that the grid scrolls, and rows that leave the screen are bound again.
        for (int i = 0; i < 60; i++) {
            Store.Account more = new Store.Account();
            more.id = 500 + i;
            more.cmsId = 101;
            more.code = String.valueOf(5000 + i);
            portal.store().accounts.add(more);
        }
        openUsers(true);
        AddUserActivity edit = open(row(users, "Carol Owner"));
        RecyclerView grid = edit.findViewById(R.id.rvCompanies);
        select(edit, "1001");
        // Scrolling 5000 pixels down and back moves 1001's row off screen and binds it again; it
        // must still show as unselected.
        grid.scrollBy(0, 5000);
        grid.scrollBy(0, -5000);
        assertFalse(isSelected(row(grid, "1001")));
        click(edit, R.id.btSaveUser);

        backToUsers(edit, "User updated.");
        // The saved allocation matches the plain edit test: only 302.
        assertEquals(Arrays.asList(302), portal.store().endUser(401).listAccountAllocations);
    }
}
