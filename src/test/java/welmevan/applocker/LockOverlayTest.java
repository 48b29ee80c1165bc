/*
 * Feeds synthetic window-state events to the accessibility service TopAppServiceBatteryLove, then
 * runs EnterLockService from the intent it starts. The overlay under test is the window that
 * service adds to the shadow window manager. Typical flow: connect() binds the watcher, open()
 * sends events and returns the service start, showLock() runs the service and returns the overlay,
 * and pin(), click() and started() move the clock so posted checks and teardown run. The tests
 * cover PIN and pattern unlocks, the white list, the overlay menu, lock mode 1, reuse and rebuild
 * of the overlay view, fingerprint over the overlay, and the fake cover's gestures. install,
 * lockApps and idle are package-level so other tests can reuse them.
 */
package welmevan.applocker;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceClient;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Binder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import ir.huri.jcal.JalaliCalendar;
import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.FingerPrintActivity;
import welmevan.applocker.Activities.InstalledAppsList;
import welmevan.applocker.Services.CapPhoto;
import welmevan.applocker.Services.EnterLockService;
import welmevan.applocker.Services.TopAppServiceBatteryLove;
import welmevan.applocker.lib.AppUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static welmevan.applocker.passcode.Pads.draw;
import static welmevan.applocker.passcode.Pads.type;

/** J6 (overlay lock), J7 (fingerprint over it) and J8 (fake cover), from the accessibility events on. */
@RunWith(RobolectricTestRunner.class)
public class LockOverlayTest {
    /**
     * A launcher and two apps that setUp() locks.
     */
    static final String HOME = "com.android.launcher3", WA = "com.whatsapp", TG = "org.telegram.messenger";
    private final Application app = RuntimeEnvironment.getApplication();
    private TopAppServiceBatteryLove watcher;
    private EnterLockService lock;

    @Before
    public void setUp() throws Exception {
        StartApp.retrofitOnMainThread();
        // the app's statics outlive a test in the same sandbox
        TopAppServiceBatteryLove.lastPackage = "z";
        TopAppServiceBatteryLove.lastAppState = App.statusOff;
        TopAppServiceBatteryLove.passScreenRunning = false;
        EnterLockService.passServiceActive = false;
        AppSettings.saveStringPref(App.keyPincode, "1234", app);
        // All three are launchable; the locked list then holds the two apps.
        install(app, HOME, "Launcher", true);
        install(app, WA, "WhatsApp", true);
        install(app, TG, "Telegram", true);
        lockApps(app, WA, TG);
    }

    /**
     * Registers a package with a label and a Main activity; only when launchable does Main get the
     * MAIN/LAUNCHER filter, so launcher-like packages can be installed without one.
     */
    static void install(Application app, String pkg, String label, boolean launchable) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        if (launchable) shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Replaces the whole locked set kept under "package" in the "package" preferences; commit()
     * writes it at once, before any event is sent.
     */
    static void lockApps(Context context, String... packages) {
        context.getSharedPreferences("package", 0).edit().putStringSet("package", new HashSet<>(Arrays.asList(packages))).commit();
    }

    /** Binds the accessibility service the way the system does, which calls onServiceConnected. */
    private void connect() throws Exception {
        // onBind returns the service's client binder, and init on it is what the system calls when
        // binding; it leads to onServiceConnected, which idle(0) then lets run.
        watcher = Robolectric.buildService(TopAppServiceBatteryLove.class).create().get();
        final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        IAccessibilityServiceClient.Stub.asInterface(watcher.onBind(new Intent(TopAppServiceBatteryLove.SERVICE_INTERFACE)))
                .init(new IAccessibilityServiceConnection.Default() {
                    @Override
                    public AccessibilityServiceInfo getServiceInfo() {
                        return info;
                    }
                }, 7, new Binder());
        idle(0);
    }

