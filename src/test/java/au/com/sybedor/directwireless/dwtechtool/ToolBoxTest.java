/*
 * Robolectric tests that sign a user in, turn the main screen's pager to the tool box tab and
 * drive each of its rows. Each test checks both what the screens show and what the portal's
 * in-memory store holds afterwards. toolBox signs in and picks the tab, and open clicks one row of
 * the tool box list and returns the activity it started. profile builds the profile screen by hand
 * so it is laid out at a fixed size before it resumes. Both photo tests feed a generated JPEG back
 * as the picker's or camera's result, then share savePhotoAndSeeItServed, which saves, decodes the
 * bytes the store received and reopens the profile to see the photo served back.
 */
package au.com.sybedor.directwireless.dwtechtool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.AboutActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.FeedbackActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.LandingActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.LoginActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.MainActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.ManualActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.UserProfileActivity;

import portal.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Tool Box tab's rows Manual, Feedback, User Profile, About and Log Out. */
public class ToolBoxTest extends AppDriver {

    @Test
    public void manualShowsTheManualsLink() {
        // Tab 3 is the tool box, and its row 0 starts the manual screen.
        ManualActivity manual = open(toolBox(ALICE, ALICE_PASSWORD, ALICE_PIN, 3), 0, ManualActivity.class);
        TextView link = manual.findViewById(R.id.lbl_no_result);
        assertTrue(texts(manual).contains("https://vendor.example/manuals"));
        // The visible text and the link's target are checked apart: the span's URL ends in a slash
        // that the text check does not need.
        assertEquals("https://vendor.example/manuals/",
                ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void feedbackIsPrefilledRefusesAnEmptyMessageAndIsSent() {
        FeedbackActivity feedback = open(toolBox(ALICE, ALICE_PASSWORD, ALICE_PIN, 3), 1, FeedbackActivity.class);
        // The four fields are filled from the signed-in profile before anything is typed. Joining
        // them with '|' makes one failed assertion show all four values at once.
        assertEquals("Alice Installer|Secure Installs Pty Ltd|0290001111|" + ALICE, String.join("|", text(feedback, R.id.txt_name),
                text(feedback, R.id.txt_company_name), text(feedback, R.id.txt_phone), text(feedback, R.id.txt_email)));

        // An empty message must stop at the field error, with no dialog shown.
        click(feedback, R.id.btn_submit);
        assertEquals(feedback.getString(R.string.required_field), error(feedback, R.id.txt_message));
        assertNull(dialog());

        type(feedback, R.id.txt_message, "The history tab is great");
        click(feedback, R.id.btn_submit);
        // Index 1 of the dialog's texts is where the sent confirmation is expected.
        assertEquals(feedback.getString(R.string.feedback_sent), dialogTexts().get(1));
        // The first stored feedback is taken as this one, so the store must hold no earlier
        // feedback when the test starts.
        Store.Feedback sent = portal.store().feedback.get(0);
        assertEquals("The history tab is great|Alice Installer|Secure Installs Pty Ltd|0290001111|" + ALICE,
                String.join("|", sent.message, sent.name, sent.companyname, sent.phone, sent.email));
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog closes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void userProfileRefusesBadPasswordsAndPinsAndSavesAChange() {
        MainActivity main = toolBox(ALICE, ALICE_PASSWORD, ALICE_PIN, 3);
        UserProfileActivity profile = profile(main);
        // Order is full name, first name, last name, office phone and mobile, as fields builds it.
        assertEquals("[Alice Installer, Alice, Installer, 0290001111, 0400111222]", fields(profile));

        // An empty first name plus a three-character password and PIN: one save must report all
        // three errors together.
        type(profile, R.id.txt_first_name, "");
        type(profile, R.id.txt_password, "abc");
        type(profile, R.id.txt_confirm_password, "abc");
        type(profile, R.id.txt_pin, "123");
        type(profile, R.id.txt_confirm_pin, "123");
        click(profile, R.id.btn_save);
        assertEquals(profile.getString(R.string.required_field), error(profile, R.id.txt_first_name));
        assertEquals(profile.getString(R.string.password_min_char_message), error(profile, R.id.txt_password));
        assertEquals(profile.getString(R.string.pin_min_char_message), error(profile, R.id.txt_pin));

        type(profile, R.id.txt_first_name, "Alicia");
        type(profile, R.id.txt_password, "newpass1");
        type(profile, R.id.txt_confirm_password, "newpass2");
        type(profile, R.id.txt_pin, "4321");
        type(profile, R.id.txt_confirm_pin, "4320");
        click(profile, R.id.btn_save);
        // Lengths are now valid but the confirmations differ, so only the two mismatch errors are
        // expected.
        assertEquals(profile.getString(R.string.passwords_not_match_message), error(profile, R.id.txt_confirm_password));
        assertEquals(profile.getString(R.string.pin_not_match_message), error(profile, R.id.txt_confirm_pin));
        // While any field error stands, no success dialog may appear.
        assertNull(dialog());

        type(profile, R.id.txt_confirm_password, "newpass1");
        type(profile, R.id.txt_confirm_pin, "4321");
        // The mobile is changed in the same save, so the reopened profile can show it.
        type(profile, R.id.txt_mobile, "0411999888");
        click(profile, R.id.btn_save);
        assertEquals(profile.getString(R.string.profile_updated_message), dialogTexts().get(1));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(profile.isFinishing());
        Store.Integrator alice = portal.store().integrators.get(0);
        // The store holds the new password and PIN. The logo stays null because no photo was sent,
        // and string concatenation prints that as "null".
        assertEquals("newpass1 4321 null", alice.password + " " + alice.pin + " " + alice.logo);

        // Reopening reads the profile back from the portal: the full name is rebuilt from the new
        // first name and the new mobile shows.
        assertEquals("[Alicia Installer, Alicia, Installer, 0290001111, 0411999888]", fields(profile(main)));
    }

    @Test
    public void photoFromTheGalleryIsSentAndServedBack() throws Exception {
        MainActivity main = toolBox(ALICE, ALICE_PASSWORD, ALICE_PIN, 3);
        UserProfileActivity profile = profile(main);
        click(profile, R.id.rbPhoto);
        click(profile, R.id.btGallery);
        // The first request is denied, so only the storage toast is expected and no picker starts.
        answerPermission(profile, PackageManager.PERMISSION_DENIED);
        assertEquals(profile.getString(R.string.storage_access_message), ShadowToast.getTextOfLatestToast());

        click(profile, R.id.btGallery);
        // The grant is set in the shadow application before the result arrives, so a permission
        // check made after the answer also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        answerPermission(profile, PackageManager.PERMISSION_GRANTED);
        // The started activity is a chooser that wraps the real pick intent in EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
        // An 800x600 solid red JPEG is returned as the picked image's file Uri.
        File picked = jpeg(new File(profile.getCacheDir(), "picked.jpg"), 800, 600, Color.RED);
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Sent as the 500 px preview shows it, as a camera photo is.
        savePhotoAndSeeItServed(main, profile, portal.store().integrators.get(0), "500x375", Color.RED);
    }

    @Test
    public void photoFromTheCameraIsSentAndServedBack() throws Exception {
        MainActivity main = toolBox(OSCAR, OSCAR_PASSWORD, OSCAR_PIN, 2);
        UserProfileActivity profile = profile(main);
        // A camera app for ACTION_IMAGE_CAPTURE.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registers an activity with an ACTION_IMAGE_CAPTURE filter so a camera intent resolves in
        // the shadow package manager; without it none exists in the test.
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(camera, capture);

        click(profile, R.id.rbPhoto);
        click(profile, R.id.btCamera);
        ShadowActivity.IntentForResult shot = shadowOf(profile).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must come from the app's FileProvider authority, not be a plain file Uri.
        assertEquals("au.com.sybedor.directwireless.dwtechtool.fileprovidersecurity", output.getAuthority());
        // The file behind that Uri (writing through FileProvider needs --add-opens java.base/java.io here).
        File file = new File(profile.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The app must create the output file before it launches the camera; the message shows the
        // path if it did not.
        assertTrue(file.toString(), file.exists());
        // Writes the photo as a camera app would, into the EXTRA_OUTPUT file. The result then
        // carries no data Intent, so the app has to read that file.
        jpeg(file, 800, 600, Color.BLUE);
        shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // A collection while the photo loads must not lose it.
        System.gc();

        // The second stored integrator is taken as this user's entry.
        savePhotoAndSeeItServed(main, profile, portal.store().integrators.get(1), "500x375", Color.BLUE);
    }

    @Test
    public void aboutShowsVersionAndBuild() {
        AboutActivity about = open(toolBox(OSCAR, OSCAR_PASSWORD, OSCAR_PIN, 2), 3, AboutActivity.class);
        // The assertion message lists every text shown, so a failure reveals what the screen held.
        assertTrue(texts(about).toString(), texts(about).contains("Version 33.2.0 Build 50"));
    }

    @Test
    public void logOutAsksFirstThenClearsEverythingAndAsksForLogin() {
        MainActivity main = toolBox(OSCAR, OSCAR_PASSWORD, OSCAR_PIN, 2);
        // Row 4 starts no screen but shows a confirmation dialog, hence the null class.
        open(main, 4, null);
        assertTrue(dialogTexts().contains(main.getString(R.string.log_out_message)));
        // Cancelling must close the dialog and leave the screen open and the preferences
        // untouched.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertFalse(main.isFinishing());
        assertFalse(AppConfig.prefs.getAll().isEmpty());

        open(main, 4, null);
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming clears every preference and starts the login screen.
        assertTrue(AppConfig.prefs.getAll().isEmpty());
        next(LoginActivity.class);
        assertTrue(main.isFinishing());

        // A fresh launch after logging out also goes to login, since the cleared preferences hold
        // no session.
        Robolectric.buildActivity(LandingActivity.class).setup();
        next(LoginActivity.class);
    }

    private static void savePhotoAndSeeItServed(MainActivity main, UserProfileActivity profile, Store.Integrator user,
                                                 String sentSize, int colour) {
        // The preview loads asynchronously, so the test waits for the coloured bitmap before
        // saving.
        waitUntil("the new photo", () -> shows(profile.findViewById(R.id.ivUser), colour));
        click(profile, R.id.btn_save_photos);
        assertEquals(profile.getString(R.string.profile_updated_message), dialogTexts().get(1));
        // Decodes the exact bytes the portal stored as the logo.
        Bitmap sent = BitmapFactory.decodeByteArray(user.logo, 0, user.logo.length);
        // The 800x600 source is sent at the 500 px preview width with its 4:3 ratio kept: 600 *
        // 500 / 800 = 375, so "500x375".
        assertEquals(sentSize, sent.getWidth() + "x" + sent.getHeight());
        // A pixel near the corner is compared with a tolerance, because JPEG encoding shifts
        // colours slightly.
        assertTrue(near(sent.getPixel(10, 10), colour));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(profile.isFinishing());

        // A reopened profile has to fetch the photo from the portal, which shows the saved bytes
        // were served back.
        UserProfileActivity reopened = profile(main);
        waitUntil("the served photo", () -> shows(reopened.findViewById(R.id.ivUser), colour));
    }

    private static MainActivity toolBox(String email, String password, String pin, int tab) {
        // After sign-in, the pager is moved to the requested tab (3 or 2 in these tests).
        MainActivity main = signIn(email, password, pin);
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(tab);
        // Running the looper lets the page switch and the tool box list settle before rows are
        // clicked.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
        RecyclerView rows = main.findViewById(R.id.rcv_toolbox);
        // A row's view holder exists only once the RecyclerView has laid that row out, so the test
        // waits for it.
        waitUntil("tool box row " + row, () -> rows.findViewHolderForAdapterPosition(row) != null);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Rows that only show a dialog pass null and get null back.
        return screen == null ? null : next(screen);
    }

    /** Laid out before the portal answers, as on a device (here it answers first; the photo needs ivUser's size). */
    private static UserProfileActivity profile(MainActivity main) {
        // Clicking row 2 records the start of the profile screen, whose intent startedIntent
        // takes. The test then builds that screen itself to control its lifecycle.
        open(main, 2, null);
        ActivityController<UserProfileActivity> screen = Robolectric.buildActivity(UserProfileActivity.class,
                startedIntent(UserProfileActivity.class)).create();
        // Measures and lays out the decor view at 320x470 after create but before start, so ivUser
        // already has a size when the profile data arrives.
        View root = screen.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        UserProfileActivity profile = screen.start().postCreate(null).resume().visible().get();
        // The profile counts as loaded once the full name is non-empty.
        waitUntil("the profile", () -> text(profile, R.id.tvFullName).length() > 0);
        return profile;
    }

    private static String fields(UserProfileActivity profile) {
        return "[" + String.join(", ", text(profile, R.id.tvFullName), text(profile, R.id.txt_first_name),
                text(profile, R.id.txt_last_name), text(profile, R.id.txt_office_telephone), text(profile, R.id.txt_mobile)) + "]";
    }

    /** Answers the system's permission screen as the person does. */
    private static void answerPermission(Activity screen, int result) {
        // Robolectric records a permission request as an activity started for a result. The test
        // reads that intent to see which permission was asked for.
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Only the first requested name is checked.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // Replies with the same extras the system's permission screen returns: the names asked and
        // one result for each.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        ShadowLooper.idleMainLooper();
    }

    private static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        // Gives null when the field has no error set.
        return error == null ? null : error.toString();
    }

    private static File jpeg(File file, int width, int height, int colour) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 keeps the colour close but not exact, which is why near() is used to
            // compare.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Whether the view shows a bitmap of that colour (not the default placeholder). */
    private static boolean shows(ImageView view, int colour) {
        // The placeholder is not a BitmapDrawable, so any other drawable counts as not yet loaded.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the centre pixel of the shown bitmap.
        return near(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), colour);
    }

    private static boolean near(int a, int b) {
        // Sums the absolute red, green and blue differences and ignores alpha. For example, pure
        // red against a decoded (250, 3, 2) gives 5 + 3 + 2 = 10, which is under 60 and counts as
        // the same colour.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }
}
