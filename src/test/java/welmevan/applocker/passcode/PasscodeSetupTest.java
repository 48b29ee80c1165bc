/*
 * Walks the first-run and passcode-setting flows. LauncherMain or LauncherAlias leads to
 * MainActivity's terms and pass-type dialog, and ChangePinPattern takes a PIN or pattern twice.
 * When opened from home, ChangePinPattern then adds the email and security-question steps. Screens
 * are driven with the Pads helpers and checked through visibility, toasts, saved preferences and
 * the result handed back. Intents that a screen starts for a result are replayed into
 * Robolectric-built activities, and results are fed back with receiveResult, to follow the flow
 * across screens.
 */
package welmevan.applocker.passcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import com.andrognito.patternlockview.PatternLockView;
import com.davidmiguel.numberkeyboard.NumberKeyboard;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import welmevan.applocker.*;
import welmevan.applocker.Activities.*;
import welmevan.applocker.data.LocalDataStore;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static welmevan.applocker.passcode.Pads.*;

/** J1 first run and J2 setting or changing the passcode. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeSetupTest {

    private Context context;

    /**
     * Reads a saved string preference, with the fallback used when it is missing.
     */
    private String string(String key, String missing) {
        return AppSettings.getStringPref(key, missing, context);
    }

    private String word(int id) {
        return context.getString(id);
    }

    @Before
    public void setUp() throws Exception {
        StartApp.retrofitOnMainThread();
        context = RuntimeEnvironment.getApplication();
        // The session is on for every test here, so these screens are not sent to AppEnterPass.
        MainActivity.sessionFlag = App.statusOn;
    }

    /** Enters the same PIN twice, up to the Done button. */
    private static void pinTwice(ChangePinPattern screen, String pin) {
        NumberKeyboard keys = screen.findViewById(R.id.pinpad);
        type(keys, pin);
        // Next is tapped between the two entries, after which the pad takes the confirmation.
        click(screen, R.id.next);
        type(keys, pin);
    }

    @Test
    public void firstRunShowsTermsThenPassTypeDialog() throws Exception {
        // On a fresh install the launcher leads to MainActivity with the terms layout shown.
        Activity main = StartApp.follow(Robolectric.buildActivity(LauncherMain.class).setup().get());
        assertTrue(main instanceof MainActivity);
        assertEquals(View.VISIBLE, shown(main, R.id.agree_layout));
        click(main, R.id.agree_privacy);
        // The privacy link opens the URL from the locally stored config.
        assertEquals(new LocalDataStore(context).loadConfig().getAboutusPrivacyUrl(),
                shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.agree_terms);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // Agreeing hides the terms and shows the pass-type dialog; the fingerprint note stays
        // hidden because no sensor is set up in this test.
        click(main, R.id.agree_button);
        assertEquals(View.GONE, shown(main, R.id.agree_layout));
        Dialog types = ShadowDialog.getLatestDialog();
        assertTrue(types.isShowing());
        assertEquals(View.GONE, types.findViewById(R.id.fingernote).getVisibility());
        // Choosing pattern starts ChangePinPattern for a result with type 1 and from=home, the
        // origin that later brings the recovery steps.
        types.findViewById(R.id.pattern).performClick();
        Intent set = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChangePinPattern.class.getName(), set.getComponent().getClassName());
        assertEquals(1, set.getIntExtra("type", 0));
        assertEquals("home", set.getStringExtra("from"));
    }

    @Test
    public void aliasWithEnrolledFingerShowsFingerprintNote() throws Exception {
        ShadowFingerprintManager finger = Shadow.extract(context.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        // The alias launcher leads to the same place; with a sensor and one finger, first run
        // stores keyFinger 2 and the pass-type dialog shows the fingerprint note.
        Activity main = StartApp.follow(Robolectric.buildActivity(LauncherAlias.class).setup().get());
        assertTrue(main instanceof MainActivity);
        assertEquals(2, AppSettings.getIntPref(App.keyFinger, 0, context));
        click(main, R.id.agree_button);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.fingernote).getVisibility());
    }

    @Test
    public void pinFromHomeStoresItAndWalksTheRecoverySteps() throws Exception {
        MainActivity main = (MainActivity) StartApp.follow(Robolectric.buildActivity(LauncherMain.class).setup().get());
        click(main, R.id.agree_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.pin).performClick();
        Intent set = shadowOf(main).getNextStartedActivityForResult().intent;
        ChangePinPattern screen = Robolectric.buildActivity(ChangePinPattern.class, set).setup().get();
        pinTwice(screen, "2580");
        // Done saves the PIN, marks a passcode as set and stores type 0.
        click(screen, R.id.done);
        assertEquals("1", App.lockManager.getValue(App.keyPasswordInit));
        assertEquals("2580", string(App.keyPincode, ""));
        assertEquals("0", string(App.keyPasswordType, ""));

        // From home, Done does not finish but moves on to the email step.
        assertEquals(View.VISIBLE, shown(screen, R.id.emaillayout));
        screen.onBackPressed();                 // refused on the recovery steps
        assertFalse(screen.isFinishing());
        // An address without a domain is refused with a toast; a padded valid one is saved
        // trimmed.
        text(screen, R.id.email_et, "me@");
        click(screen, R.id.savemailbtn);
        assertEquals(word(R.string.EmailIsNotValid), ShadowToast.getTextOfLatestToast());
        text(screen, R.id.email_et, " me@example.com ");
        click(screen, R.id.savemailbtn);
        assertEquals("me@example.com", string(App.keyEmail, "0"));

        // The question step follows, and back is refused here too, with a toast asking for an
        // answer.
        assertEquals(View.VISIBLE, shown(screen, R.id.questionlayout));
        screen.onBackPressed();
        assertEquals(word(R.string.EnterAnswerPlease), ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(4);      // the user's own question
        // Idling lets the spinner's selection callback run, which reveals the field for a custom
        // question.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shown(screen, R.id.writeq_et));
        text(screen, R.id.answer_et, " Rex ");
        // Saving with only the answer does nothing while the custom question text is empty.
        click(screen, R.id.savequestionbtn);
        assertFalse(screen.isFinishing());      // its text is needed too
        text(screen, R.id.writeq_et, "First dog?");
        click(screen, R.id.savequestionbtn);
        // The question index, its text and the trimmed answer are stored, and the screen finishes
        // with RESULT_OK.
        assertEquals(4, AppSettings.getIntPref(App.keyQuestion, 0, context));
        assertEquals("First dog?", string(App.keyCustomQuestion, ""));
        assertEquals("Rex", string(App.keyQuestionAnswer, ""));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // MainActivity goes on to enable the lock: its first gate asks for the accessibility service
        shadowOf(main).receiveResult(set, Activity.RESULT_OK, new Intent());
        assertTrue(dialog().contains("accessibility"));
    }

    @Test
    public void skippingRecoveryStepsAsksFirst() {
        // Built straight from an intent with from=home, so the recovery steps follow Done.
        Intent intent = new Intent(context, ChangePinPattern.class).putExtra("type", 0).putExtra("from", "home");
        ChangePinPattern screen = Robolectric.buildActivity(ChangePinPattern.class, intent).setup().get();
        pinTwice(screen, "1111");
        click(screen, R.id.done);
        // Skipping email asks first in a dialog: its OK button keeps the user on the email step,
        // and its cancel button skips to the question.
        click(screen, R.id.skipemail);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn_text).performClick();       // enter email
        assertEquals(View.VISIBLE, shown(screen, R.id.emaillayout));
        click(screen, R.id.skipemail);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn_text).performClick();   // skip
        assertEquals(View.VISIBLE, shown(screen, R.id.questionlayout));
        screen.onBackPressed();
        assertEquals(word(R.string.EnterAnswerPlease), ShadowToast.getTextOfLatestToast());

        // Skipping the question also asks first, and cancel there finishes the screen with
        // RESULT_OK.
        click(screen, R.id.skipequestion);
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn_text).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void pinConfirmation() {
        Intent intent = new Intent(context, ChangePinPattern.class).putExtra("type", 0).putExtra("from", "settings");
        ChangePinPattern screen = Robolectric.buildActivity(ChangePinPattern.class, intent).setup().get();
        NumberKeyboard keys = screen.findViewById(R.id.pinpad);
        // Next stays hidden until four digits are in; a fifth is dropped, so 12345 leaves 1234.
        type(keys, "123");
        assertEquals(View.INVISIBLE, shown(screen, R.id.next));
        type(keys, "45");          // the fifth digit is ignored
        assertEquals(View.VISIBLE, shown(screen, R.id.next));
        type(keys, "<");           // backspace hides Next
        assertEquals(View.INVISIBLE, shown(screen, R.id.next));
        // After the backspace and 9 the first PIN is 1239, and Next asks for it again.
        type(keys, "9");
        click(screen, R.id.next);
        assertEquals(word(R.string.PleaseReEnterPincode), ShadowToast.getTextOfLatestToast());
        type(keys, "1234");        // a mismatch clears the second entry only
        // The mismatch toast comes with a fresh second entry, and typing 1239 there then shows the
        // Done layout.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(word(R.string.PinCodeDidNotMatch)));
        assertEquals(View.GONE, shown(screen, R.id.donelayout));
        type(keys, "1239");
        assertEquals(View.VISIBLE, shown(screen, R.id.donelayout));

        // Reselect drops both entries, so 7777 is taken as a new first PIN, and Done stays hidden
        // until it is confirmed.
        click(screen, R.id.reselect);   // start over with another PIN
        type(keys, "7777");
        assertEquals(View.GONE, shown(screen, R.id.donelayout));
        click(screen, R.id.next);
        type(keys, "7777");
        click(screen, R.id.done);
        assertEquals("7777", string(App.keyPincode, ""));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void patternConfirmationAndChangeFromSettings() {
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        // The passcode row opens the same pass-type dialog, whose pattern choice starts
        // ChangePinPattern for a result.
        click(settings, R.id.passl);
        ShadowDialog.getLatestDialog().findViewById(R.id.pattern).performClick();
        Intent set = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ChangePinPattern.class.getName(), set.getComponent().getClassName());
        ChangePinPattern screen = Robolectric.buildActivity(ChangePinPattern.class, set).setup().get();
        // Runs the posted layout so the pattern view has a size before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        PatternLockView pad = screen.findViewById(R.id.patternpad);
        // Three dots are rejected as too easy and Next stays hidden; the four-dot pattern that
        // follows is accepted.
        draw(pad, 0, 1, 2);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(word(R.string.PatternIstooEasy)));
        assertEquals(View.INVISIBLE, shown(screen, R.id.next));
        draw(pad, 0, 4, 8, 5);
        click(screen, R.id.next);
        // 0,4,8,7 differs from 0,4,8,5 in its last dot, so Done stays hidden until the same
        // pattern is drawn again.
        draw(pad, 0, 4, 8, 7);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(word(R.string.PatternDidNotMatch)));
        assertEquals(View.GONE, shown(screen, R.id.donelayout));
        draw(pad, 0, 4, 8, 5);
        click(screen, R.id.done);

        // The pattern is saved as its dot indices, with type 1.
        assertEquals("0485", string(App.keyPattern, ""));
        assertEquals("1", string(App.keyPasswordType, ""));
        assertTrue(screen.isFinishing());       // from settings: no recovery steps
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Feeding RESULT_OK back to AppSettings gives the success toast.
        shadowOf(settings).receiveResult(set, Activity.RESULT_OK, new Intent());
        assertEquals(word(R.string.YourPasswordHasSuccessfullyChanged), ShadowToast.getTextOfLatestToast());
    }
}
