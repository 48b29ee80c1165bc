/*
 * Runs one fingerprint check through Reprint while another lock screen is up, and acts on the
 * outcome. onCreate starts authentication and routes both listener callbacks into
 * onFingerprintResult. A match whitelists EnterLockService.lockedPackage, stops that service and
 * finishes. A non-fatal miss shakes the shared lock icon and, when the intruder-selfie setting is
 * on, counts attempts toward an alarm and a CapPhoto start. State is shared through static fields
 * of EnterLockService and TopAppServiceBatteryLove, and through this class's own activeInstance
 * and observer. The activity finishes on any pause, and below API 28 after 220 ms; onDestroy
 * releases the alarm player and, from API 28, cancels authentication.
 */
package welmevan.applocker.Activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;

import welmevan.applocker.App;
import welmevan.applocker.LifecycleObserver.SaeedLifecycleObserver;
import welmevan.applocker.R;
import welmevan.applocker.Services.CapPhoto;
import welmevan.applocker.Services.EnterLockService;
import welmevan.applocker.Services.TopAppServiceBatteryLove;
import welmevan.applocker.lib.AppUtil;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

import java.util.Set;

public class FingerPrintActivity extends AppCompatActivity implements LifecycleObserver {

    Context context;
    /**
     * Becomes true 1000 ms after onCreate. onDestroy closes the password screen only when this is
     * true, so a destroy within the first second leaves that screen in place.
     */
    private boolean licence_to_kill_lockscreen;
    /**
     * Alarm for repeated misses. It is replaced on each failure that meets the threshold and
     * released in onDestroy.
     */
    private MediaPlayer alarmPlayer;


    /**
     * Set in onCreate and overwritten by each new instance of this activity.
     */
    public static SaeedLifecycleObserver observer;
    public static AppCompatActivity activeInstance;

