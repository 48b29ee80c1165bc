/*
 * Shows a full-screen lock overlay over a locked app and removes it once the user proves who they
 * are. onStartCommand reads the theme, fingerprint, fake-error and lock-type settings into fields,
 * then setupLockScreen attaches the overlay window, binds its views, wires PIN or pattern input
 * and draws the wallpaper, ad banner and menu. The window manager, overlay view, params and alarm
 * player are static, so a later start in the same process can re-add the existing overlay instead
 * of building a new one. A correct code goes through unlock, which adds the package to the
 * whitelist and calls finishService. finishService removes the window and stops the service after
 * a short delay.
 */
package welmevan.applocker.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import welmevan.applocker.Activities.AppEnterPass;
import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.ChooseBackground;
import welmevan.applocker.Activities.FingerPrintActivity;
import welmevan.applocker.Activities.InstalledAppsList;
import welmevan.applocker.App;
import welmevan.applocker.R;
import welmevan.applocker.data.LocalDataStore;
import welmevan.applocker.lib.AppAdPresenter;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.EncodedStrings;
import welmevan.applocker.lib.FrameLayoutWithBackDetect;
import welmevan.applocker.model.AdZone;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.davidmiguel.numberkeyboard.NumberKeyboard;
import com.davidmiguel.numberkeyboard.NumberKeyboardListener;
import com.github.ajalt.reprint.core.Reprint;

import ir.caldelio.TextViewPlus;
import ir.huri.jcal.JalaliCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import online.devliving.passcodeview.PasscodeView;

public class EnterLockService extends Service {

    /**
     * Static so the overlay outlives one service instance: addWindowView checks it for null to
     * decide whether createWindow must run first, and releaseWindowManager uses it to detach
     * lockView.
     */
    public static WindowManager windowManager;
    public static WindowManager.LayoutParams layoutParams;
    public static MediaPlayer alarmPlayer;
    /**
     * The inflated overlay root, shared across service starts; bindViews looks up every child view
     * from it, so it must exist before bindViews runs.
     */
    public static FrameLayoutWithBackDetect lockView;
    /**
     * Set true when the user switches from the fingerprint prompt to PIN or pattern entry, and
     * cleared by markServiceStopped.
     */
    public static boolean passServiceActive = false;
    public static ImageView lockIcon;
    public static String lockedPackage;
    /**
     * True when the overlay was freshly built or attaching it threw, false when an existing
     * overlay was only re-added; changeAd takes it as its force flag to decide whether a new
     * banner must be loaded.
     */
    private boolean windowAdded;
    ImageView lockIconSmall;
    LocalDataStore dataStore;
    LinearLayout fakeCoverRoot;
    LinearLayout waitButton;
    LinearLayout closeButton;
    TextViewPlus fakeCoverText;
    private boolean fakeCoverEnabled;
    /**
     * Counts taps on the fake cover's wait button inside the 250 ms window; reset by
     * showNotResponding and by each delayed runnable.
     */
    private int waitClickCount;
    /**
     * Armed by the first wait tap and disarmed by a second one; the delayed runnable reads it to
     * decide whether to send the user home.
     */
    private boolean pendingExit;
    Intent startIntent;
    Context context;
    TextViewPlus switchText;
    TextViewPlus dateText;
    TextViewPlus appNameText;
    PasscodeView passcodeView;
    PatternLockView patternView;
    ImageView backgroundImage;
    NumberKeyboard pinKeyboard;
    LinearLayout statusFake;
    /**
     * Lock type as stored in settings: "0" selects PIN entry, any other value selects pattern
     * entry.
     */
    String lockType;
    LinearLayout rootLayout;
    LinearLayout rootLayoutPin;
    LinearLayout exitItem;
    LinearLayout backgroundItem;
    LinearLayout forgetItem;
    LinearLayout menuLayout;
    LinearLayout adContainer;
    LinearLayout toolbar;
    ImageView menuButton;
    ImageView appIcon;
    ImageView appIconSecondary;
    TextViewPlus statusText;
    Animation fadeInDown;
    Animation fadeOutUp;
    boolean fingerprintEnabled;
    boolean lightTheme; //or dark
    /**
     * Stored secrets loaded by loadStoredCode and compared by string equality with what the user
     * enters; the one for the unused lock type keeps its initial empty value.
     */
    String pinCode = "";
    String patternCode = "";
    /**
     * What the user has typed or drawn so far. enteredPin grows one digit per key press up to four
     * digits.
     */
    String enteredPin = "";
    String enteredPattern = "";
    private FrameLayout pinBox;

