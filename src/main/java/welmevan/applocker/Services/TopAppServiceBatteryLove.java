/*
 * Watches which activity comes to the foreground through accessibility events and starts
 * EnterLockService for a locked package when the user enters it while lastAppState is
 * App.statusOff. onServiceConnected must run before any event handling. It sets the context field,
 * reads the lock mode and theme, registers the screen receiver and builds the overlay view and
 * layout parameters that EnterLockService later shows. The static fields lastPackage,
 * lastAppState, lockMode and passScreenRunning are public and shared with other classes.
 * killLockOnHome and goHome tear the lock overlay down after a 200 ms delay.
 */
package welmevan.applocker.Services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.InstalledAppsList;
import welmevan.applocker.App;
import welmevan.applocker.R;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.EncodedStrings;
import welmevan.applocker.lib.FrameLayoutWithBackDetect;
import welmevan.applocker.lib.ScreenOnOffReciver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TopAppServiceBatteryLove extends AccessibilityService {

    /**
     * Locking happens only while this equals App.statusOff. It is set to App.statusOff when a
     * launcher-like package comes to the front or syncAppState is called; any other value
     * suppresses the lock.
     */
    public static int lastAppState;
    /**
     * Package of the last resolved activity. An event from the same package skips every lock
     * check, so repeated window changes inside one app never lock it again.
     */
    public static String lastPackage = "z";
    /**
     * Null until onServiceConnected assigns it; startLockService and isFingerprintEnabled both
     * read it.
     */
    Context context;
    ActivityManager activityManager;

    private EncodedStrings appConstants;
    /**
     * Replaced by the stored locked list on the first activity event, so this initial one-element
     * set is only used before that.
     */
    private Set<String> protectedApps = new HashSet<>(Arrays.asList("a"));
    private Set<String> whiteList = new HashSet<>(Arrays.asList("a"));

    /**
     * Read once in onServiceConnected; the value 1 lets whitelisted packages open without the
     * lock.
     */
    public static int lockMode;
    /**
     * Chooses between the light and dark lock layouts in setupLockWindow.
     */
    boolean lightTheme;

    private ScreenOnOffReciver screenReceiver;
    /**
     * Not assigned in this class. While true, no new lock is started, and killPassScreenIfRunning
     * tears down the overlay.
     */
    public static boolean passScreenRunning;

    public TopAppServiceBatteryLove() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window state changes drive locking. onServiceConnected also narrows the subscribed
        // event types to this kind.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            logEvent("TYPE_WINDOW_STATE_CHANGED");

            // Both names are needed to build a ComponentName, so events missing either one are
            // ignored.
            if (event.getPackageName() != null && event.getClassName() != null) {
                logEvent(String.valueOf(event.getPackageName()));

                ComponentName componentName = new ComponentName(
                        event.getPackageName().toString(),
                        event.getClassName().toString()
                );

                // resolveActivity returns null for windows whose class is not a registered
                // activity. Such events neither check locks nor update lastPackage.
                ActivityInfo activityInfo = resolveActivity(componentName);
                boolean isActivity = activityInfo != null;
                if (isActivity) {
                    // Normalized once so that every comparison below uses the same lowercase,
                    // trimmed form.
                    String packageName = activityInfo.packageName.toLowerCase().trim();

                    // reload the locked and white lists on every window change
                    protectedApps = InstalledAppsList.getLockedPackages(this.getApplicationContext());
                    whiteList = InstalledAppsList.getWhiteList(this.getApplicationContext());

                    // Built fresh on each event. Its packageName names one package that is never
                    // locked (see below).
                    appConstants = new EncodedStrings();

                    if (!lastPackage.equals(packageName) && !packageName.equals("android")) {
                        logClick(packageName);
                        // Substring match on the package name. Reaching a launcher resets
                        // lastAppState to off, so the next locked app opened asks for the password
                        // again.
                        if (isLauncherPackage(packageName)) {
                            lastAppState = App.statusOff;
                            // On API 28+ with fingerprint mode set, an open lock screen is left
                            // alone. Otherwise it is torn down, tagged "2" for API 28+ and "1"
                            // below.
                            if (AppUtil.getSdkVersion() >= Build.VERSION_CODES.P && isFingerprintEnabled()) {
                                AppUtil.logError("TesterT2 Even if PassScreen Running Don't Kill it From TopAppService (android9+ && finger_active)");
                            } else {
                                killPassScreenIfRunning("TopAppService" + ((AppUtil.getSdkVersion() >= Build.VERSION_CODES.P) ? "2" : "1"), context);
                            }
                        }
                        // Locks only when no lock screen is showing, the package is not the one
                        // from appConstants, it is in the locked list, and lastAppState is off. It
                        // also needs the package to be unlisted or lockMode to differ from 1.
                        // Example: a locked, whitelisted package opens freely with lockMode 1 but
                        // is locked with lockMode 0.
                        if (!passScreenRunning && !packageName.equals(this.appConstants.packageName)) {
                            if (protectedApps.contains(packageName)) {
                                if (lastAppState == App.statusOff) {
                                    if (!whiteList.contains(packageName) || lockMode != 1) {
                                        startLockService(packageName);
                                    }
                                }
                            }
                        }
                    }
                    // Recorded after the checks, so the comparison above always sees the previous
                    // package.
                    lastPackage = packageName;
                }
            }
        }

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            logEvent("TYPE_WINDOW_CONTENT_CHANGED");
        }
    }

    /**
     * Returns null instead of throwing when the component is not a known activity; flags 0
     * requests no extra metadata.
     */
    private ActivityInfo resolveActivity(ComponentName component) {
        PackageManager pm = getPackageManager();
        try {
            return pm.getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Hands the package to EnterLockService under the extra "pn". It uses the context field, so it
     * only works after onServiceConnected.
     */
    private void startLockService(String packageName) {
        App.logDebug("1. Start Lock Service");
        Intent i = new Intent(context, EnterLockService.class);
        i.putExtra("pn", packageName);
        this.startService(i);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // The screen receiver registered in onServiceConnected goes with the service.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = this.getServiceInfo();
        // Replaces any event types from the service configuration, so only window state changes
        // are delivered; the flag is OR-ed in to keep existing flags.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        this.setServiceInfo(info);

        // Must come before the preference reads below, which take this context.
        context = this;

        // Defaults to 0 when unset, so whitelisting is ignored until lock mode 1 is chosen.
        lockMode = AppSettings.getIntPref(App.keyLockAppsScreen, 0, context);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // for theme choicer option WindowManager
        if (AppSettings.getIntPref(App.keyBackground, 2, context) == 0) {
            App.logDebug("tester_26" + "light");
            lightTheme = true;
        } else {
            App.logDebug("tester_26" + "dark");
            lightTheme = false;
        }

        registerScreenReceiver();


        // Runs after lightTheme is set, because the theme picks which layout is inflated.
        setupLockWindow();
    }

    private void setupLockWindow() {
        int windowLayoutType;
        // API 26+ requires TYPE_APPLICATION_OVERLAY for app overlays; older versions use
        // TYPE_PHONE.
        if (App.isOreoOrLater()) {
            windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowLayoutType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Writes EnterLockService's static window manager, view and params. The view is inflated
        // once here and reused for each lock.
        EnterLockService.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        EnterLockService.lockView = (FrameLayoutWithBackDetect) LayoutInflater.from(this)
                .inflate(lightTheme ? R.layout.password_layout_enter_light : R.layout.password_layout_enter_dark, null);

        // Focusable so the overlay can receive key events such as back.
        EnterLockService.lockView.setFocusable(true);
        EnterLockService.lockView.setFocusableInTouchMode(true);

        // Full-screen translucent overlay. FLAG_NOT_TOUCH_MODAL passes touches outside it to the
        // windows behind, and FLAG_WATCH_OUTSIDE_TOUCH still reports them to the view.
        EnterLockService.layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowLayoutType,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT
        );
        EnterLockService.layoutParams.gravity = Gravity.CENTER;

        EnterLockService.layoutParams.windowAnimations = R.style.PopupAnimation;

        App.logDebug("WindowManager inited From Top Service Battery Love");
    }


    /**
     * Resets the state so the next launch of a locked app is locked again.
     */
    public static void syncAppState() {
        lastAppState = App.statusOff;
    }


    private boolean isFingerprintEnabled() {
        // Only stored value 2 counts as fingerprint enabled; the default is 0.
        return AppSettings.getIntPref(App.keyFinger, 0, context) == 2;
    }

    private void logEvent(String event) {
        App.logPair("LogEveryChange ", " ██ " + event.toUpperCase());
    }

    private void logClick(String packageName) {
        App.logPair("ClickReporter sach batterys", " ██ " + packageName.toUpperCase());
    }

    /**
     * Any package containing these words counts; for example, "com.example.homework" matches
     * "home" and resets the lock state.
     */
    private boolean isLauncherPackage(String packageName) {
        return packageName.contains("launcher")
                || packageName.contains("system")
                || packageName.contains("home");
    }

    /**
     * Does nothing unless passScreenRunning is true; from is used only in the log line.
     */
    public static void killPassScreenIfRunning(String from, Context context) {
        if (passScreenRunning) {
            AppUtil.logError("TesterT2 Kill PassScreen. From >>> " + from);
            killLockOnHome(context);
        }
    }

    public static void killLockOnHome(Context context) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The 200 ms delay defers marking EnterLockService stopped, releasing its
        // window and alarm, and stopping it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                App.logDebug("RECENT OR HOME KEY");
                EnterLockService.markServiceStopped();
                EnterLockService.releaseWindowManager("RECENT OR HOME KEY");
                EnterLockService.releaseAlarm();

                Intent serviceIntent = new Intent(context, EnterLockService.class);
                context.stopService(serviceIntent);
            }
        }, 200);
    }

    /**
     * Sends the user to the home screen, then tears down the lock overlay the same way as
     * killLockOnHome.
     */
    public static void goHome(Context context) {
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // If starting with REORDER_TO_FRONT throws, the catch retries with
            // FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity context needs.
            startMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(startMain);
        } catch (Exception e) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startMain);
        }
        // Teardown is posted after the home intent so the overlay is removed once home is
        // requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.logError("JUST GO HOME");

                EnterLockService.markServiceStopped();
                EnterLockService.releaseWindowManager("back press");
                EnterLockService.releaseAlarm();

                Intent serviceIntent = new Intent(context, EnterLockService.class);
                context.stopService(serviceIntent);
            }
        }, 200);
    }

    // Screen on/off broadcast receiver
    private void registerScreenReceiver() {
        // Kept in a field so onDestroy can unregister it.
        screenReceiver = new ScreenOnOffReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }


}
