/*
 * Shows the lock screen that must be passed before the protected app opens, using fingerprint, a
 * 4-digit PIN or a drawn pattern. onCreate picks a light or dark theme and layout and reads the
 * lock type ("0" means PIN, anything else means pattern). It then binds views, loads the one
 * stored credential the lock type needs, and decides which input to show first. Every input path
 * ends in a result handler. A correct entry calls unlockApp, which starts MainActivity and any
 * settings screen requested earlier, then finishes. A wrong entry calls handleWrongAttempt, which
 * can play an alarm and start the CapPhoto service. An optional fake "not responding" cover hides
 * the real screen until a configured gesture on its wait button. Forgotten-password recovery uses
 * either a security question or an email sent through ServerClient. State lives in fields that
 * onCreate fills and the listeners read later.
 */
package welmevan.applocker.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import welmevan.applocker.App;
import welmevan.applocker.R;
import welmevan.applocker.Services.CapPhoto;
import welmevan.applocker.Services.TopAppServiceBatteryLove;
import welmevan.applocker.data.LocalDataStore;
import welmevan.applocker.data.ServerClient;
import welmevan.applocker.lib.AppAdPresenter;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.DialogHelper;
import welmevan.applocker.lib.EncodedStrings;
import welmevan.applocker.lib.PreferenceStore;
import ir.caldelio.TextViewPlus;
import welmevan.applocker.model.AdZone;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.davidmiguel.numberkeyboard.NumberKeyboard;
import com.davidmiguel.numberkeyboard.NumberKeyboardListener;
import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import online.devliving.passcodeview.PasscodeView;

/**
 * Activity holding every piece of lock-screen state; the listeners set up in bindViews,
 * setupSwitchClick and setupMenuListeners all read fields that onCreate fills, so none of them
 * works before onCreate has run.
 */
public class AppEnterPass extends AppCompatActivity {

    ImageView fingerprintIcon;
    ImageView passBackground;
    LinearLayout passTransLayout;
    LinearLayout lockBackLayout;
    TextViewPlus statusText;
    TextViewPlus switchText;
    TextViewPlus dateText;
    TextViewPlus appNameText;
    PasscodeView passcodeView;
    PatternLockView patternView;
    NumberKeyboard numberKeyboard;
    ImageView menuButton;
    ImageView appIcon;
    ImageView appIcon2;
    ImageView lockIcon;
    LinearLayout rootLayout;
    LinearLayout pinRootLayout;
    private FrameLayout pinBox;
    LinearLayout toolbar;
    LinearLayout menuLayout;
    LinearLayout fakeStatusLayout;
    LinearLayout forgetMenuItem;
    LinearLayout backgroundMenuItem;
    LinearLayout exitMenuItem;

    LinearLayout fakeCoverLayout;
    TextViewPlus fakeCoverText;
    LinearLayout closeButton;
    LinearLayout waitButton;
    LinearLayout adContainer;


    /**
     * Read from keyPasswordType with default "0"; "0" selects the PIN pad and passcode dots, any
     * other value selects the pattern view, both in bindViews and in the visibility logic of
     * onCreate.
     */
    String lockType;
    /**
     * Set to the activity itself in onCreate and used for preferences, dialogs, resources and
     * intents throughout.
     */
    Context appContext;
    /**
     * Kept as a field so a new alarm can release the previous player first and onDestroy can
     * release whatever is still held.
     */
    MediaPlayer alarmPlayer;


    Animation fadeOutAnimation;
    Animation fadeInAnimation;
    ProgressDialog progressDialog;

    Intent intent;
    boolean fingerprintEnabled;
    String packageName;

    private AppCompatActivity activity;


    private LocalDataStore dataStore;

    /**
     * fakeCoverEnabled comes from keyFakeError (any non-zero value enables it); fakeCoverShowing
     * is true only while the cover is visible, and onResume checks it so fingerprint listening is
     * not started behind the cover.
     */
    private boolean fakeCoverEnabled;
    private boolean fakeCoverShowing;
    /**
     * Tap counter and pending-exit flag used together by the wait button to tell a single tap from
     * a double tap within 250 ms.
     */
    private int waitClickCount;
    private boolean pendingExit;

    /**
     * Starts false and is set true by a delayed post 1200 ms after onCreate.
     */
    boolean inputReady = false;
    /**
     * Becomes true once the user switches from fingerprint to PIN or pattern; after that,
     * fingerprint results no longer change the icon and non-fatal fingerprint failures no longer
     * count as wrong attempts.
     */
    boolean switchedLock = false;

    /**
     * Start as empty strings; loadSavedCredentials overwrites only the one matching lockType, with
     * "0" as the default when nothing was saved. Entered values are compared to these with equals.
     */
    String storedPin = "";
    String storedPattern = "";
    String enteredPin = "";
    String enteredPattern = "";

    /**
     * Requests recorded before unlocking and acted on only inside unlockApp, so the extra screen
     * opens only after a correct credential.
     */
    private boolean openBackgroundSettings;
    private boolean openPassSettings;

    /**
     * True when keyBackground is 0; it selects the theme, layout, bar colours and the light-only
     * icons appIcon, appIcon2 and lockIcon.
     */
    boolean lightTheme;

