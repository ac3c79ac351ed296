/*
 * Drives the account details screen in Robolectric, one tab of its ViewPager per test. Each test
 * signs alice in through AppDriver, taps a CMS and then an account, and checks what is shown
 * against the portal replacement's Store and what edits write back into it. openAccount must run
 * first, because it stores the Accounts screen in accounts, which tapAccount reads; tapAccount
 * keeps the details screen's controller in screen so a test can reopen an account or drive the
 * lifecycle. Dialogs are checked and closed through says and press, date pickers are answered
 * through pick, and the default time zone is put back after every test.
 */
package au.com.sybedor.directwireless.dwtechtool;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import au.com.sybedor.directwireless.dwtechtool.ui.activities.AccountActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.AccountDetailsActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.AccountHistoryDetailsActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.MainActivity;

import portal.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tabs of an account opened from the Accounts tab of a CMS. */
@Config(qualifiers = "h1200dp")
public class AccountDetailsTest extends AppDriver {

    /**
     * Read once when the class loads, before any test changes the default, so restoreZone can undo
     * the Sydney zone that the history test sets and no test inherits another's zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * The Accounts screen last opened by openAccount; tapAccount looks up its rows, so this must
     * be set before tapAccount is called.
     */
    private AccountActivity accounts;
    /**
     * Controller of the details screen opened last, kept so a test can pause, stop and destroy
     * that screen itself.
     */
    private ActivityController<AccountDetailsActivity> screen;