    /**
     * The branch depends on EncodedStrings.targetMarket. Only the "googleplay" build with a
     * non-"fa" locale uses the plain day / month / year form.
     */
    private String formatDate(TextViewPlus txtDate) {
        // In the non-fa Google Play branch, Calendar.MONTH counts from zero, so the value 2 is
        // printed as 3: day 5 of that month shows as "5 / 3 / year". Both other branches convert
        // today's Gregorian date to the Jalali calendar and print weekday, day and month name.
        EncodedStrings encodedStrings = new EncodedStrings();
        String appType = encodedStrings.targetMarket;
        if (appType.equals("googleplay")) {
            if (Locale.getDefault().getLanguage().equals("fa")) {
                Calendar calendar = Calendar.getInstance();
                GregorianCalendar gregCal = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                JalaliCalendar persianDate = new JalaliCalendar(gregCal);
                return persianDate.getDayOfWeekString() + ", " + persianDate.getDay() + " " + persianDate.getMonthString();
            } else {
                Calendar calendar = Calendar.getInstance();
                return calendar.get(Calendar.DAY_OF_MONTH) + " / " + (calendar.get(Calendar.MONTH) + 1) + " / " + calendar.get(Calendar.YEAR);
            }
        } else {
            // Only this branch changes the view's typeface, so the date field gets App.fontSans
            // before its Jalali text is set.
            txtDate.setTypeface(App.fontSans);
            Calendar calendar = Calendar.getInstance();
            GregorianCalendar gregCal = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            JalaliCalendar persianDate = new JalaliCalendar(gregCal);
            return persianDate.getDayOfWeekString() + ", " + persianDate.getDay() + " " + persianDate.getMonthString();
        }

    }

