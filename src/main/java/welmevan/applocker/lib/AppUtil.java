/*
 * Static helpers for keyboard, toasts, logging, service lookup, device and locale checks, plus
 * several persisted counters and flags. The counters and flags are stored as strings in UserPrefs;
 * a missing key reads as "" and is treated as 0. Each check or consume call reads and writes its
 * value on every call, so calling it counts as a use. The ad code relies on shouldSkipFirstAds
 * once per load or banner call.
 */
package welmevan.applocker.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import welmevan.applocker.R;

import welmevan.applocker.data.LocalDataStore;
import welmevan.applocker.data.UserPrefs;

import ir.caldelio.TextViewPlus;

import java.util.Locale;

/**
 * Class with common helper functions
 *
 */

public class AppUtil {


    //__________________________________________
    //Function to get SDK Version Of Device
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    //___________________________________________
    //Function to hide keyboard
    public static void hideKeyboard(Activity activity) {
        // Without a focused view, a new unattached view supplies the token, and any exception from
        // hiding is ignored.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        try {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch (Exception ex) {
        }
    }


    //________________________________________________
    //Function to show toast
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    //________________________________________________
    //Function to log an error
    public static void logError(String message) {
        // Every message goes out at error level under the tag "LockerApp", including plain trace
        // messages.
        Log.e("LockerApp", message);
    }

    /**
     * Compares fully qualified class names against the running services; a NullPointerException
     * during the lookup is printed and treated as not running.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    //_________________________________________
    //Function to show beautiful toast
    public static void showSuccessToast(Context context, String message) {
        // The context must be an Activity because of these casts. The message goes into the view
        // with id msg inside the inflated layout.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.beautiful_toast_success,
                ((Activity) context).findViewById(R.id.toastok));

        TextViewPlus messageView = layout.findViewById(R.id.msg);
        messageView.setText(message);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    public static boolean isHuawei() {
        // The comparison ignores case, so "HUAWEI" and "Huawei" both match.
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true once every 8 calls: stored counts 0 to 6 go up by one and return false, and
     * count 7 (over 6) resets to 0 and returns true.
     */
    public static boolean checkWindowReset(Context context) {
        UserPrefs settings = new UserPrefs(context);
        String resetWindowStr = settings.getValue("ResetWindowManager").trim();
        if (resetWindowStr.equals(""))
            resetWindowStr = "0";

        int resetWindowNumber = Integer.parseInt(resetWindowStr);
        if (resetWindowNumber > 6) {
            settings.putValue("ResetWindowManager", "0");
            return true;
        } else {
            settings.putValue("ResetWindowManager", "" + (resetWindowNumber + 1));
            return false;
        }
    }

    //_________________________________________
    //Function to show beautiful toast
    public static void showFailureToast(Context context, String message) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.beautiful_toast_failure,
                ((Activity) context).findViewById(R.id.toastok));

        TextViewPlus messageView = layout.findViewById(R.id.msg);
        messageView.setText(message);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Pairs with consumeBackgroundChangeFlag as a one-shot signal kept across restarts.
     */
    public static void setBackgroundChangeFlag(Context context) {
        UserPrefs settings = new UserPrefs(context);
        settings.putValue("BackgroundChangeFlag", "1");
    }

    /**
     * Returns true only on the first read after the flag was set, and clears it so the next read
     * returns false.
     */
    public static boolean consumeBackgroundChangeFlag(Context context) {
        UserPrefs settings = new UserPrefs(context);
        String backgroundChangeFlag = settings.getValue("BackgroundChangeFlag").trim();
        if (backgroundChangeFlag.equals(""))
            backgroundChangeFlag = "0";
        if (backgroundChangeFlag.equals("1")) {
            settings.putValue("BackgroundChangeFlag", "0");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pairs with consumeInternalIntentFlag as a one-shot signal.
     */
    public static void setInternalIntentFlag(Context context) {
        UserPrefs settings = new UserPrefs(context);
        settings.putValue("InternalIntentFlag", "1");
    }

    /**
     * Same one-shot rule: returns true once after the flag is set and writes "0" back.
     */
    public static boolean consumeInternalIntentFlag(Context context) {
        UserPrefs settings = new UserPrefs(context);
        String internalIntentFlag = settings.getValue("InternalIntentFlag").trim();
        if (internalIntentFlag.equals(""))
            internalIntentFlag = "0";
        if (internalIntentFlag.equals("1")) {
            settings.putValue("InternalIntentFlag", "0");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes the configuration of the given context's Resources in place, using the lowercased
     * language code as the locale.
     */
    public static void setLanguage(Context context, String lang) {
        logError("LanguageLog : AppUtil SetLanguage");
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        lang = lang.toLowerCase();
        Locale locale = new Locale(lang);
        conf.setLocale(locale);

        res.updateConfiguration(conf, dm);
    }

    /**
     * Returns true (skip ads) while the stored count is at most the limit, adding one per call.
     * The limit comes from config and is 16 when empty or not a number. With limit 16, calls
     * reading 0 to 16 skip (17 calls), and the 18th, reading 17, shows. Storing 9999 then keeps
     * later calls on the show side.
     */
    public static boolean shouldSkipFirstAds(Context context) {
        UserPrefs settings = new UserPrefs(context);

        String dontShowLimitStr = new LocalDataStore(context).loadConfig().getFirstTimeDontShowLimit();
        if(dontShowLimitStr.equals(""))
            dontShowLimitStr = "16";
        int dontShowLimit = 16;
        try {
            dontShowLimit = Integer.parseInt(dontShowLimitStr);
        } catch (Exception ex) {
        }
        String skipCountStr = settings.getValue("FirstTimeDontShowAds").trim();
        if (skipCountStr.equals("")) {
            skipCountStr = "0";
        }
        int skipCount = Integer.parseInt(skipCountStr);
        AppUtil.logError("First15TimeDontShow Secondary ads: LIMIIIt " + dontShowLimit);

        if (skipCount > dontShowLimit) {
            //Show Ads
            settings.putValue("FirstTimeDontShowAds", "9999");
            return false;
        } else {
            //Dont Show Ads
            AppUtil.logError("First15TimeDontShow Secondary ads: " + skipCountStr);
            settings.putValue("FirstTimeDontShowAds", "" + (skipCount + 1));
            return true;
        }
    }

}