    /**
     * Handles both Reprint callbacks. result true means a match, with errorCode 0 and an empty
     * message. Otherwise fatal chooses between giving up with a toast and a retryable miss that
     * counts toward the intruder threshold.
     */
    private void onFingerprintResult(boolean result, int errorCode, CharSequence message, boolean fatal) {
        if (result) {

            // The shared lock icon is changed only while EnterLockService.passServiceActive is
            // false; the same check guards the error icon below.
            if (!EnterLockService.passServiceActive) {
                EnterLockService.lockIcon.setImageResource(R.mipmap.fingerprint_ok);
            }

            addToWhiteList(EnterLockService.lockedPackage);
            TopAppServiceBatteryLove.lastAppState = App.statusOn;


            App.logDebug("USER_IS_WORKING_WITH_APP");

            App.logDebug("finger deteceted successfully");

            // The steps run in this order: authentication is cancelled, the service is marked
            // stopped, its window and alarm are released and the service is stopped, and only then
            // does the activity finish.
            Reprint.cancelAuthentication();
            EnterLockService.markServiceStopped();

            EnterLockService.releaseWindowManager("finger");

            EnterLockService.releaseAlarm();
            context.stopService(new Intent(context, EnterLockService.class));

            // Above Lollipop the activity also leaves the recents list through
            // finishAndRemoveTask; older versions only finish.
            if(AppUtil.getSdkVersion() > Build.VERSION_CODES.LOLLIPOP)
            {
                finishAndRemoveTask();
            }
            else
            {
                finish();
            }


        } else {


            // Every failure vibrates first, fatal or not.
            EnterLockService.vibrate(context);


             // A fatal error ends with a toast and a log entry only. It makes no icon change and
             // counts no attempt.
             if (fatal) {
                 AppUtil.showToast(context, getResources().getString(R.string.FingerprintFatalError));
                 AppUtil.logError("FingerError: errorcode:" + errorCode + "  - error msg: " + message);

                }


            else {

                if (!EnterLockService.passServiceActive) {

                    EnterLockService.lockIcon.setImageResource(R.mipmap.fingerprint_error);

                    Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                    EnterLockService.lockIcon.startAnimation(shake);

                }


                // Intruder selfie: count wrong attempts and take a photo once the threshold is reached
                if (AppSettings.getIntPref(App.keyIntruderSelfie, 0, context) ==
                        1) {

                    // Worked example: a stored threshold setting of 6 maps to 8. A stored counter
                    // of 7 becomes 8 here, and 8 >= 8, so the alarm and photo branch runs. With
                    // the default setting 0, the first counted miss already meets the threshold.
                    int WrongCounter = AppSettings.getIntPref("wrongPassCounter", 0, context);
                    WrongCounter++;
                    int times = AppSettings.getIntPref(App.keyIntruderSelfieTimes,
                            0, context);
                    // settings values 5, 6 and 7 stand for 6, 8 and 10 attempts
                    if (times == 5) {
                        times = 6;
                    } else {
                        if (times == 6) {
                            times = 8;
                        } else if (times == 7) {
                            times = 10;
                        }
                    }
                    AppUtil.logError("CapPhoto Wrong Counter = " + WrongCounter);
                    // The counter is written back only in the else branch. Once it reaches the
                    // threshold, the stored value stays where it was, so each further miss
                    // triggers again.
                    if (WrongCounter >= times) {


                        // The alarm sounds only when its own setting is 1; the photo capture below
                        // does not depend on it.
                        if (AppSettings.getIntPref(App.keyIntruderSelfieAlarm,
                                0, context) ==
                                1) {


                            // An alarm from an earlier failure is stopped if still playing and
                            // released before a new player is created, so two alarms do not
                            // overlap.
                            if(alarmPlayer != null)
                            {
                                try
                                {
                                    if (alarmPlayer.isPlaying()) {
                                        alarmPlayer.stop();
                                    }
                                    alarmPlayer.release();
                                }
                                catch (Exception e)
                                {
                                    AppUtil.logError("MediaPlayer Error1 place1: " + e.getMessage());

                                }
                            }


                            // Plays once with looping off. The player is kept in alarmPlayer so
                            // the next trigger or onDestroy can stop it.
                            alarmPlayer = MediaPlayer.create(this, R.raw.alarm);
                            alarmPlayer.setLooping(false);
                            alarmPlayer.start();
                        }

                        // Two checks keep a second capture from starting: the running-service
                        // lookup and the static CapPhoto.running flag. The locked package name
                        // goes to the service as the "package" extra.
                        if (!AppUtil.isServiceRunning(context, CapPhoto.class)) {
                            if (!CapPhoto.running) {
                                AppUtil.logError("CapPhoto Lifecycle : Service Started");
                                Intent serviceCap = new Intent(context, CapPhoto.class);
                                serviceCap.putExtra("package", EnterLockService.lockedPackage);
                                context.startService(serviceCap);

                            } else {
                                AppUtil.logError("CapPhoto Lifecycle : Service Already " +
                                        "Running (Detector 1)");
                            }

                        } else {
                            AppUtil.logError("CapPhoto Lifecycle : Service Already Running" +
                                    " (Detector 2)");

                        }

                    } else {
                        AppSettings.saveIntPref("wrongPassCounter", WrongCounter, context);

                    }


                }


            }


            App.logDebug("finger NOT deteceted");

            App.logDebug("error:" + message.toString());

        }
    }