    /**
     * JUnit runs this after every test, failed ones included, so a failing history test still
     * restores the zone.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void liveStatusShowsTheAccountAndSavesWhatIsEdited() {
        AccountDetailsActivity details = openAccount("Central Watch CMS", "1002");
        View live = page(details, 0);
        TextView status = live.findViewById(R.id.txt_panel_status);
        // The status text is filled in after the screen shows, so nothing is read from the page
        // until it is non-empty.
        waitUntil("arm state", () -> status.length() > 0);
        List<String> shown = texts(live);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Central Watch CMS", "1002", "18", "Optus", "CORNER SHOP", "60",
                "Disarmed", "Input1", "Input2", "Output1")));
        // Checks the whole screen, not only this tab: no visible text may read Area Control for
        // account 1002.
        assertFalse(texts(details).contains("Area Control"));
        RecyclerView states = live.findViewById(R.id.rcv_options);
        // row finds each laid-out row by its text; within the status list, Output1 must be drawn
        // in red and Input1 in black.
        assertEquals(Color.RED, ((TextView) row(states, "Output1").findViewById(R.id.txt_account_option)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) row(states, "Input1").findViewById(R.id.txt_account_option)).getCurrentTextColor());

        Spinner types = live.findViewById(R.id.spinner_panel_type);
        waitUntil("panel types", () -> types.getAdapter() != null);
        // The entries are read through the drop-down views, so the list includes the placeholder
        // at position 0, while the selected view shows the stored type.
        assertEquals(Arrays.asList("--- Select Panel Type ---", "Ness D8x", "Bosch Solution 3000", "Paradox SP6000", "Hills Reliance"), spinnerTexts(types));
        assertEquals("Bosch Solution 3000", texts(types.getSelectedView()).get(0));

        ((EditText) live.findViewById(R.id.txt_site_info)).setText("  corner shop rear ");
        // The saved site info is trimmed and upper-cased: "  corner shop rear " is stored as
        // "CORNER SHOP REAR". says checks the confirmation and dismisses it before the next step.
        live.findViewById(R.id.btn_save_site_info).performClick();
        says(R.string.changes_saved);
        // The same stored object is read again after each later save, and its fields show those
        // saves.
        Store.Account stored = portal.store().accountByCode("1002");
        assertEquals("CORNER SHOP REAR", stored.siteInfo);

        EditText waiting = live.findViewById(R.id.txt_waiting_time);
        // 1 and 500 lie on either side of the accepted 120, and abc is not a number; each gives
        // the invalid message and the stored 60 stays.
        for (String refused : new String[] {"1", "500", "abc"}) {
            waiting.setText(refused);
            live.findViewById(R.id.btn_save_waiting_time).performClick();
            says(R.string.invalid_waiting_time);
        }
        assertEquals(60, stored.waitingTime);
        waiting.setText("120");
        live.findViewById(R.id.btn_save_waiting_time).performClick();
        says(R.string.changes_saved);
        assertEquals(120, stored.waitingTime);

        // Position 0 is the placeholder, so saving it is refused and the stored id stays 2;
        // position 3, Paradox SP6000, then saves id 3.
        select(types, 0);
        live.findViewById(R.id.btn_save_panel_type).performClick();
        says(R.string.panel_required);
        assertEquals(2, stored.panelTypeId);
        select(types, 3);
        live.findViewById(R.id.btn_save_panel_type).performClick();
        says(R.string.changes_saved);
        assertEquals(3, stored.panelTypeId);

        // The panel is armed meanwhile; the account opened again shows it and what was saved.
        stored.isArmed = true;
        // Finishing returns to the Accounts screen kept in accounts, and tapAccount opens a new
        // details screen, which must show the armed state and the three saved values.
        details.finish();
        View again = page(tapAccount("1002"), 0);
        Spinner typesAgain = again.findViewById(R.id.spinner_panel_type);
        // Both the spinner's adapter and the status are filled in after the screen shows, so both
        // are waited for before the texts are read.
        waitUntil("status and types", () -> typesAgain.getAdapter() != null && ((TextView) again.findViewById(R.id.txt_panel_status)).length() > 0);
        shown = texts(again);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Armed", "CORNER SHOP REAR", "120", "Paradox SP6000")));
    }

    @Test
    public void optionsAreToggledAndSentAsOneOrZero() {
        // Account 1001 is used here; its option rows differ from those of 1002.
        AccountDetailsActivity details = openAccount("Central Watch CMS", "1001");
        View options = page(details, 1);
        RecyclerView list = options.findViewById(R.id.rcv_options);
        // Compared as a set, so the order of the rows does not matter.
        assertEquals(Set.of("PSTNBackup", "DualSIM", "CPUTemperature", "AcFailReport", "LowBatteryReport"), new HashSet<>(texts(list)));

        // Each switch is tapped once, flipping its state; the next line shows that DualSIM goes
        // from on to off.
        row(list, "DualSIM").findViewById(R.id.compatSwitch).performClick();
        row(list, "LowBatteryReport").findViewById(R.id.compatSwitch).performClick();
        assertFalse(((SwitchCompat) row(list, "DualSIM").findViewById(R.id.compatSwitch)).isChecked());
        options.findViewById(R.id.btn_save).performClick();
        says(R.string.options_sent_message);

        Store.Account stored = portal.store().accountByCode("1001");
        // The stored map uses the portal's spelling of the keys, not the row labels, and holds a
        // single SIM key that no row shows.
        assertEquals(Map.of("pstNBackup", true, "dualsiM", false, "cpUTemperature", false, "acFailReport", true,
                "lowBatteryReport", true, "single SIM", false), stored.options);
    }

    @Test
    public void ioControlOfASingleRelayDTU3ConfirmsAndSendsTheCommand() {
        AccountDetailsActivity details = openAccount("Central Watch CMS", "1002");
        RecyclerView list = page(details, 2).findViewById(R.id.rcv_io_controls);
        // Account 1002 lists one relay with no number and a Toggle SIM row; texts puts each row's
        // label before its button text.
        assertEquals(Arrays.asList("Relay Pulse", "Send", "Relay Open", "Send", "Relay Close", "Send", "Switch to Wireless", "Switch",
                "Open PSTN Gateway", "Open", "Switch to GSM", "Switch", "Toggle SIM", "Toggle"), texts(list));
        Store.Account stored = portal.store().accountByCode("1002");
        // History length before any command: it shows that a cancelled send adds nothing and is
        // the index of the entry a confirmed send adds.
        int logs = stored.history.size();

        row(list, "Relay Pulse").findViewById(R.id.btn_command).performClick();
        // The confirmation names the command; cancelling must leave the history as it was.
        assertTrue(dialogTexts().contains(details.getString(R.string.io_control_send_confirm_msg, "Relay Pulse")));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(logs, stored.history.size());

        row(list, "Relay Pulse").findViewById(R.id.btn_command).performClick();
        // Used here only to wait until the confirmation is showing, so press has a button to
        // click.
        dialogTexts();
        press(DialogInterface.BUTTON_POSITIVE);
        says(R.string.command_sending_success);
        // The new entry records Commands as its function and the command name as its data.
        assertEquals(Arrays.asList("Commands", "Relay Pulse"), Arrays.asList(stored.history.get(logs).function, stored.history.get(logs).data));
    }

    @Test
    public void ioControlOfAnF8F9ListsThreeRelaysAndReportsARefusal() {
        AccountDetailsActivity details = openAccount("Central Watch CMS", "1001");
        RecyclerView list = page(details, 2).findViewById(R.id.rcv_io_controls);
        // Account 1001 lists three numbered relays and no Toggle SIM row, unlike 1002.
        assertEquals(Arrays.asList("Relay Pulse 1", "Send", "Relay Open 1", "Send", "Relay Close 1", "Send", "Relay Pulse 2", "Send",
                "Relay Open 2", "Send", "Relay Close 2", "Send", "Relay Pulse 3", "Send", "Relay Open 3", "Send", "Relay Close 3", "Send",
                "Switch to Wireless", "Switch", "Open PSTN Gateway", "Open", "Switch to GSM", "Switch"), texts(list));

        Store.Account stored = portal.store().accountByCode("1001");
        row(list, "Relay Close 3").findViewById(R.id.btn_command).performClick();
        assertTrue(dialogTexts().contains(details.getString(R.string.io_control_send_confirm_msg, "Relay Close 3")));
        press(DialogInterface.BUTTON_POSITIVE);
        says(R.string.command_sending_success);
        // The confirmed command is the last entry in the history.
        assertEquals("Relay Close 3", stored.history.get(stored.history.size() - 1).data);

        // The panel moved to another gateway: the portal no longer finds it and answers false.
        stored.ip1 = "10.9.9.9";
        // The same confirm-and-send path now ends in the failure message instead of the success
        // message.
        row(list, "Relay Pulse 2").findViewById(R.id.btn_command).performClick();
        dialogTexts();
        press(DialogInterface.BUTTON_POSITIVE);
        says(R.string.command_sending_failed);
    }

    @Test
    public void eventsAreListedReadable() {
        AccountDetailsActivity details = openAccount("Central Watch CMS", "1001");
        RecyclerView list = page(details, 3).findViewById(R.id.rcv_events);
        // Waits for exactly five rows, then compares their readable names in list order.
        waitUntil("events", () -> list.getChildCount() == 5);
        assertEquals(Arrays.asList("Ac Mains Fail", "Low Battery", "PSTN Line Fault", "Area2 Armed", "Tamper Alarm"), texts(list));
    }

    @Test
    public void historyRangeFromThePickerOpensTheEntriesOrSaysNoResults() {
        // Set before the screen opens, so the picker's today and the history times both use Sydney
        // time.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        AccountDetailsActivity details = openAccount("Central Watch CMS", "1001");
        View filter = page(details, 4);
        TextView from = filter.findViewById(R.id.txt_date_range_start);
        TextView to = filter.findViewById(R.id.txt_date_range_end);

        from.performClick();
        // The picker must open on today's date; Calendar.getInstance reads it in the zone set
        // above.
        waitUntil("the picker", () -> dialog() instanceof DatePickerDialog && dialog().isShowing());
        DatePicker picker = ((DatePickerDialog) dialog()).getDatePicker();
        Calendar today = Calendar.getInstance();
        assertEquals(Arrays.asList(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)),
                Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        // Calendar months count from zero, and the field shows day/month/year, so March 1 becomes
        // 01/03/2024.
        pick(2024, Calendar.MARCH, 1);
        assertEquals("01/03/2024", from.getText().toString());
        to.performClick();
        pick(2024, Calendar.MARCH, 3);
        assertEquals("03/03/2024", to.getText().toString());

        filter.findViewById(R.id.btn_search).performClick();
        // A range that holds entries opens the history screen, built from the intent the app
        // started.
        AccountHistoryDetailsActivity history = next(AccountHistoryDetailsActivity.class);
        RecyclerView rows = history.findViewById(R.id.rcv_account_history);
        // Idling lets the list lay out its rows before they are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(5, rows.getChildCount());
        // 2024-03-03T12:00Z is 11 pm in Sydney (daylight time).
        assertEquals(Arrays.asList("Commands", "1001", "Relay Pulse 1", "03/03/2024 11:00:00 PM", "10.1.0.1"), texts(rows.getChildAt(0)));

        // The end is picked before the start, giving a range in January 2020 with no entries, so
        // the search only says that nothing was found.
        to.performClick();
        pick(2020, Calendar.JANUARY, 31);
        from.performClick();
        pick(2020, Calendar.JANUARY, 1);
        filter.findViewById(R.id.btn_search).performClick();
        says(R.string.no_results_found);
    }

    @Test
    public void areaControlShowsTheModeFlipsItAndSavesACustomNumber() {
        AccountDetailsActivity details = openAccount("Central Watch CMS", "1001");
        View area = page(details, 5);
        // For 1001 the switch layout shows first and the arm-state layout is gone; area 2 starts
        // on and area 3 off.
        waitUntil("switch states", () -> area.findViewById(R.id.layoutShowSwitchesTrue).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, area.findViewById(R.id.layoutShowSwitchesFalse).getVisibility());
        assertTrue(((SwitchButton) area.findViewById(R.id.switchArea2)).isChecked());
        assertFalse(((SwitchButton) area.findViewById(R.id.switchArea3)).isChecked());

        Store.Account stored = portal.store().accountByCode("1001");
        // Armed in the store before the flip, so the arm-state layout shown after the flip must
        // report area 3 as armed.
        stored.area3Armed = true;
        Switch mode = area.findViewById(R.id.switchShowSwitches);
        // Flipping saves the mode to the portal: the toast confirms it, showSwitches becomes false
        // in the store, the switch turns off and the layouts swap.
        mode.performClick();
        waitUntil("arm states", () -> area.findViewById(R.id.layoutShowSwitchesFalse).getVisibility() == View.VISIBLE);
        assertEquals(details.getString(R.string.save_switches_success), ShadowToast.getTextOfLatestToast());
        assertFalse(stored.showSwitches);
        assertFalse(mode.isChecked());
        assertTrue(texts(area).containsAll(Arrays.asList("Area 2 is armed", "Area 3 is armed")));

        EditText number = area.findViewById(R.id.etArea2);
        assertEquals("12", number.getText().toString());
        // The seed number for area 2 is 12. Typed one character at a time, 0 then 1, 0, 0 leaves
        // 10: the leading 0 is not kept and input stops at two characters.
        number.getText().clear();
        number.getText().append("0");
        for (char digit : "100".toCharArray()) {
            number.getText().append(String.valueOf(digit));
        }
        assertEquals("10", number.getText().toString());
        number.getText().clear();
        // An empty field is not saved; the field gets the enter-custom-number error instead.
        area.findViewById(R.id.btArea2).performClick();
        assertEquals(details.getString(R.string.enter_custom_number_msg), number.getError().toString());
        number.getText().append("42");
        area.findViewById(R.id.btArea2).performClick();
        // The save goes through the portal, so the test waits for its success toast before reading
        // the store.
        waitUntil("the save", () -> details.getString(R.string.save_number_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(42, stored.area2CustomNumber);
    }

    @Test
    public void areaControlClosedWhileItsModeIsSavedTakesNoLateAnswer() {
        // Waits for the switch layout, so the flip below starts from the seed mode.
        View area = page(openAccount("Central Watch CMS", "1001"), 5);
        waitUntil("switch states", () -> area.findViewById(R.id.layoutShowSwitchesTrue).getVisibility() == View.VISIBLE);
        // The mode is flipped and the screen closed before the portal answers.
        area.findViewById(R.id.switchShowSwitches).performClick();
        // Destroys the screen through the controller that tapAccount kept.
        screen.pause().stop().destroy();
        // waitUntil serves here as a pause of about a second: its condition only turns true once
        // the time passes, and meanwhile the looper keeps running, so a late answer would arrive.
        long end = System.currentTimeMillis() + 1000;
        waitUntil("the answers", () -> System.currentTimeMillis() > end);
        // The switch layout is still visible, so the late answer did not swap the layouts of the
        // destroyed screen.
        assertEquals(View.VISIBLE, area.findViewById(R.id.layoutShowSwitchesTrue).getVisibility());
    }

    /** Signs alice in, taps the CMS on the CMS tab, then the account on the Accounts tab. */
    private AccountDetailsActivity openAccount(String cms, String code) {
        MainActivity main = signIn(ALICE, ALICE_PASSWORD, ALICE_PIN);
        RecyclerView cmses = main.findViewById(R.id.rcv_cms);
        // The CMS row appears only after the list loads, so it is waited for by its text before
        // the tap.
        waitUntil(cms, () -> row(cmses, cms) != null);
        row(cmses, cms).performClick();
        // Stored in the field so tapAccount can tap an account again after a details screen is
        // finished.
        accounts = next(AccountActivity.class);
        return tapAccount(code);
    }

