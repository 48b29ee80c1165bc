/*
 * Drives the Huawee screen and UserHelpActivity through their buttons and timers under
 * Robolectric. The checks cover the App.keyHuw preference they write, the intents they start, and
 * which layout text appears. Each test builds an activity with setup(), clicks views by id and
 * reads the next started intent from the activity shadow. The layout depends on SDK_INT, which one
 * test lowers by reflection and @After resets, and on which HW system-manager activity the package
 * manager resolves. The help screen's steps depend on the manufacturer string set through
 * ShadowBuild.
 */
package welmevan.applocker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import welmevan.applocker.Activities.AppEnterPass;
import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.Huawee;
import welmevan.applocker.Activities.MainActivity;
import welmevan.applocker.Activities.UserHelpActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static welmevan.applocker.passcode.Pads.type;

/** J14: the Huawei protected-apps screen and the accessibility help. */
@RunWith(RobolectricTestRunner.class)
public class HelperScreensTest {

    /**
     * The two components are only resolvable after install() registers them; the SDK 27 test
     * installs them one at a time to steer which layout Huawee picks.
     */
    private static final String HW = "com.huawei.systemmanager";
    private static final ComponentName STARTUP = new ComponentName(HW, HW + ".appcontrol.activity.StartupAppControlActivity");
    private static final ComponentName PROTECT = new ComponentName(HW, HW + ".optimize.process.ProtectActivity");

    /**
     * Runs before any activity is built, so every screen in these tests starts from the state
     * StartApp.retrofitOnMainThread sets up.
     */
    @Before
    public void retrofitOnMainThread() throws Exception {
        StartApp.retrofitOnMainThread();
    }

    /**
     * One test lowers SDK_INT to 27; putting 35 back keeps the SDK 28+ layout check and the
     * help-step order in the other tests valid.
     */
    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /**
     * addActivityIfNotPresent makes the shadow package manager resolve the component; until it is
     * called, neither HW screen resolves.
     */
    private static void install(ComponentName screen) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(screen);
    }

    /**
     * Gathers the text of every view under the decor view into one string, so a check only needs
     * contains() and not the id of the view holding the text.
     */
    private static String texts(Activity a) {
        return StartApp.texts(a.getWindow().getDecorView(), new StringBuilder());
    }

    /**
     * Each call takes one intent off the shadow's started-activity queue, so the result is the
     * intent this click started; it is null if the click started none.
     */
    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * -1 is the default, so -1 means no choice was stored; the tests expect 1 after done (or when
     * no screen resolves) and 0 after not now.
     */
    private static int keyHuw() {
        return AppSettings.getIntPref(App.keyHuw, -1, RuntimeEnvironment.getApplication());
    }

    @Test
    public void huaweiDoneAndNotNowStoreTheChoiceAndReturnToMain() {
        Huawee screen = Robolectric.buildActivity(Huawee.class).setup().get();
        assertTrue(texts(screen).contains("App launch"));                    // SDK 28+: api_9 layout
        // On SDK 28+ the settings button opens the general settings action rather than a HW
        // component.
        assertEquals(Settings.ACTION_SETTINGS, tap(screen, R.id.hw_settings).getAction());
        assertEquals(MainActivity.class.getName(), tap(screen, R.id.hw_done).getComponent().getClassName());
        assertEquals(1, keyHuw());
        assertTrue(screen.isFinishing());

        // A fresh screen, because the first one is already finishing; not now also returns to
        // MainActivity but stores 0.
        screen = Robolectric.buildActivity(Huawee.class).setup().get();
        assertEquals(MainActivity.class.getName(), tap(screen, R.id.hw_notnow).getComponent().getClassName());
        assertEquals(0, keyHuw());
    }

    @Test
    public void huaweiBeforeSdk28ChoosesItsLayoutByTheScreenThatResolves() {
        // Restored to 35 by restoreSdk().
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        Huawee none = Robolectric.buildActivity(Huawee.class).setup().get();     // neither: done at once
        assertEquals(1, keyHuw());
        assertTrue(none.isFinishing());

        // Only the protect-apps screen resolves, so its layout is shown and the settings button
        // targets that component.
        install(PROTECT);
        Huawee protect = Robolectric.buildActivity(Huawee.class).setup().get();
        assertTrue(texts(protect).contains("Protected apps"));
        assertEquals(PROTECT, tap(protect, R.id.hw_settings).getComponent());

        // install() is not undone, so this third build sees both components and picks the startup
        // one.
        install(STARTUP);                                                        // the startup screen wins
        Huawee startup = Robolectric.buildActivity(Huawee.class).setup().get();
        assertTrue(texts(startup).contains("startup manager"));
        assertEquals(STARTUP, tap(startup, R.id.hw_settings).getComponent());
    }

    @Test
    public void unlockingOnAHuaweiGoesToHuaweeWhileKeyHuwIs0() {
        // Only the manufacturer string differs from a normal unlock; it is what sends the correct
        // PIN to Huawee rather than MainActivity.
        ShadowBuild.setManufacturer("HUAWEI");
        AppEnterPass lock = unlockWithPin();
        assertEquals(Huawee.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens AppEnterPass with PIN 1234 set, then enters the PIN. */
    private static AppEnterPass unlockWithPin() {
        // Turns the lock on, marks a password as set and stores PIN 1234, so typing 1234 on the
        // pad is a correct unlock.
        MainActivity.saveLockState(RuntimeEnvironment.getApplication(), true);
        App.lockManager.putValue(App.keyPasswordInit, "1");
        AppSettings.saveStringPref(App.keyPincode, "1234", RuntimeEnvironment.getApplication());
        AppEnterPass lock = Robolectric.buildActivity(AppEnterPass.class).setup().get();
        type(lock.findViewById(R.id.pinpad), "1234");
        // The pad's check is posted to the main looper; without idle() the next started activity
        // would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return lock;
    }

    @Test
    public void helpStepsCycleEvery1500msAndGotItOpensAccessibility() {
        // The manufacturer selects both the text of sam_mi and the sequence of help steps.
        ShadowBuild.setManufacturer("samsung");                                  // SDK 35: step one is used
        UserHelpActivity help = Robolectric.buildActivity(UserHelpActivity.class).setup().get();
        assertEquals(help.getString(R.string.InstalledServices), ((TextView) help.findViewById(R.id.sam_mi)).getText().toString());
        StringBuilder steps = new StringBuilder();
        // Samples which step is visible, then advances the clock 1500 ms, four times; on this
        // device the cycle runs 2, 3, 1, 2, so all three steps come round.
        for (int tick = 0; tick < 4; tick++) {
            for (int id : new int[]{R.id.step1, R.id.step2, R.id.step3})
                if (help.findViewById(id).getVisibility() == View.VISIBLE) steps.append(id == R.id.step1 ? 1 : id == R.id.step2 ? 2 : 3);
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        }
        assertEquals("2312", steps.toString());   // the timer's first tick comes at once
        // gotit opens the accessibility settings and finishes the help screen.
        Intent settings = tap(help, R.id.gotit);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        assertTrue(help.isFinishing());

        ShadowBuild.setManufacturer("google");                                   // others: 2, 3, 2
        help = Robolectric.buildActivity(UserHelpActivity.class).setup().get();
        // On other manufacturers step one stays gone and the cycle only moves between steps two
        // and three.
        assertEquals(View.GONE, help.findViewById(R.id.step1).getVisibility());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, help.findViewById(R.id.step2).getVisibility());
    }
}
