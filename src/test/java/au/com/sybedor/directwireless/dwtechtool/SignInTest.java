/*
 * Drives the sign-in flow that starts at LandingActivity. Saved credentials lead to the PIN
 * screen, and otherwise the login screen opens. Each form's errors are read from its fields.
 * Screens are followed with next and started, and results are read back from the saved preferences
 * and the portal store. Dialog checks count the dialogs shown before acting, so each wait ends
 * only on a new dialog. The last test uses real time, because the app's background timer runs on
 * its own thread.
 */
package au.com.sybedor.directwireless.dwtechtool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.ForgotPasswordActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.ForgotPinActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.LandingActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.LoginActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.MainActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.PasscodeActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.SignupActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import portal.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, forgot password and PIN, sign-up, PIN unlock, re-lock after background. */
public class SignInTest extends AppDriver {

    /**
     * NINA is an integrator who has not yet signed up; EVE's log-in is refused.
     */
    private static final String NINA = "nina@installer.example", EVE = "eve@home.example";

    @Test
    public void startWithSavedCredentialsAsksForThePinOrLoginWhenRefused() {
        // With credentials saved, landing signs in by itself: the PIN screen opens and alice's
        // user id "1" is saved.
        saveCredentials(ALICE, ALICE_PASSWORD);
        Robolectric.buildActivity(LandingActivity.class).setup();
        assertTrue(texts(next(PasscodeActivity.class)).contains(str(R.string.enter_pin)));
        assertEquals("1", PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", ""));

        // A password the portal refuses sends the user to the login screen with a toast.
        saveCredentials(ALICE, "changed-on-the-portal");
        Robolectric.buildActivity(LandingActivity.class).setup();
        next(LoginActivity.class);
        assertEquals(str(R.string.login_to_continue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInChecksFieldsAndCredentialsThenAsksForThePin() {
        Robolectric.buildActivity(LandingActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals(str(R.string.required_field), error(login, R.id.txt_username));
        assertEquals(str(R.string.required_field), error(login, R.id.txt_password));

        // "alice@installer" is refused as an invalid e-mail address.
        type(login, R.id.txt_username, "alice@installer");
        type(login, R.id.txt_password, ALICE_PASSWORD);
        click(login, R.id.btn_login);
        assertEquals(str(R.string.invalid_email), error(login, R.id.txt_username));

        for (String[] refused : new String[][]{{ALICE, "wrong1"}, {EVE, "secret4"}}) {
            // Counting shown dialogs first means the wait ends on this attempt's dialog, not the
            // one from the previous pass.
            int shown = ShadowDialog.getShownDialogs().size();
            type(login, R.id.txt_username, refused[0]);
            type(login, R.id.txt_password, refused[1]);
            click(login, R.id.btn_login);
            waitUntil("dialog for " + refused[0], () -> ShadowDialog.getShownDialogs().size() > shown);
            assertTrue(dialogTexts().contains(str(R.string.invalid_credentials_message)));
            dialog().dismiss();
            assertFalse(login.isFinishing());
        }

        // Spaces around the address are trimmed, so the saved username is exactly OSCAR.
        type(login, R.id.txt_username, " " + OSCAR + " ");
        type(login, R.id.txt_password, OSCAR_PASSWORD);
        click(login, R.id.btn_login);
        next(PasscodeActivity.class);
        assertEquals(OSCAR, PrefUtils.getFromPrefs("PREFS_USERNAME", ""));
        assertEquals(OSCAR_PASSWORD, PrefUtils.getFromPrefs("PREFS_PASSWORD", ""));
        assertEquals("2", PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", ""));
        assertEquals("IO", PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ROLE", ""));
        // The saved token maps to user 2 in the portal's token table.
        assertEquals(Integer.valueOf(2), portal.store().tokens.get(PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "")));
        // The default passed is true, so reading false shows that Oscar's setting was written.
        assertFalse(PrefUtils.getFromPrefs("PREFS_ALLOW_SIM_ACTIVATION", true));
    }

    @Test
    public void forgotPasswordAndPinSendTheEmailOnlyForAKnownAddress() {
        Robolectric.buildActivity(LandingActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.btn_forgot_password);
        forgot(next(ForgotPasswordActivity.class), R.string.password_email_sent_message);
        click(login, R.id.btn_forgot_pin);
        forgot(next(ForgotPinActivity.class), R.string.pin_email_sent_message);
        // Only the known address is recorded, once for the password and once for the PIN; the
        // unknown address adds nothing.
        assertEquals(Arrays.asList("password:" + ALICE, "pin:" + ALICE), portal.store().resetRequests);
    }

    private void forgot(Activity screen, int sentMessage) {
        // Steps run in order: empty field, malformed address, unknown address, known address.
        click(screen, R.id.btn_send_email);
        assertEquals(str(R.string.required_field), error(screen, R.id.txt_username));
        type(screen, R.id.txt_username, "alice@");
        click(screen, R.id.btn_send_email);
        assertEquals(str(R.string.invalid_email), error(screen, R.id.txt_username));

        int shown = ShadowDialog.getShownDialogs().size();
        type(screen, R.id.txt_username, "nobody@installer.example");
        click(screen, R.id.btn_send_email);
        waitUntil("not-found dialog", () -> ShadowDialog.getShownDialogs().size() > shown);
        assertTrue(dialogTexts().contains(str(R.string.email_not_found_message)));
        // OK on the not-found dialog leaves the screen open for another try.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());

        type(screen, R.id.txt_username, ALICE);
        click(screen, R.id.btn_send_email);
        // shown + 1, because the not-found dialog already raised the count by one.
        waitUntil("success dialog", () -> ShadowDialog.getShownDialogs().size() > shown + 1);
        assertTrue(dialogTexts().contains(str(sentMessage)));
        press(DialogInterface.BUTTON_POSITIVE);
        // Only the success dialog's OK closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newIntegratorSignsUpThenUnlocksWithTheNewPinAndPassword() {
        logIn(NINA, "welcome1");
        // Nina's temporary password opens sign-up instead of the PIN screen.
        SignupActivity signup = next(SignupActivity.class);
        assertTrue(texts(signup).contains("Nina Newcomer"));
        fillSignup(signup, "fresh-pass", "fresh-pass", "2468", "2468");
        type(signup, R.id.txt_office_telephone, "0299998888");
        type(signup, R.id.txt_mobile, "0411222333");
        click(signup, R.id.btn_signup);
        PasscodeActivity pin = next(PasscodeActivity.class);
        Store.Integrator nina = portal.store().integrator(3);
        // Sign-up moves her status from "N" to "A" and stores the new password, PIN and numbers.
        assertEquals("A", nina.statusKey);
        assertEquals("fresh-pass", nina.password);
        assertEquals("2468", nina.pin);
        assertEquals("0411222333", nina.mobileTelephoneNumber);
        assertEquals("0299998888", nina.officeTelephoneNumber);
        enterPin(pin, "2468");
        next(MainActivity.class);

        // The new password is saved, so the next start from landing goes straight to the PIN
        // screen.
        assertEquals("fresh-pass", PrefUtils.getFromPrefs("PREFS_PASSWORD", ""));
        Robolectric.buildActivity(LandingActivity.class).setup();
        next(PasscodeActivity.class);
    }

    @Test
    public void signUpRefusesShortOrMismatchedPasswordAndPin() {
        logIn(NINA, "welcome1");
        SignupActivity signup = next(SignupActivity.class);
        // "abc" and "12" fail both length checks.
        fillSignup(signup, "abc", "abc", "12", "12");
        click(signup, R.id.btn_signup);
        assertEquals(str(R.string.password_min_char_message), error(signup, R.id.txt_password));
        assertEquals(str(R.string.pin_min_char_message), error(signup, R.id.txt_pin));

        fillSignup(signup, "abcdef", "abcdeg", "1357", "1358");
        click(signup, R.id.btn_signup);
        // With valid lengths the password error is gone; only the confirm fields report the
        // mismatch.
        assertNull(error(signup, R.id.txt_password));
        assertEquals(str(R.string.passwords_not_match_message), error(signup, R.id.txt_confirm_password));
        assertEquals(str(R.string.pin_not_match_message), error(signup, R.id.txt_confirm_pin));

        fillSignup(signup, "abcdef", "abcdef", "1357", "1357");
        // A single space counts as empty.
        type(signup, R.id.txt_first_name, " ");
        click(signup, R.id.btn_signup);
        assertEquals(str(R.string.required_field), error(signup, R.id.txt_first_name));

        // After a second of looper time no screen has started, and Nina is unchanged on the
        // portal.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("N", portal.store().integrator(3).statusKey);
        assertEquals("welcome1", portal.store().integrator(3).password);
    }

    @Test
    public void wrongPinIsRefusedAndClearedRightPinOpensTheMainTabs() {
        logIn(ALICE, ALICE_PASSWORD);
        PasscodeActivity screen = next(PasscodeActivity.class);
        TextView shown = screen.findViewById(R.id.tvPin);
        enterPin(screen, "1");
        // After one digit the first mark differs from the other three; keypad item 11 then returns
        // all four to the empty-entry form.
        assertEquals("\u25CF\u25CB\u25CB\u25CB", shown.getText().toString());
        ((GridView) screen.findViewById(R.id.gvKeypad)).performItemClick(null, 11, 11);
        assertEquals("\u25CB\u25CB\u25CB\u25CB", shown.getText().toString());

        enterPin(screen, "4321");
        // A wrong PIN shows a toast, clears the entry and starts no screen.
        waitUntil("wrong-PIN toast", () -> str(R.string.invalid_pin).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("\u25CB\u25CB\u25CB\u25CB", shown.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        enterPin(screen, ALICE_PIN);
        MainActivity main = next(MainActivity.class);
        // The right PIN finishes the PIN screen and opens the main tabs.
        assertTrue(screen.isFinishing());
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append('|');
        }
        assertEquals("CMS|Bureau|Activations|Tool Box|", titles.toString());
    }

    @Test
    public void mainScreenBackFromTheBackgroundAsksForThePinAgain() throws Exception {
        logIn(ALICE, ALICE_PASSWORD);
        enterPin(next(PasscodeActivity.class), ALICE_PIN);
        ActivityController<MainActivity> main = started(MainActivity.class);

        main.pause().resume();      // a move between the app's own screens
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // The token is kept so a new sign-in can be detected after the return.
        String oldToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        main.pause();
        Thread.sleep(1100);         // real time: AppConfig's timer marks the app as in the background
        waitUntil("the timer thread", () -> ((AppConfig) RuntimeEnvironment.getApplication()).wasInBackground);
        main.resume();
        // Returning after the timer finishes the main screen and goes through landing to the PIN
        // screen, with a new token.
        assertTrue(main.get().isFinishing());
        next(LandingActivity.class);
        next(PasscodeActivity.class);
        assertFalse(oldToken.equals(PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "")));
    }

    private static void saveCredentials(String email, String password) {
        PrefUtils.saveToPrefs("PREFS_USERNAME", email);
        PrefUtils.saveToPrefs("PREFS_PASSWORD", password);
    }

    private static void fillSignup(SignupActivity signup, String password, String confirmPassword, String pin, String confirmPin) {
        int[] ids = {R.id.txt_password, R.id.txt_confirm_password, R.id.txt_pin, R.id.txt_confirm_pin};
        String[] values = {password, confirmPassword, pin, confirmPin};
        for (int i = 0; i < ids.length; i++) {
            type(signup, ids[i], values[i]);
            ((TextView) signup.findViewById(ids[i])).setError(null);
        }
    }

    private static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        // Running the looper lets the button's result, such as a dismiss or finish, happen before
        // callers assert.
        ShadowLooper.idleMainLooper();
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        // Returns null when the field has no error, so callers can use assertNull.
        return error == null ? null : error.toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
