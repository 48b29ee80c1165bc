/*
 * Drives MainActivity under Robolectric through turning the lock on and off, and checks the
 * outgoing-call dial code. Each step builds a fresh activity with start, reads service starts and
 * stops from the application shadow through nextService, and advances the main looper with
 * LockOverlayTest.idle so the activity's delayed polls run. Permissions are faked by writing the
 * secure accessibility setting and ShadowSettings' overlay flag. The intents the activity
 * relaunches itself with are fed back into start to continue the flow. setUp must call
 * retrofitOnMainThread before any activity and resets the static MainActivity.sessionFlag to
 * App.statusOn for every test.
 */
package welmevan.applocker;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import welmevan.applocker.Activities.Huawee;
import welmevan.applocker.Activities.MainActivity;
import welmevan.applocker.Activities.UserHelpActivity;
import welmevan.applocker.Services.TopAppServiceBatteryLove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static welmevan.applocker.LockOverlayTest.idle;

/** J4 (lock on and off with its permission gates, MainActivity) and J13 (the dial code). */
@RunWith(RobolectricTestRunner.class)
public class LockSwitchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Full class name of the watcher service. The accessibility entry is written as package name,
     * a slash, then this name, and the service assertions compare against it.
     */
    private static final String WATCHER = TopAppServiceBatteryLove.class.getName();

    @Before
    public void setUp() throws Exception {
        StartApp.retrofitOnMainThread();
        MainActivity.sessionFlag = App.statusOn;
    }

    /**
     * Replaces the whole enabled-services value with this single entry, so MainActivity's check
     * sees the watcher as enabled.
     */
    private void enableAccessibility() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + WATCHER);
    }

    /**
     * Creates, starts and resumes a new MainActivity. A null intent gives the plain launch, and
     * the from_accessibility or from_overlay extras resume the gate flow.
     */
    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Pops one entry from the started (true) or stopped (false) service queue and returns its
     * class name, or null when that queue is empty. Each call consumes an entry, so repeated calls
     * walk the queue.
     */
    private String nextService(boolean started) {
        Intent next = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The tutorial counts as shown only when a TapTargetView is an immediate child of the decor
     * view; deeper views are not scanned.
     */
    private static boolean hasTutorial(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof TapTargetView) return true;
        return false;
    }

    @Test
    public void turningOnPassesTheGatesInOrderThenTheTutorialAndTheWatcherStart() {
        // The saved passcode marker makes the logo click lead to the permission gates instead of
        // the passcode dialog checked in the next test.
        App.lockManager.putValue(App.keyPasswordInit, "1");
        MainActivity main = start(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nonactivepanel).getVisibility());
        // Clears the services started while the activity came up, so the null check after the last
        // gate sees only what the final enable starts.
        shadowOf(app).clearStartedServices();

        // gate 1: the accessibility service; settings and the help screen open, then it is polled
        main.findViewById(R.id.livelogo).performClick();
        // After OK and 500 ms of looper time, two activities have started: the help screen first,
        // then the accessibility settings. The next two asserts pop them in that order.
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        idle(500);
        assertEquals(UserHelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Once the setting is on, a poll within 600 ms relaunches MainActivity with
        // from_accessibility=yes. That intent becomes the next step's input.
        enableAccessibility();
        idle(600);
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals("yes", back.getStringExtra("from_accessibility"));

        // gate 2: the overlay permission, polled the same way
        main = start(back);
        // Returning from the first gate does not turn the lock on yet; a dialog for the overlay
        // gate is shown instead.
        assertFalse(MainActivity.isLockEnabled(app));
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        idle(600);
        back = shadowOf(main).getNextStartedActivity();
        assertEquals("yes", back.getStringExtra("from_overlay"));

        // all gates passed: the first enable shows the tutorial and turns the lock on
        main = start(back);
        // Right after the last return nothing has started the watcher. It starts only with the
        // delayed step that also adds the tutorial.
        assertNull(nextService(true));
        idle(500);
        assertTrue(hasTutorial(main));
        assertEquals(WATCHER, nextService(true));
        assertTrue(MainActivity.isLockEnabled(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.activepanel).getVisibility());
        assertEquals(app.getString(R.string.ON), ((android.widget.TextView) main.findViewById(R.id.state)).getText().toString());

        // the on/off layout toggles; the active button only turns on
        while (nextService(false) != null) ;
        main.findViewById(R.id.onofflayout).performClick();
        assertFalse(MainActivity.isLockEnabled(app));
        assertEquals(WATCHER, nextService(false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nonactivepanel).getVisibility());
        // touchtoactive_fancy turns the lock on and starts the watcher. A second tap leaves it on
        // and stops nothing.
        main.findViewById(R.id.touchtoactive_fancy).performClick();
        assertTrue(MainActivity.isLockEnabled(app));
        assertEquals(WATCHER, nextService(true));
        main.findViewById(R.id.touchtoactive_fancy).performClick();
        assertTrue(MainActivity.isLockEnabled(app));
        assertNull(nextService(false));
    }

    @Test
    public void noPasscodeAsksForOneStaleOnIsTurnedOffAndHuaweiGetsItsScreen() {
        // Without the passcode marker, the logo click opens a dialog with a pin field and leaves
        // the lock off.
        MainActivity main = start(null);
        main.findViewById(R.id.livelogo).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pin));
        assertFalse(MainActivity.isLockEnabled(app));

        App.lockManager.putValue(App.keyPasswordInit, "1");
        // A saved on state is reset to off at start while the accessibility gate is still unmet,
        // and the inactive panel shows.
        MainActivity.saveLockState(app, true);
        main = start(null);
        assertFalse(MainActivity.isLockEnabled(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nonactivepanel).getVisibility());

        // on Huawei the admin gate is skipped for the "googleplay" store, and the help screen follows
        ShadowBuild.setManufacturer("HUAWEI");
        // With both permissions granted, a return from the overlay gate turns the lock on, starts
        // the Huawee screen and finishes MainActivity.
        enableAccessibility();
        ShadowSettings.setCanDrawOverlays(true);
        main = start(new Intent(app, MainActivity.class).putExtra("from_overlay", "yes"));
        idle(500);
        assertTrue(MainActivity.isLockEnabled(app));
        assertEquals(Huawee.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Sends the outgoing-call broadcast in order, with the number as the initial result data. The
     * extra receiver runs after all others and reads the final result data. A receiver that
     * cancels the call clears that data, so the method returns null for the dial code and the
     * number otherwise.
     */
    private String dial(String number) {
        final String[] result = new String[1];
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        // Runs the queued delivery on the main looper; without it result[0] would still be null.
        idle(0);
        return result[0];
    }

    @Test
    public void dialCodeCancelsTheCallAndOpensTheApp() {
        // An ordinary number passes through unchanged and opens nothing. The dial code yields null
        // and starts MainActivity with FLAG_ACTIVITY_NEW_TASK, which Android needs when starting
        // an activity from a non-activity context.
        assertEquals("0912345678", dial("0912345678"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(dial("*0000*"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
