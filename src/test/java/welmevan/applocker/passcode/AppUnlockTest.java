/*
 * Drives the lock screen AppEnterPass and MainActivity through Robolectric to check unlocking by
 * PIN, pattern and fingerprint, the fake error cover, re-locking when the app leaves the
 * foreground, and the forgotten-passcode recovery dialog. setUp leaves a locked session with PIN
 * 1234, the accessibility service and overlay permission granted, and one enrolled finger. Each
 * test then adjusts AppSettings preferences before building a screen. Outcomes are read from
 * MainActivity.sessionFlag, from the activities a screen started (via Pads.started), and from
 * visibility, dialogs and toasts, while the Pads helpers stand in for the user's taps and drags.
 */
package welmevan.applocker.passcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.*;
import com.andrognito.patternlockview.PatternLockView;
import com.davidmiguel.numberkeyboard.NumberKeyboard;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import java.util.concurrent.TimeUnit;
import welmevan.applocker.*;
import welmevan.applocker.Activities.*;
import welmevan.applocker.Services.TopAppServiceBatteryLove;
import welmevan.applocker.lib.AppUtil;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static welmevan.applocker.passcode.Pads.*;

/** J3 unlocking the app, its fake cover and the re-lock on return, and J11 recovery by question. */
@RunWith(RobolectricTestRunner.class)
public class AppUnlockTest {

    private Context context;
    /**
     * The shadow of the fingerprint service, kept so tests can make authentication fail or
     * succeed.
     */
    private ShadowFingerprintManager finger;