    public static void vibrate(Context context) {
        // Vibrates for 100 ms. Any exception is swallowed, including one from a null vibrator, so
        // a device without a vibrator still handles the wrong-code path.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            vibrator.vibrate(100);
        } catch (Exception e) {
        }
    }

    /**
     * Detaches the shared overlay from the window manager. The from tag only labels the log line.
     * A failure, for example when the view is not attached, is logged and not rethrown.
     */
    public static void releaseWindowManager(String from) {
        try {
            windowManager.removeView(lockView);
            AppUtil.logError("ReleaseWindowManager Happened from: " + from);
        } catch (Exception e) {
            AppUtil.logError("ReleaseWindowManager Error: Release Window Manager from: " + from + "Error: -> " + e.getMessage());
        }
    }

    /**
     * Clears both this service's flag and TopAppServiceBatteryLove.passScreenRunning;
     * markServiceRunning sets only the latter.
     */
    public static void markServiceStopped() {

        passServiceActive = false;
        TopAppServiceBatteryLove.passScreenRunning = false;
        AppUtil.logError("PassServiceRunning ==> false  .happend");
    }

    /**
     * Stops and releases the alarm player if one exists. Errors are logged and swallowed so the
     * rest of the shutdown sequence in finishService still runs.
     */
    public static void releaseAlarm() {
        try {
            if (alarmPlayer != null) {
                alarmPlayer.stop();
                alarmPlayer.release();
            }
        } catch (Exception e) {
            AppUtil.logError("Error: Release Alert SoundPlayer: " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Closes the fingerprint activity that startFingerprintActivity may have opened and
        // cancels any pending Reprint scan. Each step has its own try so a failure in the first
        // does not skip the second. The overlay itself is removed earlier, in finishService,
        // before stopSelf.
        AppUtil.logError("onDestroy Happened");
        try {
            if (FingerPrintActivity.activeInstance != null && !FingerPrintActivity.activeInstance.isFinishing()) {
                AppUtil.logError("FingerActivity : FingerPrintActivity.fingeractivity.finish(); from LockSCren");
                FingerPrintActivity.activeInstance.finish();
            }
        } catch (Exception e) {
            AppUtil.logError(e.getMessage());
        }

        try {
            Reprint.cancelAuthentication();
        } catch (Exception e) {
            AppUtil.logError(e.getMessage());
        }
        super.onDestroy();
    }

    private void setupLockScreen() {
        // The order matters: addWindowView must run first because it creates lockView when none
        // exists, and lockedPackage must be read before bindViews, which uses it for the app label
        // and icon.
        addWindowView();
        lockedPackage = startIntent.getStringExtra("pn");
        markServiceRunning();
        bindViews();
        // With the fake cover enabled, the fingerprint activity is not started here; the
        // wait-button handlers in showNotResponding start it once the user gets past the cover.
        if (fakeCoverEnabled) {
            showNotResponding(getAppLabel(lockedPackage));
        } else {
            startFingerprintActivity();
        }
        // Runs after bindViews, which is still fine because the input listeners read pinCode and
        // patternCode only when the user finishes entering a code.
        loadStoredCode();
        // windowAdded is true after a fresh build or a failed add, which forces a new banner; on a
        // plain re-add the earlier banner is kept.
        changeAd(windowAdded);
        // Fingerprint mode shows the lock icon and the switch link and hides all code entry, so
        // the user scans first and can tap the switch link to fall back to PIN or pattern.
        if (fingerprintEnabled) {
            //Show Fingerprint View
            lockIcon.setVisibility(View.VISIBLE);
            switchText.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            pinKeyboard.setVisibility(View.GONE);
            passcodeView.setVisibility(View.GONE);
            if (lightTheme) {
                appIcon.setVisibility(View.VISIBLE);
                appIconSecondary.setVisibility(View.GONE);
                lockIconSmall.setVisibility(View.VISIBLE);
            }
            statusText.setText(context.getResources().getString(R.string.TouchFingerprintSensor));
            if (lightTheme) {
                lockIcon.setImageResource(R.mipmap.fingerprint);
            } else {
                lockIcon.setImageResource(R.mipmap.fingerprintw);
            }
        } else {
            //Show Pin/Pattern view
            if (lightTheme) {
                appIcon.setVisibility(View.GONE);
                appIconSecondary.setVisibility(View.VISIBLE);
                lockIconSmall.setVisibility(View.GONE);
            }
            // With fingerprint off, only the input matching lockType is shown: the keypad and dots
            // for "0", or the pattern grid otherwise.
            if (lockType.equals("0")) {
                lockIcon.setVisibility(View.GONE);
                switchText.setVisibility(View.GONE);
                patternView.setVisibility(View.GONE);
                pinKeyboard.setVisibility(View.VISIBLE);
                passcodeView.setVisibility(View.VISIBLE);
                statusText.setText(context.getResources().getString(R.string.EnterPinCode));
            } else {
                lockIcon.setVisibility(View.GONE);
                switchText.setVisibility(View.GONE);
                patternView.setVisibility(View.VISIBLE);
                pinKeyboard.setVisibility(View.GONE);
                passcodeView.setVisibility(View.GONE);
                statusText.setText(context.getResources().getString(R.string.EnterPattern));
            }
        }
        // Handlers are installed after the views are bound, since both methods use fields set by
        // bindViews.
        setupSwitchButton();
        setupMenu();
    }

    private void showNotResponding(String appname) {

        // Mode 0 reveals the lock on a double tap of wait and goes home on a long press; any other
        // mode swaps the two. A single tap, or the close button, always goes home.
        final int errorMode = AppSettings.getIntPref(App.keyFakeErrorPassMode, 0, context);
        waitClickCount = 0;

        fakeCoverRoot.setVisibility(View.VISIBLE);
        fakeCoverText.setText(appname + " " + getResources().getString(R.string.isNotResponding));

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                TopAppServiceBatteryLove.goHome(context);


            }
        });
        waitButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                AppUtil.logError("FakeError: waitbtn normal click");

                waitClickCount++;


                // A new Handler is made per tap on the main looper. So after a double tap, the
                // first runnable still fires 250 ms later, but by then pendingExit is false and it
                // only resets the count.
                Handler h = new Handler();

                Runnable r = new Runnable() {


                    @Override

                    public void run() {


                        waitClickCount = 0;
                        if (pendingExit) {

                            TopAppServiceBatteryLove.goHome(context);
                        }

                    }


                };


                // A first tap arms pendingExit and schedules the check 250 ms later. If no
                // second tap clears the flag before then, the runnable goes home. The runnable
                // always resets the tap count, so a third tap in the window does nothing.
                if (waitClickCount == 1) {



                    pendingExit = true;

                    h.postDelayed(r, 250);


                } else if (waitClickCount == 2) {

                    pendingExit = false;

                    if (errorMode == 0) {

                        // Reveals the real lock: the fingerprint activity starts if enabled, and
                        // hiding the cover exposes the PIN or pattern screen under it.
                        startFingerprintActivity();
                        fakeCoverRoot.setVisibility(View.GONE);
                    } else {

                        TopAppServiceBatteryLove.goHome(context);
                    }


                }


            }
        });
        // Returning true consumes the long press, so no click is delivered and the tap counter is
        // not touched.
        waitButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                AppUtil.logError("FakeError: waitbtn long click");

                if (errorMode == 1) {
                    startFingerprintActivity();
                    fakeCoverRoot.setVisibility(View.GONE);
                } else {
                    TopAppServiceBatteryLove.goHome(context);
                }

                return true;
            }
        });

    }

    /**
     * On a wrong PIN, the entry is cleared before the shake so the dots are empty while animating.
     * The attempt is then counted for the intruder-photo rule.
     */
    private void onPasswordResult(boolean correct) {
        if (correct) {
            unlock();
        } else {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            enteredPin = "";
            passcodeView.setText(enteredPin);
            passcodeView.startAnimation(shake);
            vibrate(context);
            handleWrongAttempt();
        }
    }

    /**
     * If the lookup fails for any reason, "com.android.system" is shown instead. The result is
     * always upper case.
     */
    private String getAppLabel(String packageName) {

        // packageName may be a value that no package matches. The failed lookup is caught and the
        // fallback label is kept.
        PackageManager packageManager = getApplicationContext().getPackageManager();


        String appName = "com.android.system";
        try {
            ApplicationInfo applicationInformation = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(applicationInformation).toString();
        } catch (Exception e) {

        }
        return appName.toUpperCase();

    }

    /**
     * On success the grid is cleared 50 ms later while unlock runs at once; the clear is wrapped
     * in try, so a failure cannot stop the unlock.
     */
    private void onPatternResult(boolean correct) {
        if (correct) {
            //pattern is correct

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        patternView.clearPattern();
                    } catch (Exception e) {
                    }
                }
            }, 50);


            unlock();

        } else {
            //pattern is wrong
            vibrate(context);
            // On failure the drawn pattern is cleared at once so the user can draw again.
            patternView.clearPattern();

            handleWrongAttempt();
        }
    }

    /**
     * Falls back to the app's own launcher icon when the package is not installed, so the icon
     * views never receive null from this path.
     */
    private Drawable getAppIcon(String pkg) {
        Drawable icon = null;
        try {
            icon = getPackageManager().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            icon = getResources().getDrawable(R.mipmap.ic_launcher);
        }
        return icon;
    }

    /**
     * The copy returned by getWhiteList is changed and then saved back as a whole.
     */
    private void addUnlockedApp(String packageName) {

        // Adding a package already in the set leaves it unchanged, yet the set is still written
        // back.
        Set<String> set = InstalledAppsList.getWhiteList(getApplicationContext());
        set.add(packageName);
        InstalledAppsList.saveWhiteList(context, set);
    }

    private void startFingerprintActivity() {
        // Does nothing but log when fingerprint unlock is off, so callers can call it without
        // checking the setting.
        if (fingerprintEnabled) {
            AppUtil.logError("FingerPrintActivity intent is started");
            Intent intent = new Intent(context, FingerPrintActivity.class);
            // setFlags replaces any earlier flags before the others are added.
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            AppUtil.logError("FingerPrint is off. no need to intent and start activity for fingerprint");
        }
    }

    /**
     * Builds a new overlay view and window params but does not attach them; addWindowView calls
     * addView right after each call.
     */
    private void createWindow() {
        //inflate lock screen layout and build its window params
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        //set theme for the view
        int layout;
        if (lightTheme) {
            layout = R.layout.password_layout_enter_light;
        } else {
            layout = R.layout.password_layout_enter_dark;
        }
        // Inflated with a null parent, so the layout's root attributes come only from the
        // WindowManager params below.
        lockView = (FrameLayoutWithBackDetect) inflater.inflate(layout, null);
        // The window is not flagged not-focusable, and the root is focusable in touch mode, so key
        // input such as back can reach FrameLayoutWithBackDetect.
        lockView.setFocusable(true);
        lockView.setFocusableInTouchMode(true);

        int windowLayoutType;

        // Android 8.0 and later only allow TYPE_APPLICATION_OVERLAY for app overlays; older
        // releases use TYPE_SYSTEM_ALERT. Both need the draw-over-other-apps permission.
        if (App.isOreoOrLater())
            windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            windowLayoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        App.logDebug("Per is: " + windowLayoutType);

        // The window covers the whole screen, extends past the decor insets, and uses a
        // translucent pixel format so the theme layout's transparency shows.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowLayoutType,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.windowAnimations = R.style.PopupAnimation;

    }

    /**
     * The menu starts hidden on every setup, even when the view is reused with the menu left open.
     */
    private void setupMenu() {

        menuLayout.setVisibility(View.GONE);

        fadeOutUp = AnimationUtils.loadAnimation(this, R.anim.fade_out_up);
        fadeInDown = AnimationUtils.loadAnimation(this, R.anim.fade_in_down);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An animation does not change visibility, so the menu is set to GONE 100 ms after
                // the fade-out starts; if it only faded it would still take taps.
                if (menuLayout.getVisibility() == View.VISIBLE) {

                    menuLayout.startAnimation(fadeOutUp);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            menuLayout.setVisibility(View.GONE);
                        }
                    }, 100);
                } else {
                    menuLayout.setVisibility(View.VISIBLE);
                    menuLayout.startAnimation(fadeInDown);
                }


            }
        });
        forgetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecovery();
                menuLayout.setVisibility(View.GONE);

            }
        });
        // Hands off to AppEnterPass with "service_2" as its origin, then tears the overlay down;
        // syncAppState runs before the activity starts.
        backgroundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuLayout.setVisibility(View.GONE);
                TopAppServiceBatteryLove.syncAppState();
                //Open app choose background ui
                Intent intent = new Intent(context, AppEnterPass.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", "service_2");
                startActivity(intent);
                finishService();
            }
        });
        exitItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //closeApp
                TopAppServiceBatteryLove.goHome(context);
            }
        });
    }

    /**
     * A missing setting yields "0". The stored code must use the format the input produces: digits
     * for PIN, PatternLockUtils.patternToString output for pattern.
     */
    private void loadStoredCode() {
        if (lockType.equals("0")) {
            pinCode = AppSettings.getStringPref(App.keyPincode, "0", context);
        } else {
            patternCode = AppSettings.getStringPref(App.keyPattern, "0", context);
        }

    }

    /**
     * When lockView is reused, the earlier visibility and dot state are still set, so every input
     * is hidden and the passcode view reset before the lock type decides what to show.
     */
    private void bindViews() {
        lockIcon = lockView.findViewById(R.id.lock);

        statusText = lockView.findViewById(R.id.status);
        switchText = lockView.findViewById(R.id.switchtv);
        dateText = lockView.findViewById(R.id.date);
        appNameText = lockView.findViewById(R.id.appname);
        passcodeView = lockView.findViewById(R.id.passcode_view);
        patternView = lockView.findViewById(R.id.patternpad);
        pinKeyboard = lockView.findViewById(R.id.pinpad);
        statusFake = lockView.findViewById(R.id.statusfake);
        menuButton = lockView.findViewById(R.id.menu);
        appIcon = lockView.findViewById(R.id.appicon);
        appIconSecondary = lockView.findViewById(R.id.appicon2);
        lockIconSmall = lockView.findViewById(R.id.lock_ic);
        rootLayout = lockView.findViewById(R.id.rootlayout);
        pinBox = lockView.findViewById(R.id.pinbox);
        rootLayoutPin = lockView.findViewById(R.id.rootlayout_pinpass);
        backgroundImage = lockView.findViewById(R.id.passback);
        toolbar = lockView.findViewById(R.id.toolbar);
        fakeCoverRoot = lockView.findViewById(R.id.fake_cover_root);
        fakeCoverText = lockView.findViewById(R.id.fake_cover_text);
        closeButton = lockView.findViewById(R.id.closebtn);
        waitButton = lockView.findViewById(R.id.waitbtn);
        menuLayout = lockView.findViewById(R.id.item_menu_layout);
        forgetItem = lockView.findViewById(R.id.item_menu_forget);
        backgroundItem = lockView.findViewById(R.id.item_menu_background);
        exitItem = lockView.findViewById(R.id.item_menu_exit);
        adContainer = lockView.findViewById(R.id.adcontainer);
        adContainer.setVisibility(View.VISIBLE);
        pinKeyboard.setVisibility(View.GONE);
        passcodeView.setVisibility(View.GONE);
        passcodeView.reset();
        patternView.setVisibility(View.GONE);

        // Only the listeners for the active lock type are installed; the other input stays hidden
        // and unwired.
        if (lockType.equals("0")) {
            switchText.setText(context.getResources().getString(R.string.UsePinCode));
            setupPinInput();
        } else {
            switchText.setText(context.getResources().getString(R.string.UsePattern));
            //set pattern code
            setupPatternInput();
        }
        dateText.setText(formatDate(dateText));
        //set app name
        appNameText.setText(getAppLabel(lockedPackage));
        appIcon.setImageDrawable(getAppIcon(lockedPackage));
        if (lightTheme) {
            appIconSecondary.setImageDrawable(getAppIcon(lockedPackage));
        }

//set event for all

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuLayout.getVisibility() == View.VISIBLE) {

                    menuLayout.startAnimation(fadeOutUp);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            menuLayout.setVisibility(View.GONE);
                        }
                    }, 100);

                }
            }
        });
        rootLayoutPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuLayout.getVisibility() == View.VISIBLE) {

                    menuLayout.startAnimation(fadeOutUp);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            menuLayout.setVisibility(View.GONE);
                        }
                    }, 100);

                }
            }
        });
        // Light theme (keyBackground 0) uses the layout's own background. In dark theme, 2 or a
        // missing custom file selects a built-in wallpaper, and any other value loads the chosen
        // file.
        if (!lightTheme) {
            //Wallpaper setter
            int backgroundMode = AppSettings.getIntPref(App.keyBackground, 2, context);

            if (backgroundMode == 2) {
                //its default
                loadBackground();
            } else {
                if (ChooseBackground.hasBackgroundFile(context)) {
                    // A timestamp signature and disabled disk and memory caching make Glide read
                    // the file again each time, so a newly chosen picture at the same path is not
                    // served from cache.
                    RequestOptions options = new RequestOptions()
                            .signature(new ObjectKey(System.currentTimeMillis()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true);

                    Glide
                            .with(context)
                            .load(ChooseBackground.getBackgroundFile(context))
                            .apply(options)
                            .into(backgroundImage);
                } else {
                    loadBackground();
                }

            }
        }

    }

    private void setupPinInput() {

        // Before Lollipop the keyboard's backspace key gets an explicit drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pinKeyboard.setRightAuxButtonBackground(R.drawable.ic_backspaceme);
        }
        pinKeyboard.setListener(new NumberKeyboardListener() {
            @Override
            public void onNumberClicked(int i) {
                // Digits past the fourth are ignored. PasscodeView then fires onPasscodeEntered,
                // where the full string is compared with the stored PIN.
                if (enteredPin.length() < 4) {
                    enteredPin += i;
                    passcodeView.setText(enteredPin);
                }
            }

            @Override
            public void onRightAuxButtonClicked() {

                // Backspace on an empty entry does nothing, so substring never gets a negative end
                // index.
                if (enteredPin.length() > 0) {
                    enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                    passcodeView.setText(enteredPin);
                }
            }

            @Override
            public void onLeftAuxButtonClicked() {
                //nothing
            }
        });

        passcodeView.setPasscodeEntryListener(new PasscodeView.PasscodeEntryListener() {
            @Override
            public void onPasscodeEntered(String passcode) {
                onPasswordResult(pinCode.equals(enteredPin));
            }
        });
    }


    private void setupPatternInput() {
        patternView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {

            }

            @Override
            public void onCleared() {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // The drawn dots are turned into the same string form used for the stored pattern,
                // and the two strings are compared for equality.
                enteredPattern = PatternLockUtils.patternToString(patternView, pattern);
                onPatternResult(patternCode.equals(enteredPattern));
            }

        });

    }

    /**
     * If a window manager survives from an earlier start, the view is rebuilt only when a
     * background change or the reset counter asks for it; otherwise the same lockView is added
     * again, which puts it back on top. With no window manager yet, the overlay is always built
     * and added.
     */
    private void addWindowView() {
        if (windowManager != null) {
            try {
                if (AppUtil.consumeBackgroundChangeFlag(context)) {
                    App.logDebug("3. WindowManager RESET Happened From Background Change");
                    App.logDebug("ChooseBackground:  WindowManager RESET Done! ");
                    createWindow();
                    windowManager.addView(lockView, layoutParams);
                    windowAdded = true;
                } else if (AppUtil.checkWindowReset(context)) {
                    App.logDebug("3. WindowManager RESET Happened From SIX Counter");
                    createWindow();
                    windowManager.addView(lockView, layoutParams);
                    windowAdded = true;
                } else {
                    windowManager.addView(lockView, layoutParams);
                    windowAdded = false;
                    App.logDebug("3. WindowManager Re Order To Top");
                }
            } catch (Exception e) {
                App.logDebug("3. WindowManager Add View Error:" + e.getMessage());
                // Any add failure, such as the view still being attached, is logged and counted
                // like a fresh build, so changeAd will reload the banner.
                windowAdded = true;
            }
        } else {
            createWindow();
            windowManager.addView(lockView, layoutParams);
            App.logDebug("3. WindowManager Was NULL so RESET Happened");
            windowAdded = true;
        }
        // Set on each call because lockView may be new; back on the overlay always sends the user
        // home rather than dismissing it.
        lockView.setListener(new FrameLayoutWithBackDetect.BackListener() {
            @Override
            public void onBack() {
                //close app here
                TopAppServiceBatteryLove.goHome(context);
            }
        });
    }

    private void setupSwitchButton() {

        // Switching hides the fingerprint icon and link and shows the configured PIN or pattern
        // input. The status text tells the user that fingerprint can still be used, and the icon
        // is set to a plain image before it is hidden.
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //switch from fingerprint to pin or pattern

                switchText.setVisibility(View.GONE);
                passServiceActive = true;
                if (lightTheme) {
                    appIcon.setVisibility(View.GONE);
                    appIconSecondary.setVisibility(View.VISIBLE);
                    lockIconSmall.setVisibility(View.GONE);
                }
                if (lockType.equals("0")) {
                    //its pin now
                    pinKeyboard.setVisibility(View.VISIBLE);
                    passcodeView.setVisibility(View.VISIBLE);

                    passcodeView.reset();
                    statusText.setText(context.getResources().getString(R.string.UsePinCodeOrFinger));

                } else {
                    //its pattern now
                    patternView.setVisibility(View.VISIBLE);
                    statusText.setText(context.getResources().getString(R.string.UsePatternOrFinger));

                }

                lockIcon.setImageResource(R.mipmap.trans);
                lockIcon.setVisibility(View.GONE);

            }
        });


    }


    private void handleWrongAttempt() {

        // Only active when intruder photos are enabled (value 1). The count starts at 0 on each
        // onStartCommand, so wrong attempts are counted per lock screen shown.
        if (AppSettings.getIntPref(App.keyIntruderSelfie, 0, context) == 1) {

            int wrongPassCounter = AppSettings.getIntPref("wrongPassCounter", 0, context);
            int selfieThreshold = AppSettings.getIntPref(App.keyIntruderSelfieTimes, 0, context);

            // Stored choices 5, 6 and 7 map to thresholds 6, 8 and 10; any other value is used as
            // is, so 0 triggers on the first wrong attempt. Example: stored 6 gives threshold 8,
            // and with 7 saved failures the next wrong attempt makes 8 and triggers.
            if (selfieThreshold == 5) {
                selfieThreshold = 6;
            } else if (selfieThreshold == 6) {
                selfieThreshold = 8;
            } else if (selfieThreshold == 7) {
                selfieThreshold = 10;
            }

            wrongPassCounter++;
            AppUtil.logError("CapPhoto Wrong Counter = " + wrongPassCounter);
            // Once the threshold is reached the counter is not saved, so the stored value stays
            // one below and every later wrong attempt triggers again.
            if (wrongPassCounter >= selfieThreshold) {

                // The system's running-service list and CapPhoto's own flag are both checked, so a
                // second photo service is not started while one is alive.
                if (!AppUtil.isServiceRunning(context, CapPhoto.class)) {
                    if (!CapPhoto.running) {
                        AppUtil.logError("CapPhoto Lifecycle : Service Started");
                        Intent photoIntent = new Intent(context, CapPhoto.class);
                        photoIntent.putExtra("package", lockedPackage);
                        context.startService(photoIntent);
                    } else {
                        AppUtil.logError("CapPhoto Lifecycle : Service Already Running (Detector 1)");
                    }
                } else {
                    AppUtil.logError("CapPhoto Lifecycle : Service Already Running (Detector 2)");
                }


                if (AppSettings.getIntPref(App.keyIntruderSelfieAlarm, 0, context) == 1) {
                    // Any earlier player is stopped if it is still playing and released, and the
                    // field is then replaced.
                    if (alarmPlayer != null) {
                        try {
                            if (alarmPlayer.isPlaying()) {
                                alarmPlayer.stop();
                            }
                            alarmPlayer.release();
                        } catch (Exception e) {
                            AppUtil.logError("MediaPlayer Error1 place2: " + e.getMessage());
                        }
                    }
                    // A new player is created for each triggering attempt and plays the alarm
                    // once; releaseAlarm or the next trigger frees it.
                    alarmPlayer = MediaPlayer.create(this, R.raw.alarm);
                    alarmPlayer.setLooping(false);
                    alarmPlayer.start();
                }


            } else {
                AppSettings.saveIntPref("wrongPassCounter", wrongPassCounter, context);
            }
        }
    }


    /**
     * Sets only the shared flag in TopAppServiceBatteryLove; passServiceActive is set elsewhere,
     * by the switch button.
     */
    private void markServiceRunning() {
        TopAppServiceBatteryLove.passScreenRunning = true;
        AppUtil.logError("PassServiceRunning ==> true  .happend");
    }

    private void finishService() {
        // All teardown runs 200 ms later on the main thread, in this order: clear the running
        // flags, detach the overlay, release the alarm, stop the service.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                markServiceStopped();
                releaseWindowManager("EnterLockService");
                releaseAlarm();
                stopSelf();
            }
        }, 200);
    }

    private void changeAd(boolean windowManagerReset) {
        //show ad in pass screen


        AppUtil.logError("WindowManager : Ad Change : force = " + windowManagerReset);

        // A banner is loaded only when forced or when the container is empty; otherwise the banner
        // already inside the reused overlay stays.
        if (windowManagerReset || adContainer.getChildCount() == 0) {
            AppUtil.logError("WindowManager FORCE Change Ad");
        } else {
            AppUtil.logError("WindowManager Dont Change Ad, Show Previous Ad Banner");
            return;
        }

        try {
            adContainer.removeAllViews();
        } catch (Exception e) {
            AppUtil.logError(e.getMessage());
        }

        //show banner
        final AppAdPresenter appAdPresenter = new AppAdPresenter(context, adContainer);

        // Only zone 1 of the stored config is used; with no zone the container is left empty, and
        // the next call will try again.
        AdZone adZone1 = dataStore.loadConfig().getZone1();

        if (adZone1 != null) {
            AppUtil.logError("SAD, adZone1 is NOT null");
            // Clicking the banner leaves the locked app still locked: the state is synced and the
            // overlay closes without whitelisting the package.
            appAdPresenter.showBanner(adZone1, new AppAdPresenter.BannerClickListener() {
                @Override
                public void onClick() {
                    TopAppServiceBatteryLove.syncAppState();
                    finishService();
                }
            });
        } else {
            AppUtil.logError("SAD, adZone1 is null");
        }


    }

    private void loadBackground() {
        // 1, the default, and any value outside 2 to 6 fall to the default case and load the first
        // built-in wallpaper.
        int number = AppSettings.getIntPref(App.keyWallpaperNumber, 1, context);

        switch (number) {
            default:
                Glide.with(context).load(R.mipmap.background).into(backgroundImage);
                break;
            case 2:
                Glide.with(context).load(R.mipmap.background2).into(backgroundImage);
                break;
            case 3:
                Glide.with(context).load(R.mipmap.background3).into(backgroundImage);
                break;
            case 4:
                Glide.with(context).load(R.mipmap.background4).into(backgroundImage);
                break;
            case 5:
                Glide.with(context).load(R.mipmap.background5).into(backgroundImage);
                break;
            case 6:
                Glide.with(context).load(R.mipmap.background6).into(backgroundImage);
                break;

        }


    }

    /**
     * The package goes on the whitelist and the shared last-state is set to on before teardown
     * begins, so both are in place when the overlay is removed.
     */
    public void unlock() {
        addUnlockedApp(lockedPackage);
        TopAppServiceBatteryLove.lastAppState = App.statusOn;
        AppUtil.logError("USER_IS_WORKING_WITH_APP");
        finishService();
    }

    public void openRecovery() {
        //Check if correct informations has been set by user for recovery of app and gain access
        if (AppSettings.getStringPref(App.keyEmail, "0", context).equals("0") && AppSettings.getStringPref(App.keyQuestionAnswer, "", context).equals("")) {
            vibrate(context);
            statusText.setText(getResources().getString(R.string.NoRecoveryOption));
            statusText.setTextColor(ContextCompat.getColor(context, R.color.brandnewred_darker));
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            statusText.startAnimation(shake);
        } else {
            //available option
            //Open AppEnter pass  to reset or change setting
            TopAppServiceBatteryLove.syncAppState();
            // AppEnterPass gets "service" as its origin; the overlay is then torn down so the
            // activity is not hidden under it.
            Intent intent = new Intent(context, AppEnterPass.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", "service");
            startActivity(intent);
            finishService();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent comes straight from the system and is only read later in setupLockScreen for
        // the "pn" extra.
        context = this;
        startIntent = intent;
        dataStore = new LocalDataStore(context);
        //set value of wrong attempt counter
        AppSettings.saveIntPref("wrongPassCounter", 0, context);


        //check for theme
        if (AppSettings.getIntPref(App.keyBackground, 2, context) == 0) {
            lightTheme = true;
        } else {
            lightTheme = false;
        }
        //check for finger print
        if (AppSettings.getIntPref(App.keyFinger, 0, context) == 2) {
            fingerprintEnabled = true;
        } else {
            fingerprintEnabled = false;
        }


        if (AppSettings.getIntPref(App.keyFakeError, 0, context) == 0) {
            //its mode 0 : start PassScreen to enter code
            fakeCoverEnabled = false;
        } else {
            //mode 1: show fake app not response window
            fakeCoverEnabled = true;
        }

        // Read as a string; setupLockScreen, bindViews, loadStoredCode and the switch button all
        // branch on equality with "0".
        lockType = AppSettings.getStringPref(App.keyPasswordType, "0", context);
        //0 = pin -- 1 = pattern

        App.logDebug("2. on Start Command");
        setupLockScreen();
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent, which setupLockScreen could not handle.
        return START_NOT_STICKY;
    }

}
