/*
 * Drives the Activations tab as alice, the integrator with SIM activation, and the device
 * activation screen it opens. What the screen shows is checked against the portal replacement's
 * Store, and what Activate writes is checked there. openDevice goes through activations, taps a
 * device row, then builds the started screen step by step so Activate can be pressed before the
 * device details arrive; it returns only once the serial and the settings rows show. fill, check
 * and checks act on that screen's fields and check-box lists, and main holds the main screen for
 * the test that reads the empty-list label.
 */
package au.com.sybedor.directwireless.dwtechtool;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import au.com.sybedor.directwireless.dwtechtool.ui.activities.DeviceActivationActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.MainActivity;

import portal.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Activations tab, a device's details, and its activation. */
public class ActivationsTest extends AppDriver {

    /**
     * Set by activations; read by the test that checks the no-allocation label.
     */
    private MainActivity main;

    @Test
    public void activatesADeviceWithTheChosenSettings() {
        DeviceActivationActivity screen = openDevice("SN-000501");
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("DW-4G SIM", "Sydney BS1", "Metro Bureau",
                "8961000000000000501", "8961000000000000502", "--- Select End User ---", "--- Select Polling Plan ---")));
        // Each entry is "label:checked" for a laid-out row; these are the seed states of the new
        // device.
        assertEquals(Arrays.asList("Dual SIM:true", "Remote Relay:false", "PSTN Gateway:false"), checks(screen, R.id.rvFeatures));
        assertEquals(Arrays.asList("Open/Close reports:true", "Test reports:false"), checks(screen, R.id.rvAdemcoSettings));
        assertTrue(screen.findViewById(R.id.etAccountNo).isEnabled());

        ((Spinner) screen.findViewById(R.id.spCustomers)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spPollingPlan)).setSelection(3);
        // The account number is typed only while its field is enabled.
        fill(screen, "4001", "3", "4", "6001");
        // Taps the second feature row and the first Ademco row: Remote Relay turns on and
        // Open/Close reports turns off, as the stored lists show.
        check(screen, R.id.rvFeatures, 1);
        check(screen, R.id.rvAdemcoSettings, 0);
        click(screen, R.id.btActivate);

        // Activate closes the screen once the activation succeeds, so waiting for isFinishing
        // waits for the portal's answer.
        waitUntil("the screen to close", screen::isFinishing);
        assertEquals("Device activated.", ShadowToast.getTextOfLatestToast());
        Store.Device device = portal.store().device(501);
        assertTrue(device.activated);
        // End user 403 and polling plan 3 follow from the spinner positions chosen above; role IA
        // matches alice.
        assertEquals(403, device.endUser);
        assertEquals(3, device.pollingPlan);
        assertEquals(1, device.userID);
        assertEquals("IA", device.roleKey);
        assertEquals("4001", device.accountCode);
        assertEquals(Arrays.asList("3", "4", "6001"), Arrays.asList(device.ademcoSettings.receiverLNumber,
                device.ademcoSettings.receiverRNumber, device.ademcoSettings.receiverPortNumber));
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(device.listFeatures.get(0).isChecked,
                device.listFeatures.get(1).isChecked, device.listFeatures.get(2).isChecked));
        assertEquals(Arrays.asList(false, false), Arrays.asList(device.ademcoSettings.listAccountModeFeatures.get(0).isChecked,
                device.ademcoSettings.listAccountModeFeatures.get(1).isChecked));
    }

    @Test
    public void anActivatedDeviceShowsItsChoicesAndLocksItsAccountNumber() {
        DeviceActivationActivity screen = openDevice("SN-000502");
        List<String> shown = texts(screen);
        // The value shown right after the Bureau label reads None.
        assertEquals("None", shown.get(shown.indexOf("Bureau") + 1));
        assertEquals("Carol Owner", ((Spinner) screen.findViewById(R.id.spCustomers)).getSelectedItem().toString());
        assertEquals("Every 10 min", ((Spinner) screen.findViewById(R.id.spPollingPlan)).getSelectedItem().toString());
        EditText accountNo = screen.findViewById(R.id.etAccountNo);
        assertEquals("1002", accountNo.getText().toString());
        assertFalse(accountNo.isEnabled());
        // The activated device lists a single row in each list.
        assertEquals(Arrays.asList("Dual SIM:true"), checks(screen, R.id.rvFeatures));
        assertEquals(Arrays.asList("Open/Close reports:false"), checks(screen, R.id.rvAdemcoSettings));
    }

    @Test
    public void anEmptyAccountCodeCanBeFilledInAndTheDeviceActivated() {
        // Emptied before the screen opens, so the field is enabled, fill types into it and
        // activation stores the typed code.
        portal.store().device(501).accountCode = "";
        DeviceActivationActivity screen = openDevice("SN-000501");
        assertTrue(screen.findViewById(R.id.etAccountNo).isEnabled());
        ((Spinner) screen.findViewById(R.id.spCustomers)).setSelection(1, false);
        ((Spinner) screen.findViewById(R.id.spPollingPlan)).setSelection(1, false);
        fill(screen, "4001", "3", "4", "6001");
        click(screen, R.id.btActivate);
        waitUntil("the screen to close", screen::isFinishing);
        assertEquals("4001", portal.store().device(501).accountCode);
    }

    @Test
    public void withNoDevicesTheTabShowsTheNoAllocationLabel() {
        // With the store's device list cleared, the tab's list comes back empty.
        portal.store().devices.clear();
        activations();
        TextView label = main.findViewById(R.id.tvNoSimAllocations);
        waitUntil("the label", () -> label.getVisibility() == View.VISIBLE);
        assertEquals("No SIM devices are allocated to you.", label.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.rcv_sims).getVisibility());
    }

    @Test
    public void blankFieldsAndPlaceholdersAreRefusedAndAPortalErrorShowsTheErrorDialog() {
        DeviceActivationActivity screen = openDevice("SN-000501");
        Spinner customers = screen.findViewById(R.id.spCustomers), plans = screen.findViewById(R.id.spPollingPlan);
        // Each spinner that is refused shows its selected view in this red.
        int red = screen.getResources().getColor(android.R.color.holo_red_dark);

        fill(screen, "4001", "3", "4", "6001");
        customers.setSelection(1);
        // Idling lets the new selection take effect before Activate is clicked.
        ShadowLooper.idleMainLooper();
        click(screen, R.id.btActivate);
        // The polling plan is still at its placeholder, so it is marked red and the screen stays
        // open.
        assertEquals(red, ((TextView) plans.getSelectedView()).getCurrentTextColor());
        assertFalse(screen.isFinishing());

        plans.setSelection(1);
        customers.setSelection(0);
        ShadowLooper.idleMainLooper();
        click(screen, R.id.btActivate);
        // Now the customer spinner is back at its placeholder and is marked red.
        assertEquals(red, ((TextView) customers.getSelectedView()).getCurrentTextColor());

        customers.setSelection(1);
        // A port of one space counts as blank and is refused as required; the filled account
        // number carries no error.
        fill(screen, "4001", "3", "4", " ");
        ShadowLooper.idleMainLooper();
        click(screen, R.id.btActivate);
        assertEquals("This field is required.", String.valueOf(((EditText) screen.findViewById(R.id.etPortNumber)).getError()));
        assertNull(((EditText) screen.findViewById(R.id.etAccountNo)).getError());
        assertFalse(screen.isFinishing());
        assertFalse(portal.store().device(501).activated);

        // The portal no longer offers that end user for the device, so it refuses the activation.
        fill(screen, "4001", "3", "4", "6001");
        // The screen still selects the first customer, which the store no longer offers for this
        // device.
        portal.store().device(501).listCustomers.remove(0);
        click(screen, R.id.btActivate);
        // The refusal shows the error dialog, and the device stays unactivated.
        assertTrue(dialogTexts().contains("Something went wrong. Please try again."));
        assertFalse(portal.store().device(501).activated);
    }

    /** Signed in as alice (SIM activation): the Activations tab, once it lists her devices. */
    private RecyclerView activations() {
        main = signIn(ALICE, ALICE_PASSWORD, ALICE_PIN);
        ViewPager pager = main.findViewById(R.id.container);
        // Checks that the third tab is titled Activations before switching to it.
        assertEquals("Activations", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        return main.findViewById(R.id.rcv_sims);
    }

    private DeviceActivationActivity openDevice(String serial) {
        RecyclerView devices = activations();
        // Both seed devices must be laid out before the tap; the row of SN-000502 must show its
        // type, its base station and its account code.
        waitUntil("the devices", () -> row(devices, "SN-000501") != null && row(devices, "SN-000502") != null);
        assertTrue(texts(row(devices, "SN-000502")).containsAll(Arrays.asList("DW-3G SIM", "Melbourne BS2", "1002")));
        row(devices, serial).performClick();
        // Builds the screen by hand instead of with setup, stopping after resume so Activate can
        // be pressed before visible() and before the details load.
        ActivityController<DeviceActivationActivity> opening = Robolectric.buildActivity(DeviceActivationActivity.class,
                startedIntent(DeviceActivationActivity.class)).create().start().postCreate(null).resume();
        // Tapped before the details arrive, Activate does nothing.
        opening.get().findViewById(R.id.btActivate).performClick();
        // visible() attaches the window, so texts can read the screen.
        DeviceActivationActivity screen = opening.visible().get();
        RecyclerView modes = screen.findViewById(R.id.rvAdemcoSettings);
        // Both the serial and at least one Ademco settings row must show before the screen is
        // returned.
        waitUntil("the device", () -> texts(screen).contains(serial) && modes.getChildCount() > 0);
        return screen;
    }

    private static void fill(DeviceActivationActivity screen, String account, String l, String r, String port) {
        // The field is disabled for an activated device, whose account number is locked.
        if (screen.findViewById(R.id.etAccountNo).isEnabled()) {
            type(screen, R.id.etAccountNo, account);
        }
        type(screen, R.id.etL_Number, l);
        type(screen, R.id.etR_Number, r);
        type(screen, R.id.etPortNumber, port);
    }

    /** "name:checked" for each row of a feature list. */
    private static List<String> checks(DeviceActivationActivity screen, int list) {
        // Reads only the laid-out rows, in order, each through its check box.
        RecyclerView rows = screen.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox box = rows.getChildAt(i).findViewById(R.id.cbFeature);
            out.add(box.getText() + ":" + box.isChecked());
        }
        return out;
    }

    private static void check(DeviceActivationActivity screen, int list, int row) {
        ((RecyclerView) screen.findViewById(list)).getChildAt(row).findViewById(R.id.cbFeature).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The laid-out row of a list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Returns null when no row matches, which the wait in openDevice polls for.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
