/*
 * Covers the intruder-selfie feature from start to end: the toggle and camera permission in
 * IntruderSelfie, and the settings dialog that stores the attempt threshold and alarm. It also
 * covers how wrong PINs from the lock screen, the overlay and the fingerprint screen share the
 * counter "wrongPassCounter" until CapPhoto is started. The rest follows the photo file written
 * under files/AppLock, the gallery grid, and ShowIntruderImages, whose pager parses each file name
 * and deletes files. Photos are plain files whose names join a prefix, date, time and package with
 * "____" and "___", so photo() seeds the gallery by writing one-byte files with such names. The
 * app posts most of its work, so the helpers idle the main looper after every UI action before
 * anything is asserted.
 */
package welmevan.applocker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.davidmiguel.numberkeyboard.NumberKeyboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import welmevan.applocker.Activities.AppEnterPass;
import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.FingerPrintActivity;
import welmevan.applocker.Activities.IntruderSelfie;
import welmevan.applocker.Activities.LauncherMain;
import welmevan.applocker.Activities.MainActivity;
import welmevan.applocker.Activities.ShowIntruderImages;
import welmevan.applocker.Services.CapPhoto;
import welmevan.applocker.Services.EnterLockService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welmevan.applocker.passcode.Pads.type;

/** J9: intruder selfie, from enabling it to capture after wrong attempts, the gallery and the viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntruderSelfieTest {

    /**
     * dir is the folder CapPhoto writes to and the gallery and viewer list; locale is kept so
     * tests that switch to Persian or English can put it back.
     */
    private Application app;
    private File dir;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        StartApp.retrofitOnMainThread();
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "AppLock");
        // CapPhoto.running is static and would survive from a test that left a capture unfinished,
        // blocking every later capture start.
        CapPhoto.running = false;
        // Password type "0" selects the PIN pad with PIN 1234, so the 1111 typed by wrongPin() is
        // always a wrong attempt.
        AppSettings.saveStringPref(App.keyPasswordType, "0", app);
        AppSettings.saveStringPref(App.keyPincode, "1234", app);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void enablingAsksForTheCameraAndTheSettingsDialogSetsAndResets() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen opens the gallery by intent, and the gallery is then built from that
        // same intent.
        main.findViewById(R.id.gallery_app).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(IntruderSelfie.class.getName(), open.getComponent().getClassName());
        IntruderSelfie gallery = Robolectric.buildActivity(IntruderSelfie.class, open).setup().get();
        // off is shown while the feature is disabled.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.off).getVisibility());
        SwitchCompat toggle = gallery.findViewById(R.id.toggle);

        // Checking the toggle only opens a confirmation dialog; cancelling it unchecks the toggle
        // again, so nothing is stored.
        toggle.setChecked(true);
        dialogButton(R.id.cancel_btn_text);
        assertFalse(toggle.isChecked());
        toggle.setChecked(true);
        // Confirming requests CAMERA with request code 206, the code the result handler below is
        // called with.
        dialogButton(R.id.ok_btn_text);
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(206, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Robolectric does not answer permission requests, so the result is delivered by hand; a
        // denial unchecks the toggle and shows a toast.
        gallery.onRequestPermissionsResult(206, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(toggle.isChecked());
        assertEquals(app.getString(R.string.CameraPermissionDenied), toast());
        // The permission is granted on the shadow as well as reported in the result array, before
        // the granted callback runs.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        gallery.onRequestPermissionsResult(206, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.IntruderSelfieOn), toast());
        assertEquals(1, AppSettings.getIntPref(App.keyIntruderSelfie, 0, app));
        assertEquals(View.GONE, gallery.findViewById(R.id.off).getVisibility());
        // The folder is still empty, so the gallery shows nothingfound rather than a grid.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.nothingfound).getVisibility());

        gallery.findViewById(R.id.settings).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Spinner spinner = dialog.findViewById(R.id.spinner);
        // The spinner starts at "3", the threshold used while none has been stored.
        assertEquals("3", spinner.getSelectedItem());
        // Selection 6 is written as threshold 7 at once; idle() lets the spinner's selection
        // callback run.
        spinner.setSelection(6);
        idle();
        dialog.findViewById(R.id.alarm_l).performClick();
        assertEquals(7, AppSettings.getIntPref(App.keyIntruderSelfieTimes, 0, app));
        assertEquals(1, AppSettings.getIntPref(App.keyIntruderSelfieAlarm, 0, app));
        // The dialog writes each change as it happens; cancel puts back 3 and no alarm and resets
        // the spinner to match.
        dialog.findViewById(R.id.cancelbtn).performClick();
        idle();
        assertEquals(3, AppSettings.getIntPref(App.keyIntruderSelfieTimes, 0, app));
        assertEquals(0, AppSettings.getIntPref(App.keyIntruderSelfieAlarm, 0, app));
        assertEquals("3", spinner.getSelectedItem());
        dialog.findViewById(R.id.okbtn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.SettingsApplied), toast());

        ((SwitchCompat) gallery.findViewById(R.id.toggle_on)).setChecked(false);
        // The read uses 1 as its default, so a 0 proves the switch wrote the preference.
        assertEquals(0, AppSettings.getIntPref(App.keyIntruderSelfie, 1, app));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.off).getVisibility());
    }

    @Test
    public void wrongPinsTakeAPhotoThatTheGalleryOpensAndTheViewerDeletes() throws Exception {
        // Lock on, password set, selfie enabled with a threshold of 2 and the alarm on.
        MainActivity.saveLockState(app, true);
        App.lockManager.putValue(App.keyPasswordInit, "1");
        AppSettings.saveIntPref(App.keyIntruderSelfie, 1, app);
        AppSettings.saveIntPref(App.keyIntruderSelfieTimes, 2, app);
        AppSettings.saveIntPref(App.keyIntruderSelfieAlarm, 1, app);
        // cameras() registers a back and a front camera so CapPhoto has a front camera to open.
        cameras();
        // Every media source reports a 3000 ms length, so the alarm player can be prepared and
        // started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // StartApp.follow walks the activities LauncherMain starts until it reaches the lock
        // screen.
        Activity lock = StartApp.follow(Robolectric.buildActivity(LauncherMain.class).setup().get());
        assertTrue(lock instanceof AppEnterPass);

        // With threshold 2 the first wrong PIN only counts; the second starts CapPhoto and the
        // alarm.
        wrongPin(lock);
        assertNull(shadowOf(app).getNextStartedService());
        wrongPin(lock);
        Intent capture = shadowOf(app).getNextStartedService();
        assertEquals(CapPhoto.class.getName(), capture.getComponent().getClassName());
        // alarmPlayer is private, so it is read by reflection.
        MediaPlayer alarm = ReflectionHelpers.getField(lock, "alarmPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(alarm).getState());
        // The started service is run by hand: it takes the photo and stops itself, and destroy()
        // clears CapPhoto.running.
        ServiceController<CapPhoto> service = Robolectric.buildService(CapPhoto.class, capture).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(CapPhoto.running);
        String[] photos = dir.list();
        assertEquals(1, photos.length);
        // The file name is prefix, date, time and package joined by "____" and "___"; a capture
        // from the app's own lock screen names the app's own package.
        assertTrue(photos[0], photos[0].matches("intruder____\\d{4}-\\d\\d-\\d\\d___\\d\\d:\\d\\d:\\d\\d____welmevan\\.invisibleapplocker"));

        IntruderSelfie gallery = Robolectric.buildActivity(IntruderSelfie.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recylerview);
        assertEquals(1, grid.getAdapter().getItemCount());
        // Tapping the first grid cell opens the viewer for a result, with its position in the
        // "curr" extra.
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult shown = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(0, shown.intent.getIntExtra("curr", -1));
        ShowIntruderImages viewer = Robolectric.buildActivity(ShowIntruderImages.class, shown.intent).setup().get();
        // Splitting on either separator turns "intruder____D___T____pkg" into [intruder, D, T,
        // pkg], so parts[1] is the date and parts[2] the time.
        String[] parts = photos[0].split("____|___");
        // The app's own package is shown as "APP LOCK" rather than a label from the package
        // manager.
        assertEquals("APP LOCK", text(viewer, R.id.appname));
        assertEquals(parts[1], text(viewer, R.id.date));
        assertEquals(parts[2], text(viewer, R.id.time));

        // Deleting after the confirmation removes the file and, with no photo left, finishes the
        // viewer with RESULT_OK.
        viewer.findViewById(R.id.delete).performClick();
        dialogButton(R.id.ok_btn_text);
        assertEquals(0, dir.list().length);
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The result is handed to the gallery by hand; it reloads the folder and shows
        // nothingfound.
        shadowOf(gallery).receiveResult(shown.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.nothingfound).getVisibility());
    }

    @Test
    public void thresholdMapsStoredValuesAndTheCounterStaysBelowIt() throws Exception {
        MainActivity.saveLockState(app, true);
        App.lockManager.putValue(App.keyPasswordInit, "1");
        AppSettings.saveIntPref(App.keyIntruderSelfie, 1, app);
        Activity lock = Robolectric.buildActivity(AppEnterPass.class).setup().get();
        // stored value -> wrong attempts that take the photo
        int[][] cases = {{1, 1}, {4, 4}, {5, 6}, {6, 8}, {7, 10}};
        // For each stored value the counter is zeroed and wrong PINs are typed until a capture
        // starts. Up to 4 the value is used as is; above it each step adds two, so 5 takes 6
        // attempts and 7 takes 10.
        for (int[] c : cases) {
            AppSettings.saveIntPref(App.keyIntruderSelfieTimes, c[0], app);
            AppSettings.saveIntPref("wrongPassCounter", 0, app);
            int attempts = 0;
            Intent capture = null;
            // The cap of 12 ends the loop if no capture ever starts; the assert below then fails
            // with the stored value in its message.
            while (capture == null && attempts < 12) {
                wrongPin(lock);
                attempts++;
                capture = shadowOf(app).getNextStartedService();
            }
            assertEquals("stored " + c[0], c[1], attempts);
            // After a capture the counter is left one below the threshold, e.g. 9 for threshold
            // 10, so the very next wrong PIN captures again.
            assertEquals(c[1] - 1, AppSettings.getIntPref("wrongPassCounter", -1, app));
            wrongPin(lock);
            assertTrue(shadowOf(app).getNextStartedService() != null);
        }

        // a second CapPhoto is not started while one runs (no camera: it fails and stops itself)
        ServiceController<CapPhoto> running = Robolectric.buildService(CapPhoto.class).create().startCommand(0, 1);
        // Without cameras() the service fails and stops itself but is not destroyed, so
        // CapPhoto.running stays true and blocks another start.
        assertTrue(shadowOf(running.get()).isStoppedBySelf());
        wrongPin(lock);
        assertNull(shadowOf(app).getNextStartedService());
        // destroy() clears the running flag, so the next wrong PIN starts a capture again.
        running.destroy();
        wrongPin(lock);
        assertTrue(shadowOf(app).getNextStartedService() != null);

        // selfie off: nothing is counted
        AppSettings.saveIntPref(App.keyIntruderSelfie, 0, app);
        // With the feature off a wrong PIN neither starts a capture nor counts, so the counter
        // stays at 0.
        AppSettings.saveIntPref("wrongPassCounter", 0, app);
        wrongPin(lock);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, AppSettings.getIntPref("wrongPassCounter", -1, app));
    }

    @Test
    public void overlayAndFingerprintFailuresShareTheCounterAndNameTheLockedApp() throws Exception {
        // Threshold 3, fingerprint mode 2 and a counter already at 2 from an earlier session.
        AppSettings.saveIntPref(App.keyIntruderSelfie, 1, app);
        AppSettings.saveIntPref(App.keyIntruderSelfieTimes, 3, app);
        AppSettings.saveIntPref(App.keyFinger, 2, app);
        AppSettings.saveIntPref("wrongPassCounter", 2, app);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        // Showing the overlay for the app named in "pn" zeroes the counter and, with fingerprint
        // mode 2, starts FingerPrintActivity.
        Robolectric.buildService(EnterLockService.class, new Intent().putExtra("pn", "com.example.chat")).create().startCommand(0, 1);
        assertEquals(0, AppSettings.getIntPref("wrongPassCounter", -1, app));
        Intent fingerScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerPrintActivity.class.getName(), fingerScreen.getComponent().getClassName());
        Robolectric.buildActivity(FingerPrintActivity.class, fingerScreen).setup();

        // Two fingerprint failures raise the counter to 2, one short of threshold 3, so nothing is
        // captured.
        finger.authenticationFails();
        finger.authenticationFails();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, AppSettings.getIntPref("wrongPassCounter", -1, app));
        View overlay = EnterLockService.lockView;
        // switchtv turns the overlay to its PIN pad; one wrong PIN there is the third failure and
        // starts CapPhoto with the locked app in "package".
        overlay.findViewById(R.id.switchtv).performClick();
        wrongPin((NumberKeyboard) overlay.findViewById(R.id.pinpad));
        Intent capture = shadowOf(app).getNextStartedService();
        assertEquals(CapPhoto.class.getName(), capture.getComponent().getClassName());
        assertEquals("com.example.chat", capture.getStringExtra("package"));
        // The counter again stays one below the threshold, so one more fingerprint failure
        // captures again for the same app.
        finger.authenticationFails();
        idle();
        assertEquals("com.example.chat", shadowOf(app).getNextStartedService().getStringExtra("package"));
    }

    @Test
    public void viewerParsesNamesAndShowsUnknownForOthers() throws Exception {
        // An installed package with the label "Chat", so its photo shows a real app name and icon.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        photo("intruder____2026-03-20___12:30:15____com.example.chat");
        photo("intruder____2026-03-21___08:00:00____not.installed");
        // One name has only a date part and one has no separators, to exercise the fallback to
        // Unknown.
        photo("intruder____2026-03-22");
        photo("broken.jpg");
        // Under a Persian locale the viewer converts the date to the Jalali calendar with a
        // Persian month name.
        Locale.setDefault(new Locale("fa"));
        ShowIntruderImages viewer = viewer(1);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // newest first: 03-22 (no parts), 03-21, 03-20, broken.jpg
        assertEquals("COM.ANDROID.SYSTEM|1 فروردین 1405|08:00:00", info(viewer));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.appic).getVisibility());
        // A name without date and time gives Unknown in all three fields and hides the icon.
        pager.setCurrentItem(0, false);
        assertEquals("Unknown|Unknown|Unknown", info(viewer));
        assertEquals(View.GONE, viewer.findViewById(R.id.appic).getVisibility());
        // Under English the date is shown as written in the name and the app label is upper-cased.
        Locale.setDefault(Locale.ENGLISH);
        pager.setCurrentItem(2, false);
        assertEquals("CHAT|2026-03-20|12:30:15", info(viewer));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.appic).getVisibility());
        pager.setCurrentItem(3, false);
        assertEquals("Unknown|Unknown|Unknown", info(viewer));

        // a tap on the photo hides both bars, a second shows them
        page(pager).performClick();
        // The first tap on the shown page hides both bars.
        assertEquals(View.GONE, viewer.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.actionbar).getVisibility());
        page(pager).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.toolbar).getVisibility());
        viewer.findViewById(R.id.back).performClick();
        // Leaving with back deletes nothing and gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
    }

    @Test
    public void deleteKeepsThePagerOnAValidPageAndDeleteAllEmptiesTheGallery() throws Exception {
        // Four photos at hours 1 to 4; newest first gives pages 04, 03, 02, 01, and viewer(1)
        // opens on 03:00.
        for (int i = 1; i <= 4; i++) photo("intruder____2026-01-0" + i + "___0" + i + ":00:00____a.b");
        ShowIntruderImages viewer = viewer(1);
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Pages become 04, 02, 01; the index stays 1, which now shows 02:00.
        deletePhoto(viewer);   // the middle one: the next older takes its page
        assertEquals(1, pager.getCurrentItem());
        assertEquals("02:00:00", text(viewer, R.id.time));
        pager.setCurrentItem(2, false);
        // Page 2 (01:00) is the last one; after it goes only 04 and 02 remain, so the index falls
        // back to 1.
        deletePhoto(viewer);   // the last page: the one before it
        assertEquals(1, pager.getCurrentItem());
        assertEquals("02:00:00", text(viewer, R.id.time));
        // Only 04:00 is left, at page 0.
        deletePhoto(viewer);   // one left: page 0, its info, taps still toggle the bars
        assertEquals(0, pager.getCurrentItem());
        assertEquals("04:00:00", text(viewer, R.id.time));
        page(pager).performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.toolbar).getVisibility());
        page(pager).performClick();
        // The file is removed behind the viewer's back, so its own delete fails.
        new File(dir, "intruder____2026-01-04___04:00:00____a.b").delete();
        deletePhoto(viewer);   // the file is already gone: an error, nothing changes
        assertEquals(app.getString(R.string.ErrorDeletingFile), toast());
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(viewer.isFinishing());
        // The file is written again so the last delete succeeds and finishes the viewer with
        // RESULT_OK.
        photo("intruder____2026-01-04___04:00:00____a.b");
        deletePhoto(viewer);
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        photo("intruder____2026-01-05___05:00:00____a.b");
        photo("intruder____2026-01-06___06:00:00____a.b");
        // The feature must be on for the gallery to show its grid instead of off.
        AppSettings.saveIntPref(App.keyIntruderSelfie, 1, app);
        IntruderSelfie gallery = Robolectric.buildActivity(IntruderSelfie.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recylerview);
        assertEquals(2, grid.getAdapter().getItemCount());
        gallery.findViewById(R.id.deleteall).performClick();
        dialogButton(R.id.ok_btn_text);
        // Delete-all finishes only after a delay, so the clock is moved 1300 ms before the folder
        // and views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(0, dir.list().length);
        assertEquals(app.getString(R.string.AllPhotosDeleted), toast());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.nothingfound).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.deleteall).getVisibility());
        // a photo taken later shows after refresh
        photo("intruder____2026-01-07___07:00:00____a.b");
        gallery.findViewById(R.id.refresh).performClick();
        // The refresh is delayed too; 300 ms lets the grid reload the new file and show again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.nothingfound).getVisibility());
    }

    /**
     * Registers camera 0 as back-facing and camera 1 as front-facing.
     */
    private void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * The content is a single byte and no image; listing, sorting and name parsing depend only on
     * the file name.
     */
    private void photo(String name) throws Exception {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[]{1});
        }
    }

    /**
     * The "curr" extra is the page to open on; idle() lets the pager and the info bar settle
     * before anything is read.
     */
    private ShowIntruderImages viewer(int curr) {
        ShowIntruderImages viewer = Robolectric.buildActivity(ShowIntruderImages.class,
                new Intent(app, ShowIntruderImages.class).putExtra("curr", curr)).setup().get();
        idle();
        return viewer;
    }

    /**
     * Clicks delete, confirms in the dialog, then lets the posted deletion and page change run.
     */
    private void deletePhoto(Activity viewer) {
        viewer.findViewById(R.id.delete).performClick();
        dialogButton(R.id.ok_btn_text);
        idle();
    }

    /** The page the pager shows. */
    private static View page(ViewPager pager) {
        idle();
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        throw new AssertionError("no page shown");
    }

    private static void wrongPin(Activity lock) {
        wrongPin((NumberKeyboard) lock.findViewById(R.id.pinpad));
    }

    /**
     * 1111 never matches the stored 1234, so every call is one wrong attempt; idle() runs the
     * pad's posted check.
     */
    private static void wrongPin(NumberKeyboard pinpad) {
        type(pinpad, "1111");
        idle();
    }

    private static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static String info(Activity viewer) {
        idle();
        return text(viewer, R.id.appname) + "|" + text(viewer, R.id.date) + "|" + text(viewer, R.id.time);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The app's toasts use a custom view, so the text is read from its msg view.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
    }

    /**
     * Runs only tasks already due; anything posted with a delay needs idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
