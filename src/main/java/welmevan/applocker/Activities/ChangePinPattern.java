/*
 * Lets the user set a new PIN (type 0) or unlock pattern (any other type) by entering it once,
 * pressing Next and entering it again, then saves it on Done. The listeners share the mutable
 * fields: pinInput and patternInput hold the current entry, firstPin and firstPattern hold the
 * first one, and confirming tells the completion listeners whether to show Next or to compare.
 * When launched with "from" set to "home", Done moves on to an email layout (step 1) and then a
 * recovery question layout (step 2) before finishing. Every path that saves something ends with
 * RESULT_OK.
 */
package welmevan.applocker.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import welmevan.applocker.App;
import welmevan.applocker.R;
import ir.caldelio.TextViewPlus;
import welmevan.applocker.lib.PreferenceStore;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.DialogHelper;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.davidmiguel.numberkeyboard.NumberKeyboard;
import com.davidmiguel.numberkeyboard.NumberKeyboardListener;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import online.devliving.passcodeview.PasscodeView;

public class ChangePinPattern extends AppCompatActivity
{
    NumberKeyboard pinPad;
    PatternLockView patternPad;
    TextViewPlus selectText;
    PasscodeView passcodeView;
    FancyButton nextButton, doneButton, reselectButton, skipEmailButton,
            skipQuestionButton, saveEmailButton, saveQuestionButton;
    /**
     * Digits typed so far, capped at four by onNumberClicked and mirrored into passcodeView after
     * every change.
     */
    String pinInput = "";
    /**
     * String form of the last completed pattern, as produced by PatternLockUtils.patternToString
     * for patternPad.
     */
    String patternInput = "";
    /**
     * Set from pinInput when Next is pressed and compared with the second entry; Reselect leaves
     * it as is until the next Next overwrites it.
     */
    String firstPin;
    String firstPattern;
    /**
     * False during the first entry and true after Next. Reselect sets it back to false. The
     * mismatch branches leave it true, so the user retries only the confirmation.
     */
    boolean confirming = false;
    Context context;
    AppCompatActivity activity;
    LinearLayout selectPassLayout, emailLayout, questionLayout, doneLayout;
    EditText emailEdit, writeQuestionEdit, answerEdit;
    Spinner questionSpinner;
    TextViewPlus writeQuestionText;
    Intent intent;
    /**
     * Read from the "type" extra with default 0; 0 means PIN and any other value means pattern,
     * for both input and saving.
     */
    int type;
    /**
     * Spinner position of the recovery question; position 4 is the one where the user writes their
     * own question text.
     */
    int selectedQuestion;
    /**
     * 0 while choosing the secret, 1 while the email layout is shown, 2 while the question layout
     * is shown; onBackPressed refuses to leave in steps 1 and 2.
     */
    private int step = 0;
    String fromScreen;
    /**
     * Background setting read in onCreate; onResume compares the current setting against it to
     * detect a change.
     */
    private int initialTheme;

    /**
     * Must run after setContentView, since every lookup resolves against the inflated layout.
     */
    private void initViews() {
        pinPad = findViewById(R.id.pinpad);
        patternPad = findViewById(R.id.patternpad);
        selectText = findViewById(R.id.selecttext);
        nextButton = findViewById(R.id.next);
        doneButton = findViewById(R.id.done);
        reselectButton = findViewById(R.id.reselect);
        doneLayout = findViewById(R.id.donelayout);
        selectPassLayout = findViewById(R.id.selectpasslayout);
        emailLayout = findViewById(R.id.emaillayout);
        passcodeView = findViewById(R.id.passcode_view);
        skipEmailButton = findViewById(R.id.skipemail);
        skipQuestionButton = findViewById(R.id.skipequestion);
        saveEmailButton = findViewById(R.id.savemailbtn);
        saveQuestionButton = findViewById(R.id.savequestionbtn);
        emailEdit = findViewById(R.id.email_et);
        questionLayout = findViewById(R.id.questionlayout);
        writeQuestionText = findViewById(R.id.writeq);
        writeQuestionEdit = findViewById(R.id.writeq_et);
        answerEdit = findViewById(R.id.answer_et);
        questionSpinner = findViewById(R.id.spinner);

        // Initial state
        doneLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);
        questionLayout.setVisibility(View.GONE);
        selectPassLayout.setVisibility(View.VISIBLE);