    /** Window-state events of these packages; returns the lock service start, if any. */
    private Intent open(String... packages) {
        // Each package gets a window-state event with class pkg.Main; the watcher compares it with
        // the previous package, so open(HOME, WA) means WA was entered from the launcher.
        for (String pkg : packages) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setPackageName(pkg);
            event.setClassName(pkg + ".Main");
            watcher.onAccessibilityEvent(event);
        }
        // Takes one entry off the started-service queue, so a later call only sees services
        // started after this one.
        return shadowOf(app).getNextStartedService();
    }

    /**
     * The overlay is the last view added to the window manager after the service's start command
     * runs.
     */
    private View showLock(Intent start) {
        lock = Robolectric.buildService(EnterLockService.class, start).create().startCommand(0, 1).get();
        idle(0);
        return windows().get(windows().size() - 1);
    }

    /**
     * Also proves the service start names the locked package in "pn".
     */
    private View lockApp(String pkg) {
        Intent start = open(HOME, pkg);
        assertEquals(pkg, start.getStringExtra("pn"));
        return showLock(start);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Moves the main-looper clock by ms, so tasks posted with a delay up to ms run too.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Types the digits on the overlay's keyboard and lets its posted checks run. */
    private static void pin(View overlay, String digits) {
        type(overlay.findViewById(R.id.pinpad), digits);
        idle(300);
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    /** Lets the posted teardown run; returns the activity started, if any. */
    private String started() {
        // 500 ms covers the overlay's posted teardown. The result is "HOME" for a home-category
        // intent, else the simple class name and the "from" extra, e.g. "AppEnterPass service_2".
        idle(500);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.hasCategory(Intent.CATEGORY_HOME) ? "HOME"
                : next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + next.getStringExtra("from");
    }

    private String click(View overlay, int id) {
        overlay.findViewById(id).performClick();
        return started();
    }

    @Test
    public void lockedAppAfterLauncherGetsOverlayAndRightPinUnlocksIt() throws Exception {
        // Threshold 5, so the one wrong PIN below only raises the counter and takes no photo.
        AppSettings.saveIntPref(App.keyIntruderSelfie, 1, app);
        AppSettings.saveIntPref(App.keyIntruderSelfieTimes, 5, app);
        connect();
        View overlay = lockApp(WA);
        assertEquals("WHATSAPP", text(overlay, R.id.appname));
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, hence the +1 in the expected day / month / year.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + " / " + (today.get(Calendar.MONTH) + 1) + " / " + today.get(Calendar.YEAR), text(overlay, R.id.date));
        assertNotNull(((ImageView) overlay.findViewById(R.id.appicon)).getDrawable());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.pinpad).getVisibility());
        // no ad to show: the banner place stays empty and the lock works
        assertEquals(0, ((ViewGroup) overlay.findViewById(R.id.adcontainer)).getChildCount());

        // A wrong PIN counts and leaves the overlay; the right one removes it, stops the service,
        // white-lists the app and clears passScreenRunning.
        pin(overlay, "9999");
        assertEquals(1, AppSettings.getIntPref("wrongPassCounter", 0, app));
        assertTrue(windows().contains(overlay));
        pin(overlay, "1234");
        assertFalse(windows().contains(overlay));
        assertTrue(shadowOf(lock).isStoppedBySelf());
        assertTrue(InstalledAppsList.getWhiteList(app).contains(WA));
        assertFalse(TopAppServiceBatteryLove.passScreenRunning);
        // lock mode 0: the white list does not exempt, the next visit from home locks again
        assertNotNull(open(HOME, WA));
    }

    @Test
    public void lightOverlayUnlocksWithThePattern() throws Exception {
        // Background 0 gives the light overlay with appicon2; password type "1" selects the
        // pattern pad, with the cells 0, 4 and 8 stored.
        AppSettings.saveIntPref(App.keyBackground, 0, app);
        AppSettings.saveStringPref(App.keyPasswordType, "1", app);
        AppSettings.saveStringPref(App.keyPattern, "048", app);
        connect();
        View overlay = lockApp(TG);
        assertEquals("TELEGRAM", text(overlay, R.id.appname));
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.appicon2).getVisibility());
        PatternLockView pad = overlay.findViewById(R.id.patternpad);
        // 0-1-2-5 is not the stored pattern, so the overlay stays.
        draw(pad, 0, 1, 2, 5);
        idle(300);
        assertTrue(windows().contains(overlay));
        draw(pad, 0, 4, 8);
        idle(300);
        assertFalse(windows().contains(overlay));
        assertTrue(InstalledAppsList.getWhiteList(app).contains(TG));
    }

    @Test
    public void backExitForgotAndBackgroundLeaveTheOverlay() throws Exception {
        connect();
        View overlay = lockApp(WA);
        // Back on the overlay goes to the home screen and removes the window.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(300);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(windows().isEmpty());
        assertEquals("HOME", click(lockApp(WA), R.id.item_menu_exit));
        assertTrue(windows().isEmpty());
        // The background menu item opens AppEnterPass with "from" set to "service_2".
        assertEquals("AppEnterPass service_2", click(lockApp(WA), R.id.item_menu_background));
        assertTrue(windows().isEmpty());

        // no recovery email or answer yet: the overlay stays and says so
        overlay = lockApp(WA);
        // With no recovery option stored nothing is started; the overlay stays and its status
        // explains why.
        assertNull(click(overlay, R.id.item_menu_forget));
        assertEquals(app.getString(R.string.NoRecoveryOption), text(overlay, R.id.status));
        // Once a recovery email is stored, forgot opens AppEnterPass with "from" "service" and the
        // overlay goes.
        AppSettings.saveStringPref(App.keyEmail, "me@example.com", app);
        assertEquals("AppEnterPass service", click(overlay, R.id.item_menu_forget));
        assertTrue(windows().isEmpty());

        // in Persian the date is a Jalali one
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("fa"));
        try {
            // In Persian the date ends with the month name JalaliCalendar gives for today.
            assertTrue(text(lockApp(WA), R.id.date).endsWith(" " + new JalaliCalendar().getMonthString()));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void watcherStartsALockOnlyForALockedAppEnteredFromALauncher() throws Exception {
        // Launcher-like packages are installed without a launcher filter, and Chrome with one; the
        // "android" activity makes that package resolvable.
        String[] launchers = {"com.sec.android.app.launcher", "com.android.systemui", "com.miui.home"};
        for (String pkg : launchers) install(app, pkg, pkg, false);
        install(app, "com.android.chrome", "Chrome", true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "android.Main"));
        connect();
        // repeated events of one package start one lock; a lock on screen blocks another one
        assertNotNull(open(HOME, WA));
        // Another event of the same package while still in it starts no second lock.
        assertNull(open(WA));
        showLock(new Intent(app, EnterLockService.class).putExtra("pn", WA));
        // passScreenRunning is set while the overlay shows, so a switch to TG starts nothing.
        assertNull(open(TG));
        pin(windows().get(0), "1234");
        // after an unlock only a launcher-like package (launcher, system, home) re-arms the lock
        assertNull(open("com.android.chrome", WA));
        for (String launcher : launchers) {
            // Puts the watcher back in the state an unlock leaves it in, since the previous round
            // started a lock that was never unlocked.
            TopAppServiceBatteryLove.lastAppState = App.statusOn;
            assertEquals(WA, open(launcher, WA).getStringExtra("pn"));
        }
        // the "android" package is never locked, even when listed
        lockApps(app, WA, "android");
        assertNull(open(HOME, "android"));
    }

    @Test
    public void lockModeOneExemptsUnlockedAppsUntilTheScreenComesOn() throws Exception {
        // In lock mode 1 an unlocked app stays white-listed and can be reopened without a lock,
        // while other locked apps still lock.
        AppSettings.saveIntPref(App.keyLockAppsScreen, 1, app);
        connect();
        pin(lockApp(WA), "1234");
        assertNull(open(HOME, WA));
        assertEquals(TG, open(HOME, TG).getStringExtra("pn"));

        // SCREEN_ON empties the white list.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertFalse(InstalledAppsList.getWhiteList(app).contains(WA));
        // the phone is unlocked with a locked app in front and no lock showing: it is locked again
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(0);
        assertEquals(TG, shadowOf(app).getNextStartedService().getStringExtra("pn"));
        assertEquals(WA, open(HOME, WA).getStringExtra("pn"));
    }

    @Test
    public void overlayWindowIsRebuiltEveryEighthTimeAndAfterABackgroundChange() throws Exception {
        // The service keeps one static lockView and reuses it across locks.
        connect();
        View first = lockApp(WA);
        assertSame(EnterLockService.lockView, first);
        pin(first, "1234");
        assertSame(first, lockApp(TG));
        pin(first, "1234");
        // The background-change flag forces the next lock to build a new view, which is then
        // filled for the app locked.
        AppUtil.setBackgroundChangeFlag(app);
        View rebuilt = lockApp(WA);
        assertNotSame(first, rebuilt);
        assertEquals("WHATSAPP", text(rebuilt, R.id.appname));
        // the background flag is spent: the view is kept until the eighth counted lock
        for (int i = 3; i < 8; i++) {
            pin(rebuilt, "1234");
            assertSame(rebuilt, lockApp(WA));
        }
        pin(rebuilt, "1234");
        // the eighth lock since the counter started builds a new window
        assertNotSame(rebuilt, lockApp(WA));
    }

    @Test
    public void fingerprintOverTheOverlayUnlocksOrCountsFailures() throws Exception {
        // Fingerprint mode 2 with threshold 1, so the first fingerprint failure takes a photo.
        AppSettings.saveIntPref(App.keyFinger, 2, app);
        AppSettings.saveIntPref(App.keyIntruderSelfie, 1, app);
        AppSettings.saveIntPref(App.keyIntruderSelfieTimes, 1, app);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setHasEnrolledFingerprints(true);
        connect();
        View overlay = lockApp(WA);
        assertEquals(app.getString(R.string.TouchFingerprintSensor), text(overlay, R.id.status));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerPrintActivity.class.getName(), start.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Only these flags are required; any other flags on the intent are ignored by the mask.
        assertEquals(flags, start.getFlags() & flags);
        FingerPrintActivity activity = Robolectric.buildActivity(FingerPrintActivity.class, start).setup().get();

        // A failure turns the overlay's lock icon to the error image and starts CapPhoto for the
        // locked app.
        finger.authenticationFails();
        idle(0);
        ImageView icon = overlay.findViewById(R.id.lock);
        assertEquals(R.mipmap.fingerprint_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
        Intent photo = shadowOf(app).getNextStartedService();
        assertEquals(CapPhoto.class.getName(), photo.getComponent().getClassName());
        assertEquals(WA, photo.getStringExtra("package"));

        // A success removes the overlay, white-lists the app and finishes the fingerprint screen.
        finger.authenticationSucceeds();
        idle(0);
        assertFalse(windows().contains(overlay));
        assertTrue(InstalledAppsList.getWhiteList(app).contains(WA));
        assertTrue(activity.isFinishing());

        // without a usable sensor the failure is fatal: a toast
        finger.setIsHardwareDetected(false);
        // A new fingerprint screen on the same intent with no hardware detected shows the
        // fatal-error toast.
        Robolectric.buildActivity(FingerPrintActivity.class, start).setup();
        assertEquals(app.getString(R.string.FingerprintFatalError), ShadowToast.getTextOfLatestToast());
    }

    /** A long press or quick taps on the fake cover's Wait; returns the activity started. */
    private String onWait(View overlay, boolean longPress, int taps) {
        // A long press runs first, then the taps, so (true, 0) is a long press alone and (false,
        // 2) is a double tap.
        View wait = overlay.findViewById(R.id.waitbtn);
        if (longPress) wait.performLongClick();
        for (int i = 0; i < taps; i++) wait.performClick();
        return started();
    }

    @Test
    public void fakeCoverOpensOnlyWithTheGestureOfItsMode() throws Exception {
        // The fake cover is on, and fingerprint mode 2 decides what the cover opens once it is
        // passed.
        AppSettings.saveIntPref(App.keyFakeError, 1, app);
        AppSettings.saveIntPref(App.keyFinger, 2, app);
        connect();
        // Mode 0 opens on a double tap and mode 1 on a long press; each round checks the wrong
        // gestures and then the right one.
        for (int mode = 0; mode < 2; mode++) {
            AppSettings.saveIntPref(App.keyFakeErrorPassMode, mode, app);
            View overlay = lockApp(WA);
            assertEquals(View.VISIBLE, overlay.findViewById(R.id.fake_cover_root).getVisibility());
            assertEquals("WHATSAPP " + app.getString(R.string.isNotResponding), text(overlay, R.id.fake_cover_text));
            // While the cover shows, the fingerprint screen is not started, even with mode 2.
            assertNull(shadowOf(app).getNextStartedActivity());
            // a single tap, and the gesture of the other mode, go home
            assertEquals("HOME", onWait(overlay, false, 1));
            assertTrue(windows().isEmpty());
            // The other mode's gesture: mode 0 gets a long press, mode 1 a double tap; both go
            // home.
            assertEquals("HOME", onWait(lockApp(WA), mode == 0, 2 * mode));
            assertTrue(windows().isEmpty());

            overlay = lockApp(WA);
            // The right gesture hides the cover and starts FingerPrintActivity with no "from"
            // extra, while the overlay stays.
            assertEquals("FingerPrintActivity null", onWait(overlay, mode == 1, 2 - 2 * mode));
            assertEquals(View.GONE, overlay.findViewById(R.id.fake_cover_root).getVisibility());
            assertTrue(windows().contains(overlay));
            // closebtn still goes home and removes the overlay.
            assertEquals("HOME", click(overlay, R.id.closebtn));
            assertTrue(windows().isEmpty());
        }
    }
}