    /**
     * Waits for the account row, taps it, then builds the details screen from the intent the app
     * started. Its controller is stored in screen, and the built screen is returned.
     */
    private AccountDetailsActivity tapAccount(String code) {
        RecyclerView list = accounts.findViewById(R.id.rcv_accounts);
        waitUntil(code, () -> row(list, code) != null);
        row(list, code).performClick();
        screen = started(AccountDetailsActivity.class);
        return screen.get();
    }

    /** Shows the tab and returns its fragment's view. */
    private static View page(AccountDetailsActivity details, int position) {
        ViewPager pager = details.findViewById(R.id.container);
        // Idling after the page change lets the pager attach the page before its fragment is
        // fetched and its view read.
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return fragment.getView();
    }

    /** The row of a list showing the text. */
    private static View row(RecyclerView list, String text) {
        // Only the laid-out children are searched, so a row out of view is not found; null is
        // returned when no row matches, which the waits poll for.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> spinnerTexts(Spinner spinner) {
        // Each entry's text is the first visible text of a drop-down view built with no view to
        // reuse.
        return IntStream.range(0, spinner.getCount())
                .mapToObj(i -> texts(spinner.getAdapter().getDropDownView(i, null, spinner)).get(0)).collect(Collectors.toList());
    }

    /**
     * Waits until the selected view shows the entry at that position, so a save that follows reads
     * the new choice.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        String item = spinnerTexts(spinner).get(position);
        waitUntil(item, () -> texts(spinner.getSelectedView()).contains(item));
    }

    /** The message shown next holds the string; it is then closed. */
    private static void says(int message) {
        // dialogTexts waits for a showing dialog. Dismissing it afterwards means the next wait
        // sees a dialog only when a new one appears, since dialog() returns the latest one.
        List<String> texts = dialogTexts();
        assertTrue(texts.toString(), texts.contains(RuntimeEnvironment.getApplication().getString(message)));
        dialog().dismiss();
    }

    /**
     * The latest dialog must be an AlertDialog; idling lets the work of the click run before the
     * caller checks.
     */
    private static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Sets the date on the picker that opens and presses its OK button. */
    private static void pick(int year, int month, int day) {
        // updateDate takes a zero-based month, as Calendar does, before OK is pressed.
        waitUntil("the picker", () -> dialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