    /**
     * When locking is off, opens MainActivity and finishes. When locking is on and keyPasswordInit
     * is non-empty, it returns and the lock screen carries on. When locking is on but no password
     * was ever initialised, it first clears the lock state and then opens MainActivity. onCreate
     * calls it before setContentView.
     */
    private void goToMainActivity() {
        Intent mainIntent;
        if (!MainActivity.isLockEnabled(appContext)) {
            mainIntent = new Intent(appContext, MainActivity.class);
        } else if (!App.lockManager.getValue(App.keyPasswordInit).equals(""))
            return;
        else {
            MainActivity.saveLockState(appContext, false);
            mainIntent = new Intent(appContext, MainActivity.class);
        }
        startActivity(mainIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Both wrappers call a first-run check and discard the result; the call still writes the
     * stored flag the first time.
     */
    private void checkFirstRunS() {
        isFirstRunS();
    }

    private void checkFirstRun() {
        isFirstRun();
    }

    /**
     * Switches from the fingerprint prompt to the configured PIN or pattern input and hides the
     * switch text and fingerprint icon. The fingerprint listener is not cancelled here, which is
     * why the status text offers the finger as an alternative.
     */
    private void setupSwitchClick() {
        switchText.setOnClickListener(v -> {
            switchText.setVisibility(View.GONE);
            switchedLock = true;
            // In the light layout the small app icon and lock icon belong to the fingerprint
            // prompt, so they are swapped for appIcon2 once input pads appear.
            if (lightTheme) {
                appIcon.setVisibility(View.GONE);
                appIcon2.setVisibility(View.VISIBLE);
                lockIcon.setVisibility(View.GONE);
            }
            if (lockType.equals("0")) {
                numberKeyboard.setVisibility(View.VISIBLE);
                passcodeView.setVisibility(View.VISIBLE);
                statusText.setText(appContext.getResources().getString(R.string.UsePinCodeOrFinger));
            } else {
                patternView.setVisibility(View.VISIBLE);
                statusText.setText(appContext.getResources().getString(R.string.UsePatternOrFinger));
            }
            // The image is cleared to the trans resource before hiding, so a later fingerprint
            // result cannot show a stale icon if the view reappears.
            fingerprintIcon.setImageResource(R.mipmap.trans);
            fingerprintIcon.setVisibility(View.GONE);
        });
    }

    /**
     * Email recovery dialog. The link to the question dialog is hidden when no answer is stored.
     * OK waits 700 ms, then checks the email format and compares it case-insensitively with the
     * stored email. It then checks connectivity and calls sendRecoveryEmail. Every outcome shows a
     * message and dismisses the dialog.
     */
    private void showForgetEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setCancelable(true);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_forgetpass, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        EditText emailField = dialogView.findViewById(R.id.email_et);
        TextViewPlus currentMail = dialogView.findViewById(R.id.curmail);
        FancyButton okBtn = dialogView.findViewById(R.id.okbtn);
        FancyButton cancelBtn = dialogView.findViewById(R.id.cancelbtn);
        TextViewPlus switchToQuestion = dialogView.findViewById(R.id.switcher);

        if (AppSettings.getStringPref(App.keyQuestionAnswer, "", appContext).equals("")) {
            switchToQuestion.setVisibility(View.GONE);
        }

        emailField.setHint("example@gmail.com");
        // Shows only the masked form of the stored address, so the user sees which email is
        // expected without the full value being revealed.
        currentMail.setText(getResources().getString(R.string.YourEmail) + " " + App.getMaskedEmail(appContext));

        okBtn.setOnClickListener(v -> new Handler().postDelayed(() -> {
            if (App.isValidEmail(emailField.getText().toString().trim())) {
                // The stored email defaults to "0", which never equals a valid address, so a
                // device without a saved email always gets the mismatch message.
                if (emailField.getText().toString().trim().equalsIgnoreCase(AppSettings.getStringPref(App.keyEmail, "0", appContext))) {
                    if (isNetworkAvailable()) {
                        sendRecoveryEmail();
                    } else {
                        new DialogHelper(activity).showMessage(getResources().getString(R.string.NoInternet), getResources().getString(R.string.NoInternetNote));
                    }
                } else {
                    new DialogHelper(activity).showMessage(getResources().getString(R.string.EmailNotMatch), getResources().getString(R.string.EmailNotMatchNote));
                }
            } else {
                new DialogHelper(activity).showMessage(getResources().getString(R.string.Error), getResources().getString(R.string.EmailIsNotValid));
            }
            dialog.dismiss();
        }, 700));

        cancelBtn.setOnClickListener(v -> dialog.dismiss());

        switchToQuestion.setOnClickListener(v -> {
            dialog.dismiss();
            showForgetQuestionDialog();
        });

        dialog.show();
    }

    /**
     * Security-question recovery dialog. A matching answer sets openPassSettings and unlocks, so
     * unlockApp then opens AppSettings with from=reset to let the user set a new password. The
     * email link is hidden when no email is saved (stored value "0").
     */
    private void showForgetQuestionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setCancelable(true);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_forgetpass_q, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        EditText answerField = dialogView.findViewById(R.id.answer);
        TextViewPlus questionText = dialogView.findViewById(R.id.question);
        FancyButton okBtn = dialogView.findViewById(R.id.okbtn);
        FancyButton cancelBtn = dialogView.findViewById(R.id.cancelbtn);
        TextViewPlus switchToEmail = dialogView.findViewById(R.id.switcher);

        if (AppSettings.getStringPref(App.keyEmail, "0", appContext).equals("0")) {
            switchToEmail.setVisibility(View.GONE);
        }

        // The stored answer is lowercased once when the dialog is built, and the typed answer is
        // trimmed and lowercased. Example: stored "Paris", typed " paris " gives "paris" on both
        // sides, which matches.
        String storedAnswer = AppSettings.getStringPref(App.keyQuestionAnswer, "", appContext).toLowerCase();
        int storedQuestionIndex = AppSettings.getIntPref(App.keyQuestion, 0, appContext);
        String customQuestion = AppSettings.getStringPref(App.keyCustomQuestion, "", appContext);

        // index 4 is the user's own question
        if (storedQuestionIndex == 4) {
            questionText.setText(customQuestion);
        } else {
            // Indexes 0 to 3 are looked up in the zquestions string array; 4 uses the custom text
            // instead.
            questionText.setText(getResources().getStringArray(R.array.zquestions)[storedQuestionIndex]);
        }

        okBtn.setOnClickListener(v -> new Handler().postDelayed(() -> {
            if (answerField.getText().toString().trim().toLowerCase().equals(storedAnswer)) {
                openPassSettings = true;
                unlockApp();
            } else {
                new DialogHelper(activity).showMessage(
                        getResources().getString(R.string.AnswerNotMatch),
                        getResources().getString(R.string.AnswerNotMatchNote)
                );
            }
            dialog.dismiss();
        }, 500));

        cancelBtn.setOnClickListener(v -> dialog.dismiss());

        switchToEmail.setOnClickListener(v -> {
            dialog.dismiss();
            showForgetEmailDialog();
        });

        dialog.show();
    }

