/*
 * Launches the app the way the home screen does. It asks the package manager for the launch
 * intent, checks that the intent targets LandingActivity, builds that activity from the intent's
 * class name and follows it to the login screen. It then prints the login screen's texts, writes a
 * screenshot, checks that the log-in label is shown and that Stetho tracks no activity.
 */
package au.com.sybedor.directwireless.dwtechtool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.facebook.stetho.inspector.elements.android.ActivityTracker;

import au.com.sybedor.directwireless.dwtechtool.ui.activities.LandingActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Starts the app from its launcher, as Android would, and shows what its first screen holds. */
public class LaunchTest extends AppDriver {

    @Test
    public void launcherWithNothingSavedShowsTheLoginScreen() throws Exception {
        // The launcher entry is read from the manifest instead of naming the activity, so the test
        // follows any change to it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LandingActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, as a real launch does.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();

        // With nothing saved, the landing screen hands off to the login screen.
        LoginActivity login = next(LoginActivity.class);
        List<String> texts = texts(login);
        System.out.println("First screen: " + login.getClass().getSimpleName() + " " + texts);
        System.out.println("Screenshot: " + screenshot(login, "launch"));
        assertTrue(texts.toString(), texts.contains(login.getString(R.string.action_log_in)));
        // A release build leaves Stetho off, so it tracks no screen.
        assertNull(ActivityTracker.get().tryGetTopActivity());
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current laid-out size; ARGB_8888 keeps an alpha
        // channel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it is absent; a file of the same name is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 changes nothing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
