/*
 * Drives the lock-app picker screen under Robolectric. Fake apps are installed, and some are
 * locked beforehand, through the LockOverlayTest helpers. The activity is then built and polled
 * until its background load sets an adapter. The helpers rows, labels, row and lockMark all read
 * through the list field that open assigns, so open must run before any of them. Search text goes
 * into the EditText, and the main looper is advanced with idle to step past the screen's typing
 * delay before the filtered rows are read.
 */
package welmevan.applocker;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import welmevan.applocker.Activities.InstalledAppsList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static welmevan.applocker.LockOverlayTest.idle;
import static welmevan.applocker.LockOverlayTest.install;
import static welmevan.applocker.LockOverlayTest.lockApps;

/** J5: choosing the apps to lock (InstalledAppsList). */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    /**
     * The same application instance is handed to the static install and lockApps helpers, and the
     * locked set is read back from its shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private InstalledAppsList list;

    @Before
    public void retrofitOnMainThread() throws Exception {
        StartApp.retrofitOnMainThread();
    }

    private RecyclerView rows() {
        return list.findViewById(R.id.recylerview);
    }

    /** Starts the screen and waits for its background load of the installed apps. */
    private void open() throws Exception {
        // setup runs create, start and resume, but the app list loads in the background, so the
        // adapter can still be null when this returns.
        list = Robolectric.buildActivity(InstalledAppsList.class).setup().get();
        // The wait is bounded at 500 rounds of a 20 ms sleep plus idle(0), which is about 10 s. If
        // no adapter appears, the loop ends quietly and the later assertions fail instead.
        for (int i = 0; i < 500 && rows().getAdapter() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        // A hidden list yields an empty result instead of reading stale children. The check right
        // after typing relies on this: the list is not shown while the search delay is still
        // pending.
        if (rows().getVisibility() != View.VISIBLE) return labels;
        // Only attached child views are read, not every adapter item; with the few apps installed
        // here, all rows are attached.
        for (int i = 0; i < rows().getChildCount(); i++)
            labels.add(((TextView) rows().getChildAt(i).findViewById(R.id.app_label)).getText().toString());
        return labels;
    }

    private View row(String label) {
        for (int i = 0; i < rows().getChildCount(); i++)
            if (((TextView) rows().getChildAt(i).findViewById(R.id.app_label)).getText().toString().equals(label))
                return rows().getChildAt(i);
        // The error carries the missing label, so a failed lookup names the row it wanted.
        throw new AssertionError(label + " not listed");
    }

    private int lockMark(String label) {
        // getCreatedFromResId returns the resource the row's drawable was loaded from, which is
        // compared with R.mipmap.lock or R.mipmap.not_lock.
        return shadowOf(((ImageView) row(label).findViewById(R.id.lock_status)).getDrawable()).getCreatedFromResId();
    }

    private void search(String text, boolean wait) {
        ((EditText) list.findViewById(R.id.search)).setText(text);
        // With wait true, time moves 1200 ms, past the screen's 1.1 s filter delay. With wait
        // false, only due tasks run, so the caller can step the clock itself.
        idle(wait ? 1200 : 0);
    }

    @Test
    public void listsLaunchableAppsLockedFirstAndATapLocksOrUnlocks() throws Exception {
        // Five apps are installed. The expected list further down leaves out both the
        // com.android.settings entry and the entry installed with false.
        install(app, "com.android.settings", "Settings", true);
        install(app, "com.example.service", "Service", false);
        install(app, "com.whatsapp", "WhatsApp", true);
        install(app, "org.telegram.messenger", "Telegram", true);
        install(app, "com.android.chrome", "Chrome", true);
        // One package is locked before the screen opens, so the first row shows the locked-first
        // ordering.
        lockApps(app, "com.android.chrome");
        open();
        assertEquals("Chrome", labels().get(0));
        assertEquals(new HashSet<>(Arrays.asList("Chrome", "WhatsApp", "Telegram")), new HashSet<>(labels()));
        assertEquals(R.mipmap.lock, lockMark("Chrome"));
        assertEquals(R.mipmap.not_lock, lockMark("Telegram"));

        // The Set instance held under key "package" is kept, so the test can check that it is
        // never modified in place after a tap.
        Set<String> held = app.getSharedPreferences("package", 0).getStringSet("package", null);
        row("Telegram").performClick();
        assertEquals("Telegram " + app.getString(R.string.Locked), ShadowToast.getTextOfLatestToast());
        // the tap saves a new set; the one the preferences hold is never changed in place
        assertEquals(new HashSet<>(Arrays.asList("com.android.chrome")), held);
        assertEquals(R.mipmap.lock, lockMark("Telegram"));
        // getLockedPackages reads back the persisted set, which now holds both locked packages.
        assertEquals(new HashSet<>(Arrays.asList("com.android.chrome", "org.telegram.messenger")), InstalledAppsList.getLockedPackages(app));
        row("Chrome").performClick();
        assertEquals("Chrome " + app.getString(R.string.Unlocked), ShadowToast.getTextOfLatestToast());
        assertEquals(new HashSet<>(Arrays.asList("org.telegram.messenger")), InstalledAppsList.getLockedPackages(app));

        // search filters 1.1 s after typing stops
        search("TE", false);
        // Timing trace: typing plus 1000 ms is still short of 1.1 s, so the list stays hidden; 100
        // ms more reaches 1100 ms, and only then is the filtered row shown.
        idle(1000);
        assertTrue(labels().isEmpty());
        idle(100);
        assertEquals(Arrays.asList("Telegram"), labels());
        // among the results too the locked app comes first, whichever it is
        search("t", true);
        assertEquals(Arrays.asList("Telegram", "WhatsApp"), labels());
        // Tapping each row flips its state: the locked one unlocks and the other locks, so the
        // next search of the same letter lists them in swapped order.
        row("Telegram").performClick();
        row("WhatsApp").performClick();
        search("T", true);
        assertEquals(Arrays.asList("WhatsApp", "Telegram"), labels());
        // A query that matches nothing shows the nothingfound view.
        search("zzz", true);
        assertEquals(View.VISIBLE, list.findViewById(R.id.nothingfound).getVisibility());
        // The close button clears the search. After the delay, the full list returns with the
        // locked row first, and the close button is hidden again.
        list.findViewById(R.id.close).performClick();
        idle(1100);
        assertEquals("WhatsApp", labels().get(0));
        assertEquals(View.GONE, list.findViewById(R.id.close).getVisibility());
        // back clears a search first, then leaves
        search("wh", true);
        // The first back press only clears the active search and keeps the activity, restoring all
        // three rows. The second press finishes it.
        list.onBackPressed();
        idle(1100);
        assertFalse(list.isFinishing());
        assertEquals(3, labels().size());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }
}