    /**
     * Colours the status and navigation bars to match the background setting, only above API 28.
     * Setting 0 means day: the light-bar flags are ORed into the current flags so icons show dark
     * on white. Any other value, including the default 2, clears all flags and uses black.
     */
    private void applyBarColors() {

        if(AppUtil.getSdkVersion() > Build.VERSION_CODES.P)
        {
            int bg = AppSettings.getIntPref(App.keyBackground, 2, this.context);
            if (bg != 0) {

                // NIGHT MODE
                getWindow().getDecorView().setSystemUiVisibility(0);
                getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.black));
                getWindow().setNavigationBarColor(ContextCompat.getColor(context, R.color.black));

            }
            else
            {
                // DAY MODE
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
                getWindow().setNavigationBarColor(ContextCompat.getColor(context, R.color.white));

            }

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            // Turns off the enter animation; any failure here is ignored.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
        }
        FingerPrintActivity.activeInstance = this;
        FingerPrintActivity.observer = new SaeedLifecycleObserver(getLifecycle());


        licence_to_kill_lockscreen = false;

        App.logDebug("FingerActivity onCreate");

        // Arms licence_to_kill_lockscreen one second after creation; onDestroy reads it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                App.logDebug("FingerActivity licence_to_kill_lockscreen = true; after 1 sec");
                licence_to_kill_lockscreen = true;

            }
        }, 1000);



        // context must be set before applyBarColors and before any Reprint callback, because both
        // use it.
        context =this;

        applyBarColors();

        // Authentication starts as soon as the activity is created. It is cancelled on success
        // and, from API 28, in onDestroy.
        Reprint.authenticate(new AuthenticationListener() {


            @Override
            public void onSuccess(int moduleTag) {
                onFingerprintResult(true, 0, "", false);
            }

            @Override
            public void onFailure(AuthenticationFailureReason reason, boolean fatal, CharSequence message, int moduleTag, int errorCode) {

                onFingerprintResult(false, errorCode, message, fatal);
            }
        });


        // Below API 28 the activity closes itself after 220 ms whatever the outcome, and onDestroy
        // skips the lock-screen kill on these versions.
        if (AppUtil.getSdkVersion() < Build.VERSION_CODES.P)
        {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtil.logError("FingerActivity Finish after 220 for less than 28 api level");
                    finish();
                }
            }, 220);
        }




    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        App.logDebug("FingerActivity onDestroy");

        // Closing the password screen depends on both the API level and
        // licence_to_kill_lockscreen. An exception from cancelling or closing is logged, not
        // rethrown.
        if (AppUtil.getSdkVersion() >= Build.VERSION_CODES.P){
            try {

                Reprint.cancelAuthentication();
                if (licence_to_kill_lockscreen) {
                    AppUtil.logError("FingerActivity onDestroy : Kill Lock Screen");
                    TopAppServiceBatteryLove.killPassScreenIfRunning("Fingerprint Activity", context);


                }
                else
                {
                    AppUtil.logError("FingerActivity onDestroy : Dont Kill Lock Screen (too fast)");

                }



            } catch (Exception e) {
                AppUtil.logError("RobinT2 : Error Kill PassScreen from Finger Activity: " + e.getMessage());
            }
        }

        try
        {
            // Any exception from stopping or releasing the player is logged and swallowed, so
            // destruction always completes.
            if (alarmPlayer != null) {
                alarmPlayer.stop();
                alarmPlayer.release();
            }
        }
        catch (Exception e)
        {
            AppUtil.logError("Error Release player: Error: " + e.getMessage());


        }


    }


    /**
     * Any pause finishes the activity, so the fingerprint prompt does not outlive leaving the
     * foreground. super.onPause runs after the finish call.
     */
    @Override
    protected void onPause() {
        App.logDebug("FingerActivity onPause");
        try {
            if(AppUtil.getSdkVersion() > Build.VERSION_CODES.LOLLIPOP)
            {
                finishAndRemoveTask();
            }
            else
            {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }


    /**
     * Loads a copy of the stored whitelist, adds the package (a duplicate leaves the set
     * unchanged) and writes the whole set back.
     */
    private void addToWhiteList(String lastLockedPackage) {
        Set<String> whitelist = InstalledAppsList.getWhiteList(getApplicationContext());

        whitelist.add(lastLockedPackage);

        InstalledAppsList.saveWhiteList(context, whitelist);

    }
}
