package au.com.sybedor.directwireless.dwtechtool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.squareup.picasso.PicassoProvider;

import au.com.sybedor.directwireless.dwtechtool.ui.activities.LandingActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.LoginActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.MainActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.PasscodeActivity;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would, in Robolectric, against the portal replacement, which starts once
 * per run before the app's first request; each test starts from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppDriver {

    protected static final PortalServer portal = startPortal();

    /** Seed integrators: with SIM activation (IA) and without (IO). */
    protected static final String ALICE = "alice@installer.example", ALICE_PASSWORD = "secret1", ALICE_PIN = "1234";
    protected static final String OSCAR = "oscar@installer.example", OSCAR_PASSWORD = "secret2", OSCAR_PIN = "5678";

    /** On the port of portal.url, which the build reserves and the app reads at its start. */
    private static PortalServer startPortal() {
        return PortalServer.start(URI.create(System.getProperty("portal.url")).getPort());
    }

    @Before
    public void startFromSeed() {
        portal.reset();
        // Android creates the manifest's providers at start; Robolectric leaves that to the run.
        Robolectric.setupContentProvider(PicassoProvider.class,
                "au.com.sybedor.directwireless.dwtechtool.com.squareup.picasso");
    }

    /** Lets the main thread run, and the portal answer, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 750; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The intent of the screen the app started last, once it has started one of that type. */
    protected static Intent startedIntent(Class<? extends Activity> type) {
        waitUntil(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the app started last, created and shown as Android would, with its controller. */
    protected static <T extends Activity> ActivityController<T> started(Class<T> type) {
        return Robolectric.buildActivity(type, startedIntent(type)).setup();
    }

    /** The screen the app started last, created and shown as Android would. */
    protected static <T extends Activity> T next(Class<T> type) {
        return started(type).get();
    }

    /** From the launcher with nothing saved: the login screen, filled in and sent. */
    protected static void logIn(String email, String password) {
        Robolectric.buildActivity(LandingActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.txt_username, email);
        type(login, R.id.txt_password, password);
        click(login, R.id.btn_login);
    }

    /** Presses the keypad's digit keys (1-9, then a blank key, 0 and delete). */
    protected static void enterPin(PasscodeActivity screen, String pin) {
        GridView keypad = screen.findViewById(R.id.gvKeypad);
        for (char digit : pin.toCharArray()) {
            int position = digit == '0' ? 10 : digit - '1';
            keypad.performItemClick(null, position, position);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Logged in and unlocked: the main tabs. */
    protected static MainActivity signIn(String email, String password, String pin) {
        logIn(email, password);
        enterPin(next(PasscodeActivity.class), pin);
        return next(MainActivity.class);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts a person sees on the screen, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog shown last, once one is showing. */
    protected static List<String> dialogTexts() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