    /** The lock is on with PIN 1234, its gates granted; the device has a sensor with a finger. */
    @Before
    public void setUp() throws Exception {
        StartApp.retrofitOnMainThread();
        context = RuntimeEnvironment.getApplication();
        // MainActivity's session state is static, so each test resets it to locked and clears the
        // lifecycle observer before building activities.
        MainActivity.sessionFlag = App.statusOff;
        MainActivity.lifecycleObserver = null;
        MainActivity.saveLockState(context, true);
        // Marks a passcode as already set, so the first-run setup is skipped; the stored type 0
        // selects the PIN pad.
        App.lockManager.putValue(App.keyPasswordInit, "1");
        AppSettings.saveStringPref(App.keyPincode, "1234", context);
        AppSettings.saveStringPref(App.keyPasswordType, "0", context);
        // Lists the app's own service as enabled and grants overlays, so the lock's permission
        // checks pass.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + TopAppServiceBatteryLove.class.getName());
        ShadowSettings.setCanDrawOverlays(true);
        // One enrolled finger on detected hardware; whether the screen uses it depends on the
        // keyFinger preference each test sets.
        finger = Shadow.extract(context.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
    }

    private static AppEnterPass enterPass() {
        // Built through create, start and resume, so the pad and its listeners are ready when it
        // returns.
        return Robolectric.buildActivity(AppEnterPass.class).setup().get();
    }

    private static void after(long ms) {
        // Advances the paused main looper by the given time, running delayed work such as tap
        // timeouts and answer checks.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void rightAndWrongPinFromLauncher() throws Exception {
        AppSettings.saveIntPref(App.keyIntruderSelfie, 1, context);
        AppSettings.saveIntPref(App.keyIntruderSelfieTimes, 5, context);   // option 5: a selfie at 6
        // The launcher ends on the lock screen because a passcode exists and the session is off.
        Activity screen = StartApp.follow(Robolectric.buildActivity(LauncherMain.class).setup().get());
        assertTrue(screen instanceof AppEnterPass);
        NumberKeyboard keys = screen.findViewById(R.id.pinpad);
        assertEquals(View.VISIBLE, keys.getVisibility());

        // A wrong four-digit entry is checked as soon as the fourth digit is typed: the dots
        // shake, the phone vibrates for 100 ms, the wrong-try counter goes to 1 and the session
        // stays locked.
        type(keys, "1243");
        assertNotNull(screen.findViewById(R.id.passcode_view).getAnimation());     // shakes
        assertEquals(100, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, AppSettings.getIntPref("wrongPassCounter", 0, context));
        assertEquals(App.statusOff, MainActivity.sessionFlag);
        assertFalse(screen.isFinishing());

        type(keys, "1234");        // the wrong entry was cleared: these four digits are a new try
        // The right PIN turns the session on, starts MainActivity and finishes the lock screen.
        assertEquals(App.statusOn, MainActivity.sessionFlag);
        assertEquals(asList("MainActivity"), started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void patternUnlocksAndBringsBackTheLiveMain() {
        // Type 1 selects the pattern pad; the pattern is stored as its dot indices in drawing
        // order.
        AppSettings.saveStringPref(App.keyPasswordType, "1", context);
        AppSettings.saveStringPref(App.keyPattern, "0125", context);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(asList("AppEnterPass"), started(main.get()));     // the session is locked
        AppSettings.saveIntPref(App.keyFinger, 0, context);     // its first run found the finger
        AppEnterPass screen = enterPass();
        // Lets posted work run so the pattern view has a size before draw computes dot positions.
        after(0);
        PatternLockView pad = screen.findViewById(R.id.patternpad);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // 0,1,2,4 differs from the stored 0125 in its last dot, so the screen stays open and the
        // session stays off.
        draw(pad, 0, 1, 2, 4);
        assertFalse(screen.isFinishing());
        assertEquals(App.statusOff, MainActivity.sessionFlag);
        // The matching drag unlocks and finishes the screen.
        draw(pad, 0, 1, 2, 5);
        assertEquals(App.statusOn, MainActivity.sessionFlag);
        assertTrue(screen.isFinishing());
        assertEquals(emptyList(), started(screen));    // the live MainActivity comes back
    }

    @Test
    public void fingerprintFirstWhenEnrolled() {
        // keyFinger 2 marks an enrolled finger, so the lock opens on the fingerprint icon and
        // hides the PIN pad.
        AppSettings.saveIntPref(App.keyFinger, 2, context);
        AppEnterPass screen = enterPass();
        ImageView icon = screen.findViewById(R.id.lock);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, shown(screen, R.id.pinpad));

        // A failed read swaps the icon for the error drawable but keeps the screen open for
        // another try.
        finger.authenticationFails();
        assertEquals(R.mipmap.fingerprint_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(screen.isFinishing());

        // The switch text trades the icon for the PIN pad.
        click(screen, R.id.switchtv);
        assertEquals(View.VISIBLE, shown(screen, R.id.pinpad));
        assertEquals(View.GONE, icon.getVisibility());
        finger.authenticationSucceeds();        // the finger is still heard after the switch
        assertEquals(App.statusOn, MainActivity.sessionFlag);
        assertEquals(asList("MainActivity"), started(screen));
    }

    @Test
    public void menuBackgroundAfterUnlockAndExit() {
        AppEnterPass screen = enterPass();
        // Picking the background item while locked is held back: after the PIN, MainActivity
        // starts and then ChooseBackground, in that order.
        click(screen, R.id.menu);
        click(screen, R.id.item_menu_background);
        type((NumberKeyboard) screen.findViewById(R.id.pinpad), "1234");
        assertEquals(asList("MainActivity", "ChooseBackground"), started(screen));

        screen = enterPass();
        // The exit item finishes the lock screen.
        click(screen, R.id.item_menu_exit);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fakeCoverModes() {
        // keyFakeError 1 puts a fake error cover over the lock; keyFakeErrorPassMode, unset here,
        // picks how the cover is passed.
        AppSettings.saveIntPref(App.keyFakeError, 1, context);
        // mode 0: a double tap on Wait reaches the lock; a single tap, a long press or Close leave
        AppEnterPass screen = enterPass();
        assertEquals(View.VISIBLE, shown(screen, R.id.fake_cover_root));
        // Two quick taps count as a double tap; after the 300 ms wait the cover is gone and the
        // lock remains.
        click(screen, R.id.waitbtn);
        click(screen, R.id.waitbtn);
        after(300);
        assertEquals(View.GONE, shown(screen, R.id.fake_cover_root));
        assertFalse(screen.isFinishing());
        screen = enterPass();
        // A single tap closes the screen only once 300 ms have passed with no second tap.
        click(screen, R.id.waitbtn);
        assertFalse(screen.isFinishing());
        after(300);
        assertTrue(screen.isFinishing());
        screen = enterPass();
        screen.findViewById(R.id.waitbtn).performLongClick();
        assertTrue(screen.isFinishing());
        screen = enterPass();
        // Close sends the user to the home screen; that intent has no component, so started()
        // reports its action.
        click(screen, R.id.closebtn);
        assertEquals(asList(Intent.ACTION_MAIN), started(screen));

        // mode 1: a long press reaches the lock, a double tap closes
        AppSettings.saveIntPref(App.keyFakeErrorPassMode, 1, context);
        screen = enterPass();
        // In mode 1 the roles swap: a long press lifts the cover, and a double tap closes at once
        // with no wait.
        screen.findViewById(R.id.waitbtn).performLongClick();
        assertEquals(View.GONE, shown(screen, R.id.fake_cover_root));
        assertFalse(screen.isFinishing());
        screen = enterPass();
        click(screen, R.id.waitbtn);
        click(screen, R.id.waitbtn);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sessionRelocksWhenTheAppLeavesUnlessItOpenedTheOutsideScreen() {
        MainActivity.sessionFlag = App.statusOn;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();            // the user goes elsewhere
        // Stopping MainActivity while the session is on turns it off, and the next resume sends
        // the user to AppEnterPass.
        assertEquals(App.statusOff, MainActivity.sessionFlag);
        main.restart().resume();
        assertEquals(asList("AppEnterPass"), started(main.get()));

        MainActivity.sessionFlag = App.statusOn;
        AppUtil.setInternalIntentFlag(main.get());      // the app opens an outside screen itself
        main.pause().stop();
        // The internal-intent flag keeps the session on across one stop, and the resume that
        // follows starts nothing.
        assertEquals(App.statusOn, MainActivity.sessionFlag);
        main.restart().resume();
        assertEquals(emptyList(), started(main.get()));
        main.pause().stop();            // the flag served once
        assertEquals(App.statusOff, MainActivity.sessionFlag);

        // moving between the app's own screens keeps the session; the others ask again too
        MainActivity.sessionFlag = App.statusOn;
        // Restarted without a resume; AppSettings is then built on top, as when the user opens it
        // from MainActivity.
        main.restart();
        ActivityController<AppSettings> settings = Robolectric.buildActivity(AppSettings.class).setup();
        // MainActivity stopping while another app screen is in front keeps the session on;
        // AppSettings stopping with no app screen in front turns it off and asks for the passcode
        // on return.
        main.pause().stop();
        assertEquals(App.statusOn, MainActivity.sessionFlag);
        settings.pause().stop();
        assertEquals(App.statusOff, MainActivity.sessionFlag);
        settings.restart().resume();
        assertEquals(asList("AppEnterPass"), started(settings.get()));
    }

    @Test
    public void forgotWithAQuestionOpensSettingsToResetThePasscode() {
        // Question 1 of the built-in list, with the answer Paris.
        AppSettings.saveIntPref(App.keyQuestion, 1, context);
        AppSettings.saveStringPref(App.keyQuestionAnswer, "Paris", context);
        AppEnterPass screen = enterPass();
        click(screen, R.id.item_menu_forget);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the chosen question text from the zquestions array.
        assertTrue(dialog().contains(context.getResources().getStringArray(R.array.zquestions)[1]));
        ((EditText) dialog.findViewById(R.id.answer)).setText("lyon");
        dialog.findViewById(R.id.okbtn).performClick();
        // The answer is checked after a delay, so the looper is advanced 600 ms before the dialog
        // is read.
        after(600);
        assertTrue(dialog().contains(context.getString(R.string.AnswerNotMatch)));
        assertFalse(screen.isFinishing());

        click(screen, R.id.item_menu_forget);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.answer)).setText(" pARIS ");
        // " pARIS " matches Paris, so the answer is compared trimmed and without regard to case.
        dialog.findViewById(R.id.okbtn).performClick();
        after(600);
        // A right answer unlocks, then starts MainActivity and a second activity carrying
        // from=reset; getNextStartedActivity pops that newest one and leaves MainActivity for
        // started().
        assertEquals(App.statusOn, MainActivity.sessionFlag);
        Intent reset = shadowOf(screen).getNextStartedActivity();
        assertEquals("reset", reset.getStringExtra("from"));
        assertEquals(asList("MainActivity"), started(screen));

        // Opened with that intent, AppSettings shows the pass-type dialog at once, plus a toast
        // saying recovery worked, so the user picks a new passcode.
        Robolectric.buildActivity(AppSettings.class, reset).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pin));      // the pass-type dialog
        assertEquals(context.getString(R.string.RecoverSuccessNote), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoveryChoice() {
        // "forgot" on the lock overlay opens AppEnterPass from "service"
        AppEnterPass screen = Robolectric.buildActivity(AppEnterPass.class,
                new Intent(context, AppEnterPass.class).putExtra("from", "service")).setup().get();
        // Opened from the service with neither an email nor a question set, the screen shows the
        // no-recovery dialog during setup.
        assertTrue(dialog().contains(context.getString(R.string.NoRecoveryOption)));

        // the user's own question, with an email too: email first, the switcher moves between them
        AppSettings.saveStringPref(App.keyEmail, "me@example.com", context);
        // Question 4 is the user's own question, whose text comes from keyCustomQuestion.
        AppSettings.saveIntPref(App.keyQuestion, 4, context);
        AppSettings.saveStringPref(App.keyCustomQuestion, "First dog?", context);
        AppSettings.saveStringPref(App.keyQuestionAnswer, "Rex", context);
        click(screen, R.id.item_menu_forget);
        // With both set, the email comes first, masked as me***@example.com, and each switcher tap
        // alternates between the two.
        assertTrue(dialog().contains("me***@example.com"));
        ShadowDialog.getLatestDialog().findViewById(R.id.switcher).performClick();
        assertTrue(dialog().contains("First dog?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.switcher).performClick();
        assertTrue(dialog().contains("me***@example.com"));

        AppSettings.saveStringPref(App.keyQuestionAnswer, "", context);     // only an email: no switcher
        click(screen, R.id.item_menu_forget);
        // An empty answer counts as no question, so only the email is offered and the switcher is
        // hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.switcher).getVisibility());
    }
}