    /**
     * Returns true only on the first call for key "noRan" in this activity's private preferences
     * (getPreferences), then stores true so every later call returns false. The two methods below
     * follow the same scheme with their own keys, so each flag is independent.
     */
    private boolean isFirstRun() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean ranBefore = prefs.getBoolean("noRan", false);
        if (!ranBefore) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("noRan", true);
            editor.apply();
        }
        return !ranBefore;
    }

    /**
     * Its key "noRanZZ23" is used only by onCreate, to store the "fa" language once on
     * non-googleplay builds.
     */
    private boolean isFirstRunLanguage() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean ranBefore = prefs.getBoolean("noRanZZ23", false);
        if (!ranBefore) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("noRanZZ23", true);
            editor.apply();
        }
        return !ranBefore;
    }

    private boolean isFirstRunS() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean ranBefore = prefs.getBoolean("noRanS", false);
        if (!ranBefore) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("noRanS", true);
            editor.apply();
        }
        return !ranBefore;
    }

    /**
     * Acts only when keyIntruderSelfie is 1. It increments wrongPassCounter and compares it with
     * the configured threshold. Below the threshold the new count is saved. At or above it, an
     * alarm plays when keyIntruderSelfieAlarm is 1 and CapPhoto is started unless already running.
     * The counter is written back only in the below-threshold branch.
     */
    private void handleWrongAttempt() {
        if (AppSettings.getIntPref(App.keyIntruderSelfie, 0, appContext) == 1) {
            int wrongCount = AppSettings.getIntPref("wrongPassCounter", 0, appContext);
            int selfieThreshold = AppSettings.getIntPref(App.keyIntruderSelfieTimes, 0, appContext);

            // stored option values 5..7 stand for 6, 8 and 10 attempts
            if (selfieThreshold == 5) selfieThreshold = 6;
            else if (selfieThreshold == 6) selfieThreshold = 8;
            else if (selfieThreshold == 7) selfieThreshold = 10;

            // Example: threshold option 6 maps to 8 attempts; a stored counter of 7 becomes 8
            // here, and 8 >= 8 triggers the alarm and capture. Option values other than 5, 6 and 7
            // are used as the count itself.
            wrongCount++;
            AppUtil.logError("CapPhoto Wrong Counter = " + wrongCount);

            if (wrongCount >= selfieThreshold) {
                if (AppSettings.getIntPref(App.keyIntruderSelfieAlarm, 0, appContext) == 1) {
                    // Any earlier player is stopped and released before a new one is created, so
                    // repeated triggers never leave two alarms playing. The try/catch covers
                    // MediaPlayer's state exceptions from a player in an unexpected state.
                    if (alarmPlayer != null) {
                        try {
                            if (alarmPlayer.isPlaying()) {
                                alarmPlayer.stop();
                            }
                            alarmPlayer.release();
                        } catch (Exception e) {
                            AppUtil.logError("MediaPlayer Error1 place3: " + e.getMessage());
                        }
                    }
                    alarmPlayer = MediaPlayer.create(this, R.raw.alarm);
                    alarmPlayer.setLooping(false);
                    alarmPlayer.start();
                }
                // Two independent checks must both say the service is idle before it starts:
                // AppUtil's running-service query and CapPhoto's own static running flag. Each
                // failing check logs which detector saw it running.
                if (!AppUtil.isServiceRunning(appContext, CapPhoto.class)) {
                    if (!CapPhoto.running) {
                        AppUtil.logError("CapPhoto Lifecycle : Service Started");
                        Intent captureIntent = new Intent(appContext, CapPhoto.class);
                        captureIntent.putExtra("package", "welmevan.invisibleapplocker");
                        appContext.startService(captureIntent);
                    } else {
                        AppUtil.logError("CapPhoto Lifecycle : Service Already Running (Detector 1)");
                    }
                } else {
                    AppUtil.logError("CapPhoto Lifecycle : Service Already Running (Detector 2)");
                }
            } else {
                AppSettings.saveIntPref("wrongPassCounter", wrongCount, appContext);
            }
        }
    }

    /**
     * Covers the lock screen with a fake "<app name> isNotResponding" message. The name depends on
     * keyIconHider: 0 or 1 gives the real name, 2 the fake name, anything else an empty name.
     * Close sends the user home through TopAppServiceBatteryLove.goHome. Fingerprint listening
     * starts only when the cover is dismissed.
     */
    private void showFakeErrorCover() {
        int iconType = AppSettings.getIntPref(App.keyIconHider, 0, this);
        String appName;

        switch (iconType) {
            case 0:
            case 1:
                appName = getResources().getString(R.string.app_name);
                break;
            case 2:
                appName = getResources().getString(R.string.app_namefake);
                break;
            default:
                appName = "";
                break;
        }

        // keyFakeErrorPassMode picks the dismiss gesture: 0 means double tap on wait, 1 means long
        // press. The other gesture on the same button exits the whole task.
        int fakeErrorMode = AppSettings.getIntPref(App.keyFakeErrorPassMode, 0, appContext);
        waitClickCount = 0;
        fakeCoverShowing = true;
        fakeCoverLayout.setVisibility(View.VISIBLE);
        fakeCoverText.setText(appName + " " + getResources().getString(R.string.isNotResponding));

        closeButton.setOnClickListener(v -> TopAppServiceBatteryLove.goHome(appContext));

        // mode 0: double tap on wait dismisses the cover, mode 1: long press does
        waitButton.setOnClickListener(v -> {
            AppUtil.logError("FakeError: waitbtn normal click");
            waitClickCount++;
            Handler handler = new Handler();
            Runnable r = () -> {
                waitClickCount = 0;
                if (pendingExit) finishAffinity();
            };
            if (waitClickCount == 1) {
                pendingExit = true;
                handler.postDelayed(r, 250);
            } else if (waitClickCount == 2) {
                pendingExit = false;
                if (fakeErrorMode == 0) {
                    startFingerprintListener();
                    fakeCoverLayout.setVisibility(View.GONE);
                    fakeCoverShowing = false;
                } else {
                    finishAffinity();
                }
            }
        });

        // Returning true consumes the long press, so the click listener does not also count it as
        // a tap.
        waitButton.setOnLongClickListener(v -> {
            AppUtil.logError("FakeError: waitbtn long click");
            if (fakeErrorMode == 1) {
                startFingerprintListener();
                fakeCoverLayout.setVisibility(View.GONE);
                fakeCoverShowing = false;
            } else {
                finishAffinity();
            }
            return true;
        });
    }

    /**
     * Maps keyWallpaperNumber values 2 to 6 to their built-in mipmaps; any other value, including
     * the default 1, keeps R.mipmap.background. Glide then loads the chosen resource into
     * passBackground.
     */
    private void loadBackground() {
        int bgNumber = AppSettings.getIntPref(App.keyWallpaperNumber, 1, appContext);
        int bgResource = R.mipmap.background;
        RequestManager requestManager;

        switch (bgNumber) {
            case 2:
                requestManager = Glide.with(appContext);
                bgResource = R.mipmap.background2;
                break;
            case 3:
                requestManager = Glide.with(appContext);
                bgResource = R.mipmap.background3;
                break;
            case 4:
                requestManager = Glide.with(appContext);
                bgResource = R.mipmap.background4;
                break;
            case 5:
                requestManager = Glide.with(appContext);
                bgResource = R.mipmap.background5;
                break;
            case 6:
                requestManager = Glide.with(appContext);
                bgResource = R.mipmap.background6;
                break;
            default:
                requestManager = Glide.with(appContext);
                break;
        }
        requestManager
                .load(bgResource)
                .into(passBackground);
    }

    /**
     * On googleplay builds, a Persian locale gets a Jalali date and other locales get "day / month
     * / year". Other builds always get a Jalali date and also set the given view's typeface to
     * App.fontSans as a side effect.
     */
    private String formatDate(TextViewPlus dateView) {
        String dateString = "";
        if (new EncodedStrings().targetMarket.equals("googleplay")) {
            if (Locale.getDefault().getLanguage().equals("fa")) {
                Calendar cal = Calendar.getInstance();
                // Only year, month and day are copied into a new GregorianCalendar, so the time of
                // day plays no part in the Jalali conversion.
                ir.huri.jcal.JalaliCalendar iranCal = new ir.huri.jcal.JalaliCalendar(new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
                dateString = iranCal.getDayOfWeekString() + ", " + iranCal.getDay() + " " + iranCal.getMonthString();
            } else {
                Calendar cal = Calendar.getInstance();
                // Calendar.MONTH is 0-based, hence the +1. Example: DAY_OF_MONTH 7 and MONTH 2
                // produce "7 / 3 / " followed by the year.
                dateString = cal.get(Calendar.DAY_OF_MONTH) + " / " + (cal.get(Calendar.MONTH) + 1) + " / " + cal.get(Calendar.YEAR);
            }
        } else {
            dateView.setTypeface(App.fontSans);
            Calendar cal = Calendar.getInstance();
            ir.huri.jcal.JalaliCalendar iranCal = new ir.huri.jcal.JalaliCalendar(new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
            dateString = iranCal.getDayOfWeekString() + ", " + iranCal.getDay() + " " + iranCal.getMonthString();
        }
        return dateString;
    }

    /**
     * A correct PIN unlocks. A wrong one resets the dots, shakes the passcode view, vibrates and
     * counts a wrong attempt.
     */
    private void onPasscodeResult(boolean success) {
        if (success) {
            unlockApp();
        } else {
            checkFirstRun();
            Animation shakeAnimation = AnimationUtils.loadAnimation(appContext, R.anim.shake);
            // The entered PIN is cleared before updating the view so the next digit starts a fresh
            // four-digit entry.
            enteredPin = "";
            passcodeView.setText(enteredPin);
            passcodeView.startAnimation(shakeAnimation);
            vibrate();
            handleWrongAttempt();

        }
    }

    /**
     * Success shows the OK icon (unless the user switched away), unlocks and stops the sensor. A
     * fatal failure shows a toast and logs the code without counting an attempt. A non-fatal
     * failure counts an attempt and shakes the error icon only while still in fingerprint mode.
     */
    private void onFingerprintResult(boolean success, int errorCode, CharSequence errorString, boolean fatal) {
        if (success) {
            if (!switchedLock)
                fingerprintIcon.setImageResource(R.mipmap.fingerprint_ok);
            unlockApp();
            App.logPair(">>>>", "finger deteceted successfully");
            // Authentication is cancelled after unlockApp so the sensor stops listening once the
            // screen is finishing.
            Reprint.cancelAuthentication();
        } else {
            checkFirstRun();
            vibrate();
            if (fatal) {
                AppUtil.showToast(appContext, getResources().getString(R.string.FingerprintFatalError));
                AppUtil.logError("FingerError: errorcode:" + errorCode + "  - error msg: " + errorString);
            } else {
                if (!switchedLock) {
                    fingerprintIcon.setImageResource(R.mipmap.fingerprint_error);
                    Animation shakeAnimation = AnimationUtils.loadAnimation(appContext, R.anim.shake);
                    fingerprintIcon.startAnimation(shakeAnimation);
                    handleWrongAttempt();
                }
            }
            App.logPair(">>>>", "finger NOT deteceted");
            // errorString comes from Reprint on failure; the success path passes "" so this line
            // only runs with a real failure value.
            App.logPair("RePrint", "error:" + errorString.toString());
        }
    }
    /**
     * A wrong pattern is cleared from the view so the user can draw again at once, then counted
     * like any other wrong attempt.
     */
    private void onPatternResult(boolean success) {
        if (success) {
            unlockApp();
        } else {
            checkFirstRun();
            vibrate();
            patternView.clearPattern();
            handleWrongAttempt();
        }
    }

    /**
     * Reads zone 1 from the cached config in dataStore; when it is null, no banner is shown and
     * only a log line is written. The banner click listener does nothing.
     */
    private void loadAd() {
        final AppAdPresenter adPresenter1 = new AppAdPresenter(appContext, adContainer);
        AdZone adZone1 = dataStore.loadConfig().getZone1();
        if (adZone1 != null) {
            AppUtil.logError("SAD, adZone1 is NOT null");
            adPresenter1.showBanner(adZone1, new AppAdPresenter.BannerClickListener() {
                @Override
                public void onClick() {

                }
            });
        } else {
            AppUtil.logError("SAD, adZone1 is null");
        }
    }


    /**
     * The menu starts hidden and toggles with a fade. Hiding waits 100 ms so the fade-out
     * animation is visible before the view becomes GONE. The forget item opens recovery, the
     * background item defers ChooseBackground until unlock, and exit ends the whole task.
     */
    private void setupMenuListeners() {
        menuLayout.setVisibility(View.GONE);
        menuLayout.invalidate();
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_up);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_down);

        menuButton.setOnClickListener(v -> {
            if (menuLayout.getVisibility() == View.VISIBLE) {
                menuLayout.startAnimation(fadeOutAnimation);
                new Handler().postDelayed(() -> menuLayout.setVisibility(View.GONE), 100);
            } else {
                menuLayout.setVisibility(View.VISIBLE);
                menuLayout.startAnimation(fadeInAnimation);
            }
        });

        forgetMenuItem.setOnClickListener(v -> {
            showRecoveryDialog();
            if (menuLayout.getVisibility() == View.VISIBLE) {
                menuLayout.startAnimation(fadeOutAnimation);
                new Handler().postDelayed(() -> {
                    menuLayout.setVisibility(View.GONE);
                    menuLayout.invalidate();
                }, 100);
            }
        });

        backgroundMenuItem.setOnClickListener(v -> {
            // Only records the request and animates the PIN box; ChooseBackground opens in
            // unlockApp after a correct credential.
            openBackgroundSettings = true;
            Animation scaleAnimation = AnimationUtils.loadAnimation(appContext, R.anim.scale_up);
            pinBox.startAnimation(scaleAnimation);
            if (menuLayout.getVisibility() == View.VISIBLE) {
                menuLayout.startAnimation(fadeOutAnimation);
                new Handler().postDelayed(() -> {
                    menuLayout.setVisibility(View.GONE);
                    menuLayout.invalidate();
                }, 100);
            }
        });

        exitMenuItem.setOnClickListener(v -> finishAffinity());
    }

    /**
     * Digits append to enteredPin up to four characters and the right auxiliary key deletes the
     * last one; the left key is ignored. On versions before Lollipop the backspace drawable is set
     * explicitly. When PasscodeView reports a complete entry, the field enteredPin (not the
     * callback argument) is compared with storedPin.
     */
    private void setupPinPad() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            numberKeyboard.setRightAuxButtonBackground(R.drawable.ic_backspaceme);
        }
        numberKeyboard.setListener(new NumberKeyboardListener() {
            @Override
            public void onNumberClicked(int numberClicked) {
                // Example: with "123" entered, a tap on 4 gives "1234"; any further digit is
                // ignored until a deletion.
                if (enteredPin.length() < 4) {
                    enteredPin += numberClicked;
                    passcodeView.setText(enteredPin);
                }
            }

            @Override
            public void onLeftAuxButtonClicked() {
            }

            @Override
            public void onRightAuxButtonClicked() {
                if (enteredPin.length() > 0) {
                    // Drops the last character; on an empty PIN the length check skips it, so
                    // nothing changes.
                    enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                    passcodeView.setText(enteredPin);
                }
            }
        });

        passcodeView.setPasscodeEntryListener(new PasscodeView.PasscodeEntryListener() {
            @Override
            public void onPasscodeEntered(String passcode) {
                boolean isCorrect = storedPin.equals(enteredPin);
                onPasscodeResult(isCorrect);
            }
        });
    }

    /**
     * Only completion matters: the drawn dots are turned into a string by PatternLockUtils and
     * compared with the stored pattern string; progress, start and clear events are ignored.
     */
    private void setupPatternPad() {
        patternView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                enteredPattern = PatternLockUtils.patternToString(patternView, pattern);
                boolean isCorrect = storedPattern.equals(enteredPattern);
                onPatternResult(isCorrect);
            }

            @Override
            public void onCleared() {
            }
        });
    }

    /**
     * Starts Reprint authentication and routes both outcomes into onFingerprintResult, with
     * success mapped to error code 0, an empty message and not fatal. It is called from onCreate,
     * onResume and the fake-cover dismissal.
     */
    private void startFingerprintListener() {
        AppUtil.logError("Ftest: StartFingerListener func called");
        Reprint.authenticate(new AuthenticationListener() {
            @Override
            public void onSuccess(int moduleTag) {
                onFingerprintResult(true, 0, "", false);
            }

            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorString, int moduleTag, int errorCode) {
                onFingerprintResult(false, errorCode, errorString, fatal);
            }
        });
    }

    /**
     * Loads only the credential for the current lock type; the other stays "". A missing value
     * reads as "0".
     */
    private void loadSavedCredentials() {
        if (lockType.equals("0")) {
            storedPin = AppSettings.getStringPref(App.keyPincode, "0", appContext);
        } else {
            storedPattern = AppSettings.getStringPref(App.keyPattern, "0", appContext);
        }
    }

    /**
     * Needs lockType and lightTheme set first, because it chooses the PIN or pattern listeners and
     * the background from them. All input views are hidden here; onCreate makes the right ones
     * visible afterwards.
     */
    private void bindViews() {
        fingerprintIcon = findViewById(R.id.lock);
        passBackground = findViewById(R.id.passback);
        passTransLayout = findViewById(R.id.passtrans);
        lockBackLayout = findViewById(R.id.lockback);
        statusText = findViewById(R.id.status);
        switchText = findViewById(R.id.switchtv);
        dateText = findViewById(R.id.date);
        appNameText = findViewById(R.id.appname);
        passcodeView = findViewById(R.id.passcode_view);
        patternView = findViewById(R.id.patternpad);
        numberKeyboard = findViewById(R.id.pinpad);
        menuButton = findViewById(R.id.menu);
        appIcon = findViewById(R.id.appicon);
        appIcon2 = findViewById(R.id.appicon2);
        lockIcon = findViewById(R.id.lock_ic);
        rootLayout = findViewById(R.id.rootlayout);
        pinRootLayout = findViewById(R.id.rootlayout_pinpass);
        pinBox = findViewById(R.id.pinbox);
        toolbar = findViewById(R.id.toolbar);
        menuLayout = findViewById(R.id.item_menu_layout);
        fakeStatusLayout = findViewById(R.id.statusfake);
        forgetMenuItem = findViewById(R.id.item_menu_forget);
        backgroundMenuItem = findViewById(R.id.item_menu_background);
        exitMenuItem = findViewById(R.id.item_menu_exit);
        numberKeyboard.setVisibility(View.GONE);
        passcodeView.setVisibility(View.GONE);
        patternView.setVisibility(View.GONE);
        fakeCoverLayout = findViewById(R.id.fake_cover_root);
        fakeCoverText = findViewById(R.id.fake_cover_text);
        closeButton = findViewById(R.id.closebtn);
        waitButton = findViewById(R.id.waitbtn);
        adContainer = findViewById(R.id.adcontainer);
        adContainer.setVisibility(View.VISIBLE);

        if (lockType.equals("0")) {
            switchText.setText(getResources().getString(R.string.UsePinCode));
            setupPinPad();
        } else {
            switchText.setText(getResources().getString(R.string.UsePattern));
            setupPatternPad();
        }
        // keyIconHider 0 or 1 shows the real icon and name, 2 the fake ones; any other value
        // leaves the layout's defaults.
        int iconType = AppSettings.getIntPref(App.keyIconHider, 0, this);
        switch (iconType) {
            case 0:
            case 1:
                appIcon.setImageResource(R.mipmap.ic_iconpro3);
                appIcon2.setImageResource(R.mipmap.ic_iconpro3);
                appNameText.setText(getResources().getString(R.string.app_name));
                break;
            case 2:
                appIcon.setImageResource(R.mipmap.ic_fake);
                appIcon2.setImageResource(R.mipmap.ic_fake);
                appNameText.setText(getResources().getString(R.string.app_namefake));
                break;
        }
        dateText.setText(formatDate(dateText));
        // fadeOutAnimation is created later in setupMenuListeners, but this listener reads it only
        // when tapped, by which time onCreate has set it.
        rootLayout.setOnClickListener(v -> {
            if (menuLayout.getVisibility() == View.VISIBLE) {
                menuLayout.startAnimation(fadeOutAnimation);
                new Handler().postDelayed(() -> menuLayout.setVisibility(View.GONE), 100);
            }
        });
        pinRootLayout.setOnClickListener(v -> {
            if (menuLayout.getVisibility() == View.VISIBLE) {
                menuLayout.startAnimation(fadeOutAnimation);
                new Handler().postDelayed(() -> menuLayout.setVisibility(View.GONE), 100);
            }
        });
        fakeStatusLayout.setVisibility(View.GONE);
        // Only the dark layout gets a background image. keyBackground 2 (the default), or no saved
        // custom file, uses the built-in wallpapers; otherwise the custom file is loaded.
        if (!lightTheme) {
            if (AppSettings.getIntPref(App.keyBackground, 2, appContext) == 2 || !ChooseBackground.hasBackgroundFile(appContext)) {
                loadBackground();
            } else {
                // custom background file: bypass caches so a newly chosen image shows up
                RequestOptions options = new RequestOptions()
                        .signature(new ObjectKey(Long.valueOf(System.currentTimeMillis())))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(appContext)
                        .load(ChooseBackground.getBackgroundFile(appContext))
                        .apply(options)
                        .into(passBackground);
            }
        }

    }

    /**
     * Vibrates for 100 ms; any exception is swallowed so a failed vibration never interrupts the
     * wrong-attempt handling that follows.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            vibrator.vibrate(100);
        } catch (Exception e) {
        }
    }

    /**
     * Sets MainActivity.sessionFlag to App.statusOn before leaving. When keyHuw is 0 on a Huawei
     * device, only Huawee starts and the settings requests are skipped. Otherwise MainActivity
     * starts unless its lifecycle observer reports it alive. Then ChooseBackground and/or
     * AppSettings with from=reset stack on top. Both paths finish this screen with the same
     * transition.
     */
    private void unlockApp() {
        MainActivity.sessionFlag = App.statusOn;
        Intent nextIntent;
        if (AppSettings.getIntPref(App.keyHuw, 0, appContext) == 0 && AppUtil.isHuawei()) {
            nextIntent = new Intent(appContext, Huawee.class);
            startActivity(nextIntent);
        } else {
            if (MainActivity.lifecycleObserver != null) {
                if (MainActivity.lifecycleObserver.isAlive()) {
                    AppUtil.logError("Lifecycle Log: mainActivity Observer Activity Alive");
                } else {
                    AppUtil.logError("Lifecycle Log: mainActivity Observer Activity NOT Alive (New Intent)");
                    nextIntent = new Intent(appContext, MainActivity.class);
                    startActivity(nextIntent);
                }
            } else {
                AppUtil.logError("Lifecycle Log: mainActivityObserver is NULL ");
                nextIntent = new Intent(appContext, MainActivity.class);
                startActivity(nextIntent);
            }
            if (openBackgroundSettings) {
                AppUtil.logError("Lifecycle Log: Open Background Settings");
                startActivity(new Intent(appContext, ChooseBackground.class));
            }
            if (openPassSettings) {
                AppUtil.logError("Lifecycle Log: Open Change Pass Settings");
                nextIntent = new Intent(appContext, AppSettings.class);
                nextIntent.putExtra("from", "reset");
                startActivity(nextIntent);
            }
        }
        overridePendingTransition(R.anim.dead_background, R.anim.fade_and_scalein);
        finish();
    }

    /**
     * On P and newer both blocks run, and the second (M and newer) sets the final flags and
     * colours. Light theme uses white bars with dark icons, and dark theme clears all flags to 0
     * with black bars. API 21 and 22 get the pin-screen colours, and older versions are left
     * unchanged.
     */
    private void applyStatusBarTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (lightTheme) {
                Window window = getWindow();
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(appContext, R.color.white));
                window.setNavigationBarColor(ContextCompat.getColor(appContext, R.color.white));
                App.logDebug("notifcolor: light_theme : true");
            } else {
                Window window = getWindow();
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility());
                getWindow().setStatusBarColor(ContextCompat.getColor(appContext, R.color.black));
                window.setNavigationBarColor(getResources().getColor(R.color.black, getTheme()));
                App.logDebug("notifcolor: dark_theme : true");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightTheme) {
                Window window = getWindow();
                View decorView = window.getDecorView();
                int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                decorView.setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(appContext, R.color.white));
                window.setNavigationBarColor(ContextCompat.getColor(appContext, R.color.white));
                App.logDebug("notifcolor: light_theme : true");
            } else {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(0);
                getWindow().setStatusBarColor(ContextCompat.getColor(appContext, R.color.black));
                window.setNavigationBarColor(ContextCompat.getColor(appContext, R.color.black));
                App.logDebug("notifcolor: dark_theme : true");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            App.logDebug("notifcolor: SDK_INT >= 21");
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statuscolorpin));
            window.setNavigationBarColor(getResources().getColor(R.color.navcolorpin));
        }
    }

    /**
     * Email recovery takes priority whenever an email is saved (any value other than "0"). The
     * question is used only when there is no email, and an error message appears when neither
     * exists. Called from the menu and from onCreate when started with from=service.
     */
    public void showRecoveryDialog() {
        if (AppSettings.getStringPref(App.keyEmail, "0", appContext).equals("0")
                && AppSettings.getStringPref(App.keyQuestionAnswer, "", appContext).equals("")) {
            new DialogHelper(activity).showMessage(getResources().getString(R.string.Error), getResources().getString(R.string.NoRecoveryOption));
        } else if (!AppSettings.getStringPref(App.keyEmail, "0", appContext).equals("0")) {
            showForgetEmailDialog();
        } else {
            showForgetQuestionDialog();
        }
    }

    /**
     * Returns false when there is no active network, and true when one exists and is connected or
     * connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Back ends every activity of this task instead of returning to a previous screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    /**
     * The order matters. Language comes before the layout so it inflates in the chosen locale.
     * Theme comes before setContentView. lockType and lightTheme are read before bindViews.
     * Credentials load before any input can be completed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;

        dataStore = new LocalDataStore(appContext);
        activity = this;
        String language = new PreferenceStore(appContext).getValue("lang");
        if (!language.equals("")) {
            AppUtil.setLanguage(appContext, language);
        }
        fakeCoverShowing = false;
        openBackgroundSettings = false;
        openPassSettings = false;

        if (AppSettings.getIntPref(App.keyBackground, 2, appContext) == 0) {
            lightTheme = true;
            setTheme(R.style.AppThemeDay);
        } else {
            lightTheme = false;
            setTheme(R.style.AppThemeNight);
        }
        // The read is done only to catch a failure; if keyIconHider cannot be read as an int, it
        // is rewritten as 0 so later reads in bindViews and showFakeErrorCover succeed.
        try {
            AppSettings.getIntPref(App.keyIconHider, 0, appContext);
        } catch (Exception e) {
            App.logPair("Data load Error", e.getMessage().toString());
            AppSettings.saveIntPref(App.keyIconHider, 0, appContext);
        }
        applyStatusBarTheme();
        goToMainActivity();
        // The language was already applied above from the earlier stored value, so "fa" saved here
        // on the first launch takes effect when "lang" is next read.
        if (isFirstRunLanguage() && !new EncodedStrings().targetMarket.equals("googleplay")) {
            AppUtil.logError("LanguageLog : save farsi");
            new PreferenceStore(appContext).putValue("lang", "fa");
        } else
            AppUtil.logError("LanguageLog : iran but not first time");
        if (lightTheme)
            setContentView(R.layout.password_layout_enter_light);
        else
            setContentView(R.layout.password_layout_enter_dark);
        if (AppSettings.getIntPref(App.keyFakeError, 0, appContext) == 0) {
            fakeCoverEnabled = false;
        } else
            fakeCoverEnabled = true;
        // Only keyFinger value 2 turns on the fingerprint-first layout; other values go straight
        // to PIN or pattern.
        if (AppSettings.getIntPref(App.keyFinger, 0, appContext) == 2) {
            fingerprintEnabled = true;
        } else {
            fingerprintEnabled = false;
        }
        lockType = AppSettings.getStringPref(App.keyPasswordType, "0", appContext);
        inputReady = false;

        new Handler().postDelayed(() -> inputReady = true, 1200);

        packageName = this.getApplicationContext().getPackageName();
        bindViews();
        intent = getIntent();
        // "service" opens recovery at once, and "service_2" pre-sets openBackgroundSettings so the
        // background picker opens after a correct unlock.
        if (intent.hasExtra("from")) {
            if (intent.getStringExtra("from").equals("service")) {
                showRecoveryDialog();
            }
            if (intent.getStringExtra("from").equals("service_2")) {
                openBackgroundSettings = true;
                statusText.setText(R.string.LoginToChangeBackground);
                Animation scaleAnimation = AnimationUtils.loadAnimation(appContext, R.anim.scale_up);
                statusText.startAnimation(scaleAnimation);
            }
        }
        // With the cover enabled, listening is deferred until the cover is dismissed; otherwise it
        // starts here whatever fingerprintEnabled says.
        if (fakeCoverEnabled)
            showFakeErrorCover();
        else
            startFingerprintListener();
        loadSavedCredentials();
        loadAd();
        checkFirstRunS();
        // Fingerprint mode shows the sensor prompt and the switch link and keeps both input pads
        // hidden until the user taps the switch text.
        if (fingerprintEnabled) {

            fingerprintIcon.setVisibility(View.VISIBLE);
            switchText.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            numberKeyboard.setVisibility(View.GONE);
            passcodeView.setVisibility(View.GONE);


            if (lightTheme) {
                appIcon.setVisibility(View.VISIBLE);
                appIcon2.setVisibility(View.GONE);
                lockIcon.setVisibility(View.VISIBLE);
            }

            statusText.setText(getResources().getString(R.string.TouchFingerprintSensor));
            if (lightTheme)
                fingerprintIcon.setImageResource(R.mipmap.fingerprint);
            else
                fingerprintIcon.setImageResource(R.mipmap.fingerprintw);
            App.logPair(">>>>", "listen to finger started in activity");

        } else {
            // Without fingerprint, exactly one input is shown: the PIN pad and dots for lockType
            // "0", the pattern view otherwise.
            if (lightTheme) {
                appIcon.setVisibility(View.GONE);
                appIcon2.setVisibility(View.VISIBLE);
                lockIcon.setVisibility(View.GONE);
            }

            if (lockType.equals("0")) {
                fingerprintIcon.setVisibility(View.GONE);
                switchText.setVisibility(View.GONE);
                patternView.setVisibility(View.GONE);
                numberKeyboard.setVisibility(View.VISIBLE);
                passcodeView.setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(R.string.EnterPinCode));
            } else {
                fingerprintIcon.setVisibility(View.GONE);
                switchText.setVisibility(View.GONE);
                patternView.setVisibility(View.VISIBLE);
                numberKeyboard.setVisibility(View.GONE);
                passcodeView.setVisibility(View.GONE);
                statusText.setText(getResources().getString(R.string.EnterPattern));
            }
        }
        // Wired after the visibility setup so the switch link reveals the pad that bindViews
        // prepared.
        setupSwitchClick();
        setupMenuListeners();
    }

    /**
     * Cancels Reprint so no fingerprint callback reaches a destroyed activity, then stops and
     * releases the alarm; exceptions from the player are only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Reprint.cancelAuthentication();
        try {
            if (alarmPlayer != null) {
                alarmPlayer.stop();
                alarmPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Apart from the superclass call, nothing runs here; the inputReady check has no body.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (inputReady) {
        }
    }

    /**
     * Restarts fingerprint listening each time the screen returns to the foreground. Without the
     * cover it restarts only when keyFinger is 2. With the cover enabled it restarts only once the
     * cover is gone, so the sensor never listens behind the cover.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.logError("Ftest: onResume");
        if (AppSettings.getIntPref(App.keyFinger, 0, appContext) == 2 && !fakeCoverEnabled) {
            startFingerprintListener();
            AppUtil.logError("Ftest: fake_error_active = false  ==> StartFingerListener();");
        }
        if (fakeCoverEnabled)
            if (!fakeCoverShowing) {
                startFingerprintListener();
                AppUtil.logError("Ftest: fake_error IS ACTIVE && !fake_error_is_showing ==> StartFingerListener();");
            } else
                AppUtil.logError("Ftest: fake_error IS ACTIVE && fake_error_is_showing DONT LISTEN NOW!");

    }


    /**
     * Shows a progress dialog and builds the password to send. It sends the stored email, lock
     * type and password through ServerClient.authenticate to the secondary API address from the
     * cached config. Both callbacks dismiss the progress dialog. Success also calls
     * sendTestCounter(1) and confirms, while failure shows the returned error code.
     */
    public void sendRecoveryEmail() {
        progressDialog = ProgressDialog.show(appContext, "", getResources().getString(R.string.EmailIsSending), true);
        progressDialog.show();
        String password = "";
        if (AppSettings.getStringPref(App.keyPasswordType, "0", appContext).equals("0")) {
            password = AppSettings.getStringPref(App.keyPincode, "0", appContext);
        } else {
            // pattern dots are stored 0-based and sent 1-based
            String rawPassword = AppSettings.getStringPref(App.keyPattern, "0", appContext);
            for (int i = 0; i < rawPassword.length(); i++) {
                // Each stored pattern character must be a single digit, or parseInt throws.
                // Example: stored "0125" is sent as "1236".
                password = password + (Integer.parseInt(String.valueOf(rawPassword.charAt(i))) + 1);
            }
        }
        ServerClient server = new ServerClient();
        server.authenticate(dataStore.loadConfig().getSecondaryApiAddress(), AppSettings.getStringPref(App.keyEmail, "0", appContext), AppSettings.getStringPref(App.keyPasswordType, "0", appContext), password,
                new ServerClient.VerifyCallback() {
                    @Override
                    public void onOk(String result) {
                        server.sendTestCounter(1);
                        progressDialog.dismiss();
                        new DialogHelper(activity).showMessage(
                                getResources().getString(R.string.EmailSent),
                                getResources().getString(R.string.EmailSentNote));
                    }

                    @Override
                    public void onFail(String error) {
                        progressDialog.dismiss();
                        new DialogHelper(activity).showMessage(
                                getResources().getString(R.string.Error),
                                getResources().getString(R.string.EmailNotSentNote) + "\n code:" + error);
                    }
                });
    }
}
