/*
 * Covers the background picker: the permission dialog, the gallery pick, the crop step and saving
 * the result, plus the preset arrows and mode rows. The gallery is played by the nested Gallery
 * provider, registered under the "media" authority, which answers every query with one row holding
 * its static path. The crop step runs the real CropImageActivity on the screen's crop intent, and
 * its result is handed back to the screen. Results are read from the keyBackground preference, the
 * saved file and AppUtil.consumeBackgroundChangeFlag, which is consumed once before each action so
 * that a later true belongs to that action.
 */
package welmevan.applocker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import stubs.server.Backend;
import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.ChooseBackground;
import welmevan.applocker.lib.AppUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J10. LEGACY graphics: NATIVE decodeFile on JDK 17 needs --add-opens java.base/java.io. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChooseBackgroundTest {

    /** The gallery, another program: answers the picked item's _data column with a file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance; the test sets it before each
         * pick. A null value yields a row with an empty _data column.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // The URI, projection and selection are ignored, so every query returns exactly one
            // row.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    private static int mode(Activity a) {
        // -1 means no background mode has been stored yet.
        return AppSettings.getIntPref(App.keyBackground, -1, a);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Backend backend;

    @Before
    public void retrofitOnMainThread() throws Exception {
        StartApp.retrofitOnMainThread();
    }

    @After
    public void stopBackend() {
        // Only the first test starts a backend, so the null check covers the other tests.
        if (backend != null) backend.stop();
    }

    @Test
    public void galleryPhotoIsCroppedSavedAndBecomesTheBackground() throws Exception {
        backend = Backend.start(8089);
        ChooseBackground screen = Robolectric.buildActivity(ChooseBackground.class).setup().get();
        // no permission yet: the dialog asks first, nothing is picked
        screen.findViewById(R.id.select_pic).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn_text).performClick();
        // The grant is applied to the shadow application, and the result callback is invoked by
        // hand with the same request code the screen used.
        assertEquals(111, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the grant arrives, the screen goes straight to the picker, with no second tap.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // A real 600x400 JPEG is written, because the crop step decodes the file at the provider's
        // path.
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = photo.getPath();
        Robolectric.buildContentProvider(Gallery.class).create("media");
        // Clearing the flag here means the later true proves that the crop and save set it.
        AppUtil.consumeBackgroundChangeFlag(screen);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));

        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper's own result code and intent are forwarded, so the screen takes the normal
        // success path.
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Draining the looper lets the save and the toast posted after the crop result run.
        idle();

        // The cropped image is saved under the files dir, and the mode becomes 1.
        File back = new File(screen.getFilesDir(), "Background/.back.jpg");
        assertTrue(back.exists());
        assertEquals(1, mode(screen));
        assertTrue(AppUtil.consumeBackgroundChangeFlag(screen));
        assertEquals("Background changed", ((android.widget.TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.msg)).getText().toString());
        // The test waits until the backend has recorded the INSTALL counter, then expects it to be
        // 0.
        ServerJobsTest.await(() -> backend.counters.containsKey(ServerJobsTest.INSTALL));
        assertEquals(0L, (long) backend.counters.get(ServerJobsTest.INSTALL));

        // with the permission held, the button opens the picker on the shared photos
        screen.findViewById(R.id.select_pic).performClick();
        pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // With the permission already held, the picker targets MediaStore's external images URI
        // directly.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // a picked item with no file path: the error toast
        Gallery.path = null;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/43")));
        assertEquals("Error", ((android.widget.TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.msg)).getText().toString());

        // reset asks, then goes back to the presets and deletes the file
        screen.findViewById(R.id.reset_default).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn_text).performClick();
        assertEquals(2, mode(screen));
        assertFalse(back.exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.left).getVisibility());
    }

    @Test
    public void presetArrowsWrapAroundOneToSix() {
        ChooseBackground screen = Robolectric.buildActivity(ChooseBackground.class).setup().get();
        // A fresh screen shows the arrows. Right steps down and left steps up, wrapping within 1
        // to 6: right from 1 gives 6, left wraps 6 to 1, and left again gives 2.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.right).getVisibility());
        AppUtil.consumeBackgroundChangeFlag(screen);
        screen.findViewById(R.id.right).performClick();
        assertEquals(6, AppSettings.getIntPref(App.keyWallpaperNumber, 0, screen));
        assertTrue(AppUtil.consumeBackgroundChangeFlag(screen));
        screen.findViewById(R.id.left).performClick();
        assertEquals(1, AppSettings.getIntPref(App.keyWallpaperNumber, 0, screen));
        screen.findViewById(R.id.left).performClick();
        assertEquals(2, AppSettings.getIntPref(App.keyWallpaperNumber, 0, screen));
    }

    @Test
    public void modesSwitchThemeAndMissingCustomFileFallsBackToPresets() {
        ActivityController<ChooseBackground> controller = Robolectric.buildActivity(ChooseBackground.class).setup();
        ChooseBackground first = controller.get();
        AppUtil.consumeBackgroundChangeFlag(first);
        // The default row stores 0 and recreates the activity for the day theme, so controller.get
        // returns a new instance without the arrows.
        first.findViewById(R.id.defualtl).performClick();
        idle();
        assertEquals(0, mode(first));
        assertTrue(AppUtil.consumeBackgroundChangeFlag(first));
        ChooseBackground day = controller.get();
        assertNotSame(first, day);          // recreated for the day theme
        assertEquals(View.GONE, day.findViewById(R.id.left).getVisibility());

        // custom chosen without a file: back to the presets
        day.findViewById(R.id.customl).performClick();
        idle();
        assertEquals(2, mode(day));
        // a stored custom mode whose file went missing also falls back on opening
        AppSettings.saveIntPref(App.keyBackground, 1, day);
        ChooseBackground reopened = Robolectric.buildActivity(ChooseBackground.class).setup().get();
        assertEquals(2, mode(reopened));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.left).getVisibility());
    }

    @Test
    public void openSettingsScreenRecreatesWhenTheThemeChanged() {
        ActivityController<AppSettings> controller = Robolectric.buildActivity(AppSettings.class).setup();
        AppSettings before = controller.get();
        // The background mode is changed while AppSettings is paused. On resume, the screen
        // notices the theme change and recreates itself, so the controller now holds a new
        // instance.
        controller.pause();
        AppSettings.saveIntPref(App.keyBackground, 0, before);
        controller.resume();
        idle();
        assertNotSame(before, controller.get());
    }
}
