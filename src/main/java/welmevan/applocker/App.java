/*
 * Sets up per-process shared objects and holds the app-wide constants and helpers. onCreate loads
 * the font, creates the PreferenceStore kept in lockManager, and initialises Reprint and AdSdk. It
 * then registers lifecycle callbacks that count started activities; when the count reaches zero
 * outside a configuration change and without a pending internal-intent flag,
 * MainActivity.sessionFlag is set to statusOff. The static helpers cover logging, toasts, checking
 * and masking e-mail, network and accessibility-service checks, grid sizing and language indexes.
 */
package welmevan.applocker;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.github.ajalt.reprint.core.Reprint;

import ir.caldelio.AdSdk;

import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.MainActivity;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.PreferenceStore;

import java.util.Arrays;
import java.util.List;

public class App extends Application {

    /**
     * Both statics are assigned in onCreate, so they are null for any code that runs before the
     * Application is created.
     */
    public static Typeface fontSans;
    public static PreferenceStore lockManager;

    // Preference names. Most are also used as the name of their own preference file.
    public static final String keyBackground = "background";
    public static final String keyCustomQuestion = "customQuestion";
    public static final String keyEmail = "email";
    public static final String keyFakeError = "fakeError";
    public static final String keyFakeErrorPassMode = "fakeErrorPassMode";
    public static final String keyFinger = "finger";
    public static final String keyHuw = "huaweiHelpShown";
    public static final String keyIconHider = "iconHider";
    public static final String keyIntruderSelfie = "intruderSelfie";
    public static final String keyIntruderSelfieAlarm = "intruderSelfieAlarm";
    public static final String keyIntruderSelfieTimes = "intruderSelfieTimes";
    public static final String keyLockAppsScreen = "lockAppsScreen";
    public static final String keyPasswordInit = "passwordInit";
    public static final String keyPasswordType = "passwordType";
    public static final String keyPattern = "pattern";
    public static final String keyPincode = "pincode";
    public static final String keyQuestion = "question";
    public static final String keyQuestionAnswer = "questionAnswer";
    public static final String keyUninstall = "uninstall";
    public static final String keyWallpaperNumber = "wallpaperNumber";
    public static final String batteryKey = "battery";

    // Values of MainActivity.sessionFlag and TopAppServiceBatteryLove.lastAppState.
    public static final int statusOn = 1;
    public static final int statusOff = 0;

    // Parts of package names that InstalledAppsList moves up the list.
    public static final List<String> sensitiveAppKeywords = Arrays.asList("gallery", "photo",
            "message", "mms", "contacts", "whatsapp", "telegram", "instagram");

    /**
     * Counts activities between onStart and onStop. It is changed only from the lifecycle
     * callbacks, which run on the main thread.
     */
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // createFromAsset throws if the asset cannot be read, which stops the app at start-up.
        fontSans = Typeface.createFromAsset(getAssets(), "fonts/sans.ttf");
        lockManager = new PreferenceStore(this);
        Reprint.initialize(this);
        AdSdk.init(this, getPackageName());

        // When the last started activity stops, the app has left the foreground: the session is
        // locked, unless the app itself opened that outside screen.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement always runs first, so the count stays correct even when the
                // later checks short-circuit. An activity stopped because of a configuration
                // change is skipped, since its replacement starts right away.
                // consumeInternalIntentFlag is reached only when the count hits zero, so ordinary
                // moves between screens do not consume the flag.
                if (--startedActivities == 0 && !activity.isChangingConfigurations()
                        && !AppUtil.consumeInternalIntentFlag(activity))
                    MainActivity.sessionFlag = statusOff;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void logDebug(String message) {
        Log.d("LockerApp", message);
    }

    public static void logPair(String tag, String message) {
        Log.d(tag, message);
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isValidEmail(String email) {
        // Returns false for null; otherwise it uses Android's built-in e-mail pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The stored recovery email with all but the first two letters of its name hidden, e.g.
     * "jo***@example.com".
     */
    public static String getMaskedEmail(Context context) {
        // The default "0" has no '@', so when no e-mail is stored the method returns "0"
        // unchanged.
        String email = AppSettings.getStringPref(keyEmail, "0", context);
        int at = email.indexOf('@');
        if (at < 0)
            return email;
        return email.substring(0, Math.min(2, at)) + "***" + email.substring(at);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network.
        return info != null && info.isConnected();
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> service) {
        // The setting is a colon-separated list of flattened component names, or null if it has
        // never been written.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null)
            return false;
        ComponentName expected = new ComponentName(context, service);
        for (String name : enabled.split(":")) {
            // Parsed ComponentNames are compared instead of raw strings, so both the short ".Svc"
            // form and the full class-name form match. An entry that cannot be parsed gives null
            // and does not match.
            if (expected.equals(ComponentName.unflattenFromString(name)))
                return true;
        }
        return false;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * One column for every 120dp of screen width, at least two.
     */
    public static int getGridColumnCount(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: 1080 px at density 3 is 360 dp, which gives 3 columns. 600 px at density 3 is
        // 200 dp, which gives 1 and is raised to 2.
        return Math.max(2, (int) (dm.widthPixels / dm.density / 120));
    }

    /**
     * Position of the code in AppSettings' language list, -1 (nothing selected) if absent.
     */
    public static int getLanguageIndex(String lang) {
        // The order must match AppSettings' list; for example "de" gives -1.
        return Arrays.asList("en", "fa", "ar", "tr", "es", "fr", "ru").indexOf(lang);
    }

    /**
     * The same for AppSettings' shorter list used on "myket" builds.
     */
    public static int getMyketLanguageIndex(String lang) {
        return Arrays.asList("fa", "en").indexOf(lang);
    }
}