        // Next stays hidden until a complete PIN or a long enough pattern exists; INVISIBLE keeps
        // its space so the layout does not shift.
        nextButton.setVisibility(View.INVISIBLE);
    }

    // Hides the skip button while the soft keyboard is open
    private void setupKeyboardListener() {
        // Runs on every layout pass and measures the keyboard as the root height minus the bottom
        // of the visible frame. Example: root 2000 and visible bottom 1200 give 800, above 300
        // (15%), so skip is hidden; bottom 1950 gives 50, so skip is shown again.
        emailLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                emailLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = emailLayout.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                Log.d("Alex Keyborad", "keypadHeight = " + keypadHeight);
                if (keypadHeight > screenHeight * 0.15) {
                    skipEmailButton.setVisibility(View.GONE);
                } else {
                    skipEmailButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In steps 1 and 2 the secret is already saved, so back only shows a toast. In step 0 the
        // activity finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (step == 1) {
            AppUtil.showToast(context, getResources().getString(R.string.EnterEmail));
            return;
        }
        if(step == 2){
            AppUtil.showToast(context, getResources().getString(R.string.EnterAnswerPlease));
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        activity = this;

        // An empty "lang" value keeps the default locale; otherwise the language is applied before
        // the layout is inflated so its strings use it.
        String language = new PreferenceStore(context).getValue("lang");
        if(!language.equals("")){
            AppUtil.setLanguage(this.context, language);
        }

        // The default is 2; only 0 selects the day theme and every other value, the default
        // included, selects night. setTheme has to come before setContentView.
        initialTheme = AppSettings.getIntPref(App.keyBackground, 2, context);
        if(initialTheme == 0){
            this.setTheme(R.style.AppThemeDay);
        } else {
            this.setTheme(R.style.AppThemeNight);
        }

        setContentView(R.layout.password_layout_change);

        firstPin = "";
        firstPattern = "";
        step = 0;

        intent=getIntent();
        type = intent.getIntExtra("type", 0);
        fromScreen = intent.getStringExtra("from");

        initViews();
        setupKeyboardListener();

        // Only the input widget matching type is shown, along with the matching prompt.
        if(type == 0)
        {
            pinPad.setVisibility(View.VISIBLE);
            passcodeView.setVisibility(View.VISIBLE);
            patternPad.setVisibility(View.GONE);
            selectText.setText(getResources().getString(R.string.Enter4DigitPincode));
        }
        else
        {
            passcodeView.setVisibility(View.GONE);
            pinPad.setVisibility(View.GONE);
            patternPad.setVisibility(View.VISIBLE);
            selectText.setText(getResources().getString(R.string.DrawAPattern));
        }

        // Below Lollipop the right auxiliary key gets an explicit backspace drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pinPad.setRightAuxButtonBackground(R.drawable.ic_backspaceme);
        }
        pinPad.setListener(new NumberKeyboardListener() {
            @Override
            public void onNumberClicked(int value) {
                // Digits past the fourth are ignored; Next is not shown here but by the
                // passcodeView entry listener. Example: "123" plus 4 gives "1234".
                if(pinInput.length() < 4){
                    pinInput += value;
                    passcodeView.setText(pinInput);
                }
            }

            @Override
            public void onLeftAuxButtonClicked() {

            }

            @Override
            public void onRightAuxButtonClicked() {
                // Backspace removes the last digit and hides Next because the PIN is no longer
                // complete. Example: "1234" becomes "123".
                if(pinInput.length() > 0){
                    pinInput = pinInput.substring(0, pinInput.length() - 1);
                    passcodeView.setText(pinInput);
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        patternPad.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // First entry: a pattern needs at least four dots (size above 3); a three-dot
                // pattern is cleared and rejected with a toast.
                if( !confirming){
                    if(pattern.size() > 3){
                        nextButton.setVisibility(View.VISIBLE);
                        patternInput = PatternLockUtils.patternToString(patternPad, pattern);
                        App.logDebug("pattern entered");
                    } else {
                        patternPad.clearPattern();
                        AppUtil.showToast(context, getResources().getString(R.string.Error) + " " + getResources().getString(R.string.PatternIstooEasy));
                    }
                } else {
                    // Confirmation: the string form is compared with firstPattern. A match shows
                    // the done layout; a mismatch clears the pad for another try.
                    patternInput = PatternLockUtils.patternToString(patternPad, pattern);
                    if(firstPattern.equals(patternInput)){
                        selectPassLayout.setVisibility(View.GONE);
                        doneLayout.setVisibility(View.VISIBLE);
                    } else {
                        AppUtil.showToast(context, getResources().getString(R.string.Error) + " " + getResources().getString(R.string.PatternDidNotMatch));
                        patternPad.clearPattern();
                    }
                }
            }

            @Override
            public void onStarted() {
                // Any new drawing hides Next until that drawing completes and passes the length
                // check again.
                nextButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {

            }

            @Override
            public void onCleared() {
            }
        });

        // Compares firstPin with pinInput rather than with the callback's string. On a mismatch
        // the entry is cleared so the user can type the confirmation again.
        passcodeView.setPasscodeEntryListener(new PasscodeView.PasscodeEntryListener() {
            @Override
            public void onPasscodeEntered(String s) {
                if(!confirming){
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    if(firstPin.equals(pinInput)){
                        selectPassLayout.setVisibility(View.GONE);
                        doneLayout.setVisibility(View.VISIBLE);
                    } else {
                        AppUtil.showToast(context, getResources().getString(R.string.Error) + " " + getResources().getString(R.string.PinCodeDidNotMatch));
                        pinInput = "";
                        passcodeView.setText(pinInput);
                    }
                }
            }
        });

        // Copies the current entry into firstPin or firstPattern, switches to confirming and
        // clears the input. A failure to load or start the slide animation is ignored so the
        // switch still happens.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextButton.setVisibility(View.INVISIBLE);
                confirming = true;
                try{
                    selectPassLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right));
                } catch (Exception e){}

                if(type == 0){
                    firstPin = pinInput;
                    App.logDebug("First time pass entered");
                    pinInput = "";
                    passcodeView.setText(pinInput);
                    selectText.setText(getResources().getString(R.string.PleaseReEnterPincode));
                    AppUtil.showToast(context, getResources().getString(R.string.PleaseReEnterPincode));
                } else {
                    firstPattern = patternInput;
                    App.logDebug("First time pattern entered");
                    patternPad.clearPattern();
                    selectText.setText(getResources().getString(R.string.PleaseReDrawPattern));
                    AppUtil.showToast(context, getResources().getString(R.string.PleaseReDrawPattern));
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the password as set up, then saves the secret under the key for its type
                // together with the type string "0" or "1".
                App.lockManager.putValue(App.keyPasswordInit, "1");
                App.logDebug("PASSWORD_INITED");
                if(type == 0)
                {
                    AppSettings.saveStringPref(App.keyPincode, firstPin, context);
                    AppSettings.saveStringPref(App.keyPasswordType, "0", context);
                } else {
                    AppSettings.saveStringPref(App.keyPattern, firstPattern, context);
                    AppSettings.saveStringPref(App.keyPasswordType, "1", context);
                }

                // From home, the recovery setup follows: the email layout is shown and step 1
                // blocks the back button.
                if(fromScreen.equals("home")){
                    doneLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                    step = 1;
                    return;
                }

                Intent data = new Intent();
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // Returns to the first entry. The previous first value is not cleared but is overwritten
        // when Next is pressed again.
        reselectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirming = false;
                doneLayout.setVisibility(View.GONE);
                selectPassLayout.setVisibility(View.VISIBLE);
                if(type == 0)
                {
                    pinInput = "";
                    passcodeView.setText(pinInput);
                } else {
                    patternPad.clearPattern();
                }
            }
        });

        // The positive button only closes the dialog and keeps the email layout. The negative
        // button, labelled Skip, moves on to the question layout.
        skipEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper dialog = new DialogHelper(activity);
                dialog.showIconDialog(true, MaterialDrawableBuilder.IconValue.ALERT_OUTLINE,
                        getResources().getString(R.string.Warning),
                        getResources().getString(R.string.NoEmailWarn),
                        getResources().getString(R.string.EnterEmail2),
                        getResources().getString(R.string.Skip),
                        new DialogHelper.ButtonListener() {
                            @Override
                            public void onPositive() { }

                            @Override
                            public void onNegative() {
                                try{
                                    questionLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right));
                                } catch (Exception e){}
                                emailLayout.setVisibility(View.GONE);
                                questionLayout.setVisibility(View.VISIBLE);
                                // step becomes 1 only on the home path, so step 2 is set only on
                                // that path too.
                                if(fromScreen.equals("home")){
                                    step = 2;
                                }
                            }
                        });
            }
        });

        // Skipping the question finishes with RESULT_OK. The email may already be saved, but no
        // question or answer is stored.
        skipQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper dialog = new DialogHelper(activity);
                dialog.showIconDialog(true, MaterialDrawableBuilder.IconValue.ALERT_OUTLINE,
                        getResources().getString(R.string.Warning),
                        getResources().getString(R.string.NoQuestionWarn),
                        getResources().getString(R.string.EnterAnswer),
                        getResources().getString(R.string.Skip),
                        new DialogHelper.ButtonListener() {
                            @Override
                            public void onPositive() { }

                            @Override
                            public void onNegative() {
                                Intent data = new Intent();
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }
                        });
            }
        });

        // The spinner entries come from the zquestions string array; their positions are what is
        // stored as the question index.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item_spinner, getResources().getStringArray(R.array.zquestions));

        // The custom question text box and its label stay hidden until position 4 is chosen.
        writeQuestionEdit.setVisibility(View.GONE);
        writeQuestionText.setVisibility(View.GONE);
        writeQuestionEdit.setTypeface(App.fontSans);
        answerEdit.setTypeface(App.fontSans);

        questionSpinner.setAdapter(adapter);
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedQuestion = position;
                // Position 4 is the only one that shows the custom question fields.
                writeQuestionEdit.setVisibility(position==4?View.VISIBLE:View.GONE);
                writeQuestionText.setVisibility(position==4?View.VISIBLE:View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedQuestion = 0;
                writeQuestionEdit.setVisibility(View.GONE);
                writeQuestionText.setVisibility(View.GONE);
            }
        });

        saveQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppSettings.hasRequiredAnswers validates the answer, and the custom question
                // text when needed. The custom text is saved only for position 4. The index and
                // the trimmed answer are always saved before finishing with RESULT_OK.
                if(!AppSettings.hasRequiredAnswers(selectedQuestion, answerEdit, writeQuestionEdit)){
                    AppUtil.showToast(context, getResources().getString(R.string.Error) + " " + getResources().getString(R.string.QuestionParametersEmpty));
                } else {
                    if(selectedQuestion == 4){
                        AppSettings.saveStringPref(App.keyCustomQuestion, writeQuestionEdit.getText().toString().trim(), context);
                    }
                    AppSettings.saveIntPref(App.keyQuestion, selectedQuestion, context);
                    AppSettings.saveStringPref(App.keyQuestionAnswer, answerEdit.getText().toString().trim(), context);
                    AppUtil.showToast(context, getResources().getString(R.string.RecoveryQuestionSubmitted));
                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        saveEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!App.isValidEmail(emailEdit.getText().toString().trim())){
                    AppUtil.showToast(context, getResources().getString(R.string.EmailIsNotValid));
                } else {
                    // The email is saved trimmed, the same text that passed validation.
                    AppUtil.hideKeyboard((Activity) context);
                    AppSettings.saveStringPref(App.keyEmail, emailEdit.getText().toString().trim(), context);
                    emailLayout.setVisibility(View.GONE);
                    questionLayout.setVisibility(View.VISIBLE);
                    // Step 2 keeps the back button blocked while the question layout is shown.
                    step = 2;
                }
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any typed text hides the skip button. The keyboard layout listener can show it
                // again once the keyboard closes, whatever the text.
                if(charSequence.toString().length()>0){
                    skipEmailButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background setting may have changed in another screen while this one was paused;
        // recreating reruns onCreate with the new theme.
        int currentThemeMode = AppSettings.getIntPref(App.keyBackground, 2, context);
        if(initialTheme != currentThemeMode){
            this.recreate();
        }

        // When the lock is enabled, keyIconHider is not 1 and the session flag equals
        // App.statusOff, the unlock screen AppEnterPass is opened on top of this one.
        if ((MainActivity.isLockEnabled(context)) && AppSettings.getIntPref(App.keyIconHider, 0, context) != 1 && MainActivity.sessionFlag == App.statusOff) {
            Intent openPatternPass = new Intent(context, AppEnterPass.class);
            this.startActivity(openPatternPass);
        }
    }
}
