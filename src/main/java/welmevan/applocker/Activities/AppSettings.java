/*
 * Builds the app-locker settings screen and keeps each choice in preferences. onCreate applies the
 * stored language and theme before inflating, binds the views, and copies stored codes onto the
 * switches. Only after that does it attach the checked-change listeners, so restoring state never
 * opens a dialog. Each setting lives in its own SharedPreferences file through the static
 * saveIntPref, getIntPref, saveStringPref and getStringPref helpers. The hide-icon, fake-error,
 * fingerprint and uninstall switches keep small integer codes, and their listeners compare the new
 * checked state with the stored code to decide whether to start a confirmation flow, write a new
 * code or revert the switch. Server config in appInfo drives the update check, store links and
 * offer panel, and onResume recreates the screen when the theme code has changed.
 */
package welmevan.applocker.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import welmevan.applocker.App;
import welmevan.applocker.R;
import welmevan.applocker.Services.TopAppServiceBatteryLove;
import welmevan.applocker.data.LocalDataStore;
import welmevan.applocker.data.ServerClient;
import welmevan.applocker.model.AppConfig;
import welmevan.applocker.model.ErrorResponse;
import welmevan.applocker.lib.AppOffersPanel;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.DeviceAdminClass;
import welmevan.applocker.lib.DialogHelper;
import welmevan.applocker.lib.EncodedStrings;
import welmevan.applocker.lib.GridViewPlus;
import welmevan.applocker.lib.IntentLauncher;
import welmevan.applocker.lib.PreferenceStore;
import welmevan.applocker.lib.SmoothCheckBox;
import ir.caldelio.TextViewPlus;
import welmevan.applocker.lib.UpdateChecker;

import java.util.Locale;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class AppSettings extends AppCompatActivity {

    AppCompatActivity activity;
    Context context;
    /**
     * Set to this instance in onCreate, so other classes can reach the running settings screen
     * through the class.
     */
    public static Activity settingsActivity;
    /**
     * Last position chosen in the question spinner. The spinner listener writes it and the OK
     * button of the same dialog reads it, where 4 means a custom question.
     */
    private int questionIndex;
    /**
     * Vertical scroll offset applied when the screen opens with the f_a extra set to true. It is
     * read from this static field, not from the intent.
     */
    public static int scrollTarget;
    /**
     * Theme code read from App.keyBackground at creation. 0 selects the day theme and colors, and
     * any other value selects night. onResume compares it with the stored code to decide on
     * recreate().
     */
    private int themeMode;
    boolean isReady;
    /**
     * Supplies targetMarket, which picks the language list, the rule for the fake-error images and
     * whether the Huawei block on disabling uninstall protection applies.
     */
    EncodedStrings storeConfig;
    CardView hideIconCard, appOfferCard;
    LinearLayout hiddenLayout;

    GridViewPlus appOfferGrid;

    TextViewPlus appOfferHeader, updateDot;

    LinearLayout
            passLayout, backgroundLayout, mailLayout, questionLayout, realTimeLayout,
            withOffScreenLayout, updateLayout, uninstallLayout, languageLayout,
            hideIconLayout, fakeErrorLayout, fakeErrorOverlay, batteryLayout, fingerLayout;

    ScrollView scrollView;
    SmoothCheckBox realTimeCheckBox, withOffScreenCheckBox;

    TextViewPlus mailStatusText, questionStatusText;

    ProgressBar updateProgress;

    ServerClient serverClient;
    LocalDataStore settingsStore;
    /**
     * Server configuration, loaded from settingsStore at start and replaced after a successful
     * update fetch. The links, row visibility and offers panel all read it.
     */
    AppConfig appInfo;

    LinearLayout aboutLayout, moreAppsLayout, rateLayout, privacyLayout, hideIconOverlay, termsLayout, feedbackLayout;

    SwitchCompat uninstallToggle, hideIconToggle, fakeErrorToggle, batteryToggle, fingerToggle;

    Spinner fakeErrorSpinner;

    FancyButton fakeErrorHowToButton;

    ImageView fakeErrorImage;

    Typeface typeface;

    /**
     * Kept as a field so the PIN and pattern click handlers can dismiss the dialog that contains
     * them.
     */
    AlertDialog passTypeDialog;

    /**
     * The device-admin service and this app's admin component together answer isAdminActive, and
     * they are used to add or remove the admin for uninstall protection.
     */
    private DevicePolicyManager devicePolicyManager = null;
    private ComponentName adminComponent = null;

    ImageView backButton;

    /**
     * Reads appInfo, so callers must assign appInfo first. INVISIBLE keeps the dot's space in the
     * layout, unlike the GONE used while an update fetch runs.
     */
    private void refreshUpdateDot() {
        // server reports a version newer than 120
        if (Integer.parseInt(appInfo.getAppVersion()) > 120)
            updateDot.setVisibility(View.VISIBLE);
        else updateDot.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up every view by id, so it must run after setContentView. It then wires each row so a
     * tap anywhere on it flips its switch. toggle() fires the checked-change listeners that
     * onCreate attaches later, so a row tap and a switch tap go through the same flow.
     */
    private void bindViews() {
        hideIconOverlay = findViewById(R.id.hideiconpaneloverlay);
        passLayout = findViewById(R.id.passl);
        backgroundLayout = findViewById(R.id.backgroundl);
        mailLayout = findViewById(R.id.maill);
        questionLayout = findViewById(R.id.questionl);
        realTimeLayout = findViewById(R.id.realtimel);
        hideIconCard = findViewById(R.id.hidecard);
        withOffScreenLayout = findViewById(R.id.withoffscreenl);
        appOfferGrid = findViewById(R.id.app_offer_gridview);
        appOfferHeader = findViewById(R.id.app_offer_header);
        appOfferCard = findViewById(R.id.app_offer_card);
        realTimeCheckBox = findViewById(R.id.realtimelcb);
        withOffScreenCheckBox = findViewById(R.id.withoffscreencb);
        mailStatusText = findViewById(R.id.mail_set_tv);
        questionStatusText = findViewById(R.id.question_set_tv);
        updateDot = findViewById(R.id.update_dot);
        updateLayout = findViewById(R.id.update_layout);
        updateProgress = findViewById(R.id.update_loading);
        uninstallLayout = findViewById(R.id.uninstalllayout);
        uninstallToggle = findViewById(R.id.uninstalltoggle);
        aboutLayout = findViewById(R.id.aboutl);
        moreAppsLayout = findViewById(R.id.moreappsl);
        rateLayout = findViewById(R.id.ratel);
        privacyLayout = findViewById(R.id.privacyl);
        languageLayout = findViewById(R.id.langl);
        termsLayout = findViewById(R.id.terml);
        feedbackLayout = findViewById(R.id.feedbackl);
        hideIconToggle = findViewById(R.id.hideicontoggle);
        fingerToggle = findViewById(R.id.fingertoggle);
        batteryToggle = findViewById(R.id.batterytoggle);
        batteryLayout = findViewById(R.id.batterylayout);
        backButton = findViewById(R.id.back);
        fakeErrorToggle = findViewById(R.id.fake_error_toggle);
        fakeErrorLayout = findViewById(R.id.fake_error_layout);
        fakeErrorOverlay = findViewById(R.id.fake_error_overly);
        fakeErrorImage = findViewById(R.id.fake_error_image);
        fakeErrorHowToButton = findViewById(R.id.fake_error_howto);
        fakeErrorSpinner = findViewById(R.id.fake_error_spinner);
        fingerLayout = findViewById(R.id.fingerlayout);
        hideIconLayout = findViewById(R.id.hideiconlayout);

        fingerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerToggle.toggle();
            }
        });
        uninstallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallToggle.toggle();
            }
        });
        batteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryToggle.toggle();
            }
        });
        hideIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIconToggle.toggle();
            }
        });
        fakeErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fakeErrorToggle.toggle();
            }
        });
        // The how-to button only shows help and does not change the fake-error code.
        fakeErrorHowToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFakeErrorHowTo();
            }
        });
    }

    /**
     * Shows the not-set label in red, using the stronger red when themeMode is not 0.
     */
    private void setStatusNotSet(TextViewPlus textViewPlus) {
        textViewPlus.setText(getResources().getString(R.string.IsntYetSet));
        if (themeMode == 0) {
            textViewPlus.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            textViewPlus.setTextColor(ContextCompat.getColor(context, R.color.red_intense));
        }
    }

    /**
     * Shows the set label in green on the day theme (themeMode 0) and in sky color on any other
     * theme.
     */
    private void setStatusSet(TextViewPlus textViewPlus) {
        textViewPlus.setText(getResources().getString(R.string.HasBeenSet));
        if (themeMode == 0) {
            textViewPlus.setTextColor(ContextCompat.getColor(context, R.color.green800));
        } else {
            textViewPlus.setTextColor(ContextCompat.getColor(context, R.color.sky));
        }
    }

    /**
     * Copies stored codes onto the switches, check boxes and overlays. It runs before any
     * checked-change listener is attached, so these setChecked calls write nothing and open no
     * dialog. Calling it after the listeners exist would start the confirmation flows. A code that
     * matches no case leaves that switch as the layout defined it.
     */
    private void restoreSwitchStates() {
        // Fingerprint code 2 shows the switch on, and 0, 1 and 3 all show it off. The listener
        // tells them apart: 1 opens the no-fingerprint dialog, 3 is written when the user turns
        // the switch off, and any other code gets the unsupported message.
        int fingerValue = getIntPref(App.keyFinger, 0, this);
        switch (fingerValue) {
            case 0:
            case 1: // no fingerprint enrolled
                fingerToggle.setChecked(false);
                break;
            case 2:
                fingerToggle.setChecked(true);
                break;
            case 3:
                fingerToggle.setChecked(false);
                break;
        }

        // Battery defaults to 1, so a fresh install shows it on. Only codes 0 and 1 change the
        // switch.
        int batteryValue = getIntPref(App.batteryKey, 1, this);
        switch (batteryValue) {
            case 0:
                batteryToggle.setChecked(false);
                break;
            case 1:
                batteryToggle.setChecked(true);
                break;
        }

        // Icon-hider code 2 means hidden and removes the overlay. Codes 0 and 1 show the overlay.
        int hideIconValue = getIntPref(App.keyIconHider, 0, this);
        switch (hideIconValue) {
            case 0:
            case 1:
                hideIconToggle.setChecked(false);
                hideIconOverlay.setVisibility(View.VISIBLE);
                break;
            case 2:
                hideIconToggle.setChecked(true);
                hideIconOverlay.setVisibility(View.GONE);
                break;
        }

        // Fake-error code 1 means on and removes fakeErrorOverlay. Code 0 shows the overlay.
        int fakeErrorValue = getIntPref(App.keyFakeError, 0, this);
        switch (fakeErrorValue) {
            case 0:
                fakeErrorToggle.setChecked(false);
                fakeErrorOverlay.setVisibility(View.VISIBLE);
                break;
            case 1:
                fakeErrorToggle.setChecked(true);
                fakeErrorOverlay.setVisibility(View.GONE);
                break;
        }

        // Lock mode 0 checks the real-time box, and any other value checks the off-screen box, so
        // exactly one of the two is checked. The second argument is false here and true in the
        // click handlers.
        int lockMode = getIntPref(App.keyLockAppsScreen, 0, this);
        switch (lockMode) {
            case 0:
                realTimeCheckBox.setChecked(true, false);
                withOffScreenCheckBox.setChecked(false,
                        false);
                break;
            default:
                realTimeCheckBox.setChecked(false, false);
                withOffScreenCheckBox.setChecked(true,
                        false);
                break;
        }

        // The switch follows the stored code only. Any non-zero code shows it on, and the
        // device-admin state is not checked here.
        int uninstall = getIntPref(App.keyUninstall, 0, this);
        switch (uninstall) {
            case 0:
                uninstallToggle.setChecked(false);
                break;
            default:
                uninstallToggle.setChecked(true);
                break;
        }
    }

    /**
     * Shows the dot for the cached config at start. A tap hides the dot, shows the progress bar
     * and fetches a fresh config from the server.
     */
    private void setupUpdateClick() {
        refreshUpdateDot();
        updateProgress.setVisibility(View.GONE);
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDot.setVisibility(View.GONE);
                updateProgress.setVisibility(View.VISIBLE);
                serverClient.loadAppConfig(new ServerClient.ConfigCallback() {
                    @Override
                    public void onLoaded(AppConfig config) {
                        // The new config is saved and taken as appInfo before refreshUpdateDot(),
                        // which reads appInfo.
                        settingsStore.saveConfig(config);
                        appInfo = config;
                        updateProgress.setVisibility(View.GONE);
                        refreshUpdateDot();
                        // UpdateChecker gets the freshly loaded config. Any exception it throws is
                        // caught, so the callback finishes after the dot is already refreshed.
                        try {
                            new UpdateChecker(activity, config, true);
                        } catch (Exception e) {
                        }
                    }

                    // On failure the cached config is reloaded and the update checker still runs
                    // with it. The dot stays hidden here because refreshUpdateDot is not called on
                    // this path.
                    @Override
                    public void onError(ErrorResponse error) {
                        updateProgress.setVisibility(View.GONE);
                        appInfo = settingsStore.loadConfig();
                        try {
                            new UpdateChecker(activity, appInfo, true);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Back only finishes this screen and sets no result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Order matters here. Language and theme are applied before setContentView so inflated text
     * and colors use them. Views are bound before anything touches them. Switch states are
     * restored before their checked-change listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = AppSettings.this;
        activity = this;

        storeConfig = new EncodedStrings();
        PreferenceStore preferenceStore = new PreferenceStore(AppSettings.this);
        // An empty stored language skips setLanguage and leaves the current resource locale in
        // place.
        String language = preferenceStore.getValue("lang");
        if (!language.equals(""))
            AppUtil.setLanguage(context, language);

        // Defaults to 2, and since only 0 selects the day theme, a fresh install gets the night
        // theme.
        themeMode = getIntPref(App.keyBackground, 2, context);
        if (themeMode == 0)
            setTheme(R.style.AppThemeDay);
        else setTheme(R.style.AppThemeNight);
        setContentView(R.layout.app_settings);

        bindViews();

        serverClient = new ServerClient();
        settingsStore = new LocalDataStore(context);
        // appInfo must be loaded here, before the update dot, link rows and offers panel below
        // read it.
        appInfo = settingsStore.loadConfig();

        adminComponent = new ComponentName(AppSettings.this,
                DeviceAdminClass.class);
        devicePolicyManager = (DevicePolicyManager) this
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        typeface = Typeface.createFromAsset(getAssets(),
                "fonts/sans.ttf");

        scrollView = findViewById(R.id.scrollvv);
        Intent mIntent = getIntent();
        // post() defers the scroll until the scroll view has been laid out. Scrolling earlier
        // would find no content height to move through.
        if (mIntent.getBooleanExtra("f_a", false)) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollTarget);
                }
            });
        }

        // hasExtra is checked first so getStringExtra does not return null in the comparison. When
        // "from" is "reset", the PIN/pattern chooser opens at once with a note.
        if (mIntent.hasExtra("from")
                && mIntent.getStringExtra("from").equals("reset")) {
            showPassTypeDialog();
            App.showLongToast(context,
                    getResources().getString(
                            R.string.RecoverSuccessNote));
        }

        isReady = false;
        try {
            hiddenLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        // Published through the static field for use from other classes.
        settingsActivity = AppSettings.this;

        // Must stay before the setOnCheckedChangeListener calls below, or restoring states would
        // start the dialogs and write codes.
        restoreSwitchStates();

        passLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassTypeDialog();
            }
        });
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppSettings.this,
                        ChooseBackground.class));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeEmailDialog();
            }
        });
        // An empty stored answer means no question is set yet, so the editor opens. Otherwise the
        // current question and answer are shown first, with a way into the editor.
        questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getStringPref(App.keyQuestionAnswer, "",
                        AppSettings.this).equals(""))
                    showChangeQuestionDialog();
                else showSecurityQuestion();
            }
        });

        // A developer-list type of "0" hides the more-apps row. trim() lets padded values still
        // match.
        if (appInfo.getAppDeveloperlistType().trim().equals("0"))
            moreAppsLayout.setVisibility(View.GONE);

        moreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.setInternalIntentFlag(context);
                // Type and URL are read from appInfo at tap time, so a config fetched through the
                // update row is used without reopening the screen.
                new IntentLauncher(context).openDeveloperFromStore(appInfo
                                .getAppDeveloperlistType(),
                        appInfo.getAppDeveloperlistUrl());
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the about dialog from its layout and sets the version text in code. OK
                // only dismisses the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        AppSettings.this.context);
                final AlertDialog dialogAlert = dialog.create();
                View view = activity.getLayoutInflater().inflate(
                        R.layout.dialog_aboutus, null);
                dialogAlert.setView(view);
                FancyButton okButton = view.findViewById(R.id.okbtn);
                TextViewPlus versionTextView = view.findViewById(R.id.version);
                versionTextView.setText("4.2.3");
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogAlert.dismiss();
                    }
                });
                dialogAlert.show();
            }
        });

        setupUpdateClick();
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.setInternalIntentFlag(context);
                // The rate link type and URL come from the current appInfo when tapped.
                new IntentLauncher(context).openAppFromStore(appInfo.getAppRateType(),
                        appInfo.getAppRateUrl());
            }
        });
        // An empty or blank privacy URL from the config hides the privacy row.
        if (appInfo.getAboutusPrivacyUrl().trim().equals(""))
            privacyLayout.setVisibility(View.GONE);

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.setInternalIntentFlag(context);
                new IntentLauncher(context).openWebUrl(appInfo.getAboutusPrivacyUrl());
            }
        });
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.setInternalIntentFlag(context);
                // Opens a fixed document URL instead of one from appInfo.
                new IntentLauncher(context)
                        .openWebUrl("https://docs.google.com/document/d/TERMS_DOCUMENT_ID/edit?usp=sharing");
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the feedback form, which asks for a small sum before anything is sent.
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        AppSettings.this.context);
                final AlertDialog dialogAlert = dialog.create();
                View view = activity.getLayoutInflater().inflate(
                        R.layout.dialog_send_user_feedback, null);
                dialogAlert.setView(view);
                final EditText commentEditText = view.findViewById(R.id.comment_et);
                final EditText contactEditText = view.findViewById(R.id.contact_et);
                final EditText answerEditText = view.findViewById(R.id.answer_et);
                final TextViewPlus securityQuestionTextViewPlus = view.findViewById(R.id.sec_question);
                final FancyButton okButton = view.findViewById(R.id.okbtn);
                final ProgressBar progressBar = view.findViewById(R.id.loading);
                final FancyButton cancelButton = view.findViewById(R.id.cancelbtn);

                progressBar.setVisibility(View.GONE);
                final Random r = new Random();
                // firstNumber is 2 to 8 and secondNumber 2 to 9, so the expected sum is 4 to 17.
                // For example, draws of 3 and 5 show "3 + 5" and accept only "8".
                final int firstNumber = r.nextInt(7) + 2;
                final int secondNumber = r.nextInt(8) + 2;
                securityQuestionTextViewPlus
                        .setText(firstNumber + " + "
                                + secondNumber);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden before the inputs are read and validated.
                        AppUtil.hideKeyboard(activity);
                        int sumOfNumbers = firstNumber + secondNumber;
                        String comment = commentEditText
                                .getText().toString()
                                .trim();
                        String contact = contactEditText
                                .getText().toString()
                                .trim();
                        String answerString = answerEditText
                                .getText().toString()
                                .trim();
                        // Only a form that passes validation is sent. The OK and cancel buttons
                        // are hidden while the request runs, and onError shows them again.
                        if (validateFeedback(sumOfNumbers, answerString, contact, comment)) {
                            progressBar.setVisibility(View.VISIBLE);
                            okButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            AppUtil.showToast(
                                    context,
                                    getResources().getString(
                                            R.string.FeedBackIsSending));

                            // The comment is sent with the API level and device model appended.
                            String message = comment
                                    + "\nAPI Level: "
                                    + AppUtil.getSdkVersion() + "Phone Model: " + android.os.Build.MODEL;

                            // A separate ServerClient is made for this request, shadowing the
                            // field of the same name.
                            ServerClient serverClient = new ServerClient();
                            serverClient
                                    .sendSupportMessage(
                                            message,
                                            contact,
                                            new ServerClient.SupportCallback() {
                                                @Override
                                                public void onSuccess(String ref) {
                                                    // On success the dialog closes, the fields are
                                                    // cleared, and the confirmation dialog appears.
                                                    dialogAlert.dismiss();
                                                    commentEditText
                                                            .setText("");
                                                    contactEditText
                                                            .setText("");
                                                    answerEditText
                                                            .setText("");
                                                    showFeedbackSent();
                                                }

                                                @Override
                                                public void onError(ErrorResponse error) {
                                                    // On error the form stays open with its text so the
                                                    // user can retry, and the server's error message is
                                                    // shown.
                                                    progressBar.setVisibility(View.GONE);
                                                    okButton.setVisibility(View.VISIBLE);
                                                    cancelButton.setVisibility(View.VISIBLE);
                                                    new DialogHelper(activity).showMessage(
                                                            getResources().getString(R.string.Error),
                                                            error.getErrorMessage());
                                                }
                                            });
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogAlert.dismiss();
                    }
                });
                dialogAlert.show();
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is rebuilt on each tap and highlights the stored language.
                PreferenceStore preferenceStore = new PreferenceStore(context);
                String language = preferenceStore.getValue("lang");

                // Each array's display names sit at positions that match the case numbers in its
                // switch below. Reordering an array means changing its switch and the matching
                // index lookup in App together.
                String[] languageArrayGoogle = new String[]{"English", "\u0641\u0627\u0631\u0633\u06cc",
                        "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "T\u00fcrk", "espa\u00f1ol", "fran\u00e7aise",
                        "\u0440\u0443\u0441\u0441\u043a\u0438\u0439"};
                String[] languageArrayMyket = new String[]{"\u0641\u0627\u0631\u0633\u06cc", "English"};

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.SelectLanguage));

                // storeConfig.targetMarket selects which list is offered. The two lists have
                // different orders, so each uses its own index lookup and its own case mapping.
                if (storeConfig.targetMarket.equals("myket")) {
                    builder.setSingleChoiceItems(languageArrayMyket,
                            App.getMyketLanguageIndex(language), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            changeLanguage("fa");
                                            break;
                                        case 1:
                                            changeLanguage("en");
                                            break;
                                    }
                                }
                            });
                } else {
                    builder.setSingleChoiceItems(languageArrayGoogle,
                            App.getLanguageIndex(language), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            changeLanguage("en");
                                            break;
                                        case 1:
                                            changeLanguage("fa");
                                            break;
                                        case 2:
                                            changeLanguage("ar");
                                            break;
                                        case 3:
                                            changeLanguage("tr");
                                            break;
                                        case 4:
                                            changeLanguage("es");
                                            break;
                                        case 5:
                                            changeLanguage("fr");
                                            break;
                                        case 6:
                                            changeLanguage("ru");
                                            break;
                                    }
                                }
                            });
                }
                AlertDialog alertLanguage = builder.create();
                alertLanguage.show();
            }
        });

        // Builds the offers panel from appInfo into the header, grid and card views bound earlier.
        new AppOffersPanel(context, appInfo.getAppOfferLocation(), appOfferHeader, appOfferGrid, appOfferCard, appInfo);

        // Code 1 is reset to 0 after restoreSwitchStates has already used it. It therefore only
        // affects later reads, such as the hide-icon listener and onResume.
        int hideIconValue = getIntPref(App.keyIconHider, 0, this);
        if (hideIconValue == 1)
            saveIntPref(App.keyIconHider, 0, this);

        // Turning on from code 0 asks for confirmation in showHideIconDialog, which writes 2 on
        // OK. Turning off from 2 writes 0 and restores the launcher entry. The dialog's cancel
        // unchecks the switch while the code is still 0, so neither branch runs.
        hideIconToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                int hideIconValue = getIntPref(App.keyIconHider, 0, AppSettings.this);

                if (check && hideIconValue == 0) // from false to on
                    showHideIconDialog();

                if (!check && hideIconValue == 2) { // from on to false
                    saveIntPref(App.keyIconHider, 0, AppSettings.this);
                    unhideAppIcon();
                }
            }
        });

        // Stores 1 for on and 0 for off on every change, with no dialog.
        batteryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                saveIntPref(App.batteryKey, check ? 1 : 0, AppSettings.this);
            }
        });

        // Turning on: code 3 becomes 2, code 1 shows a dialog that leads to security settings, and
        // any other code shows an unsupported message. The message wording depends on whether the
        // API level is below M. Turning off writes 3 unless the code is 0, so a device whose code
        // is 0 keeps 0.
        fingerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                if (check) {
                    // re-enable if it was turned off before
                    final int fingerValue = getIntPref(App.keyFinger, 0, AppSettings.this);
                    if (fingerValue == 3)
                        saveIntPref(App.keyFinger, 2, AppSettings.this);
                    else if (fingerValue == 1) {
                        // no fingerprint enrolled
                        new DialogHelper(activity).showIconDialog(
                                true, MaterialDrawableBuilder.IconValue.FINGERPRINT,
                                getResources().getString(R.string.NoFingerprint),
                                getResources().getString(R.string.FingerprintNotSetNote),
                                getResources().getString(R.string.GotoSettings),
                                getResources().getString(R.string.Cancel),
                                new DialogHelper.ButtonListener() {
                                    @Override
                                    public void onPositive() {
                                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onNegative() {

                                    }
                                });

                        // Unchecks after 1000 ms. The uncheck runs this listener again through its
                        // off branch.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fingerToggle.setChecked(false);
                            }
                        }, 1000);
                    } else {
                        // not supported
                        String content;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                            content = getResources().getString(R.string.LowerApiMDoesNotSupportFingerPrint);
                        else content = getResources().getString(R.string.DoesNotSupportFingerPrint);
                        new DialogHelper(activity).showMessage(
                                getResources().getString(R.string.Error), content);

                        // Unchecks after 500 ms, which again passes through the off branch of this
                        // listener.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fingerToggle.setChecked(false);
                            }
                        }, 500);
                    }
                } else {
                    // from on to off
                    final int fingerValue = getIntPref(App.keyFinger, 0, AppSettings.this);
                    if (fingerValue != 0) // fingerprint supported
                        saveIntPref(App.keyFinger, 3, AppSettings.this);
                }
            }
        });

        // Turning on with an active admin just stores 1. Otherwise a recovery method must exist:
        // an email other than the "0" default or a non-empty answer. Without one, a message shows
        // and the switch reverts. With one, a confirmation leads to the system device-admin
        // request, handled in onActivityResult.
        uninstallToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean check) {
                if (check) {
                    // if admin enabled just add to preferences
                    if (devicePolicyManager.isAdminActive(adminComponent)) {
                        saveIntPref(App.keyUninstall, 1, AppSettings.this);
                    } else {
                        // check if recovery methods are not setup then show error and revert back
                        if (getStringPref(App.keyEmail, "0",
                                AppSettings.this).equals("0")
                                && getStringPref(App.keyQuestionAnswer, "",
                                context).equals("")) {
                            new DialogHelper(activity).showMessage(
                                    getResources().getString(R.string.EnableRecovery),
                                    getResources().getString(R.string.EnableRecoveryNote));
                            // Reverting runs this listener again, this time in its off branch.
                            uninstallToggle.setChecked(false);
                        } else {
                            // recovery is previously setup ok now get permission
                            new DialogHelper(activity).showIconDialog(
                                    false, MaterialDrawableBuilder.IconValue.ALERT_OUTLINE,
                                    getResources().getString(R.string.AdminPermission),
                                    getResources().getString(R.string.AdminPermissionNote),
                                    getResources().getString(R.string.Active),
                                    getResources().getString(R.string.Cancel),
                                    new DialogHelper.ButtonListener() {
                                        @Override
                                        public void onPositive() {
                                            AppUtil.setInternalIntentFlag(context);
                                            Intent intent = new Intent(
                                                    DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                                            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                                    AppSettings.this.getString(R.string.DeviceAdminExplanation));
                                            // Request code 12434 must match the check in
                                            // onActivityResult.
                                            startActivityForResult(intent, 12434);
                                        }

                                        @Override
                                        public void onNegative() {
                                            // Cancel reverts the switch without asking the system
                                            // for admin rights.
                                            uninstallToggle.setChecked(false);
                                        }
                                    });
                        }
                    }
                } else {
                    // allow disabling unless it's Huawei outside the Google Play build
                    if (AppUtil.isHuawei() && !storeConfig.targetMarket.equals("googleplay")) {
                        new DialogHelper(activity).showMessage(
                                getResources().getString(R.string.CantHuaweiTitle),
                                getResources().getString(R.string.CantHuaweiTitleNote));
                        // The switch is put back on, and the stored code is not changed.
                        uninstallToggle.setChecked(true);
                    } else {
                        // Stores 0 first, then removes the admin only when it is currently active.
                        saveIntPref(App.keyUninstall, 0, AppSettings.this);
                        if (devicePolicyManager.isAdminActive(adminComponent))
                            devicePolicyManager.removeActiveAdmin(adminComponent);
                    }
                }
            }
        });

        // Turning on from code 0 opens the intro, and the code becomes 1 only after OK in the
        // how-to step. Turning off from 1 writes 0 and shows the overlay again. A cancel inside
        // the intro unchecks while the code is still 0, so nothing more happens.
        fakeErrorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                int fakeErrorValue = getIntPref(App.keyFakeError, 0, AppSettings.this);
                if (check) {
                    if (fakeErrorValue == 0) // previous off now on
                        showFakeErrorIntro();
                }
                if (!check) {
                    if (fakeErrorValue == 1) {
                        // previous on now off
                        saveIntPref(App.keyFakeError, 0, AppSettings.this);
                        showFakeErrorOverlay();
                    }
                }
            }
        });

        // Spinner positions are stored directly as the pass mode. The how-to text treats 0 as one
        // mode and any other position as the second.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context,
                R.layout.list_item_spinner, getResources().getStringArray(R.array.zfakeerror));
        fakeErrorSpinner.setAdapter(spinnerArrayAdapter);

        int fakeErrorPassMode = getIntPref(App.keyFakeErrorPassMode, 0, context);
        // The stored position is selected before the selection listener is attached.
        fakeErrorSpinner.setSelection(fakeErrorPassMode);

        fakeErrorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                saveIntPref(App.keyFakeErrorPassMode, position, AppSettings.this.context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Tapping either row selects that lock mode. The two enable methods keep the boxes
        // mutually exclusive.
        realTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableRealTime();
            }
        });
        withOffScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableWithOffScreen();
            }
        });

        // An email stored as "0", the default, counts as not set.
        if (getStringPref(App.keyEmail, "0", AppSettings.this)
                .equals("0"))
            setStatusNotSet(mailStatusText);
        else setStatusSet(mailStatusText);

        // An empty answer counts as not set.
        if (getStringPref(App.keyQuestionAnswer, "", AppSettings.this)
                .equals(""))
            setStatusNotSet(questionStatusText);
        else setStatusSet(questionStatusText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * For 12434 the result follows isAdminActive, not resultCode, so the switch and code match the
     * actual admin state. setChecked(true) on a switch that is already checked fires no listener.
     * For 1010, the PIN/pattern change, only RESULT_OK shows a toast.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    Intent data) {
        if (requestCode == 12434) {
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                AppUtil.showToast(
                        context,
                        getResources().getString(
                                R.string.UninstallPreventActivated));
                saveIntPref(App.keyUninstall, 1, this);
                uninstallToggle.setChecked(true);
            } else {
                AppUtil.showToast(
                        context,
                        getResources().getString(
                                R.string.UninstallPreventNotActivated));
                saveIntPref(App.keyUninstall, 0, this);
                // Unchecking a checked switch here runs the uninstall listener's off branch.
                uninstallToggle.setChecked(false);
            }
        } else if (requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK)
                AppUtil.showToast(
                        AppSettings.this,
                        getResources().getString(
                                R.string.YourPasswordHasSuccessfullyChanged));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disables LauncherAlias and enables LauncherMain. DONT_KILL_APP keeps the running process
     * alive while the component states change. The caller writes code 0 before this runs, and the
     * overlay fades back in.
     */
    private void unhideAppIcon() {
        PackageManager pkgManager = getPackageManager();
        pkgManager.setComponentEnabledSetting(new ComponentName(
                        AppSettings.this, LauncherAlias.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pkgManager.setComponentEnabledSetting(new ComponentName(
                        AppSettings.this, LauncherMain.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        hideIconOverlay.setVisibility(View.VISIBLE);
        try {
            hideIconOverlay.startAnimation(AnimationUtils.loadAnimation(AppSettings.this,
                    android.R.anim.fade_in));
        } catch (Exception e) {
        }
    }

    // Hide app icon
    private void hideAppIcon() {
        // Writes code 2 first, then swaps the launcher components the opposite way to
        // unhideAppIcon and fades the overlay out.
        saveIntPref(App.keyIconHider, 2, AppSettings.this);
        PackageManager pkgManager = getPackageManager();
        pkgManager.setComponentEnabledSetting(new ComponentName(
                        AppSettings.this, LauncherMain.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pkgManager.setComponentEnabledSetting(new ComponentName(
                        AppSettings.this, LauncherAlias.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        hideIconOverlay.setVisibility(View.GONE);
        try {
            hideIconOverlay.startAnimation(AnimationUtils.loadAnimation(AppSettings.this,
                    android.R.anim.fade_out));
        } catch (Exception e) {
        }
    }

    /**
     * Runs a two-step flow in which neither dialog can be cancelled by back or an outside tap. OK
     * on the intro opens the how-to dialog, whose OK stores code 1 and removes the overlay. Cancel
     * on either dialog unchecks the switch.
     */
    private void showFakeErrorIntro() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final AlertDialog dialogAlert;
        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_fake_error_intro, null);
        dialog.setView(view);
        dialogAlert = dialog.create();

        final FancyButton okButton = view.findViewById(R.id.okbtn);
        FancyButton cancelButton = view.findViewById(R.id.cancelbtn);
        ImageView fakeErrorImage = view.findViewById(R.id.fake_error_image);

        PreferenceStore preferenceStore = new PreferenceStore(context);
        String language = preferenceStore.getValue("lang");

        // The Persian image is chosen by language and by storeConfig.targetMarket. When the value
        // is not "googleplay", "fa" or no stored language both use it. Otherwise only "fa" does.
        // The image in the layout is used in all other cases.
        if (!storeConfig.targetMarket.equals("googleplay")) {
            if (language.equals("fa") || language.equals(""))
                fakeErrorImage.setImageResource(R.mipmap.fakeerror_fa);
        } else if (language.equals("fa"))
            fakeErrorImage.setImageResource(R.mipmap.fakeerror_fa);

        // The intro closes before the how-to dialog opens, so only one dialog shows at a time.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();
                final AlertDialog dialogHow;
                AlertDialog.Builder howToBuilder = new AlertDialog.Builder(context);
                howToBuilder.setCancelable(false);
                View howToView = getLayoutInflater().inflate(R.layout.dialog_fake_error_howto, null);
                howToBuilder.setView(howToView);
                dialogHow = howToBuilder.create();

                FancyButton okButton = howToView.findViewById(R.id.okbtn);
                FancyButton cancelButton = howToView.findViewById(R.id.cancelbtn);
                ImageView fakeErrorImage = howToView.findViewById(R.id.fake_error_image);
                TextViewPlus textViewPlus = howToView.findViewById(R.id.howto_text);

                // The help text depends on the stored pass mode: 0 gives the first text and any
                // other value the second.
                if (getIntPref(App.keyFakeErrorPassMode, 0, context) == 0)
                    textViewPlus.setText(getResources().getString(R.string.FakeErrorHowToMode1));
                else
                    textViewPlus.setText(getResources().getString(R.string.FakeErrorHowToMode2));

                PreferenceStore preferenceStore = new PreferenceStore(context);
                String language = preferenceStore.getValue("lang");

                // Same image rule as the intro, but with the help image.
                if (!storeConfig.targetMarket.equals("googleplay")) {
                    if (language.equals("fa") || language.equals(""))
                        fakeErrorImage.setImageResource(R.mipmap.fakeerror_fa_help);
                } else if (language.equals("fa"))
                    fakeErrorImage.setImageResource(R.mipmap.fakeerror_fa_help);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHow.dismiss();
                        // success toast
                        AppUtil.showSuccessToast(context,
                                getResources().getString(R.string.FakeErrorTurnedON));
                        // The switch is already checked, so writing the code here runs no
                        // listener.
                        saveIntPref(App.keyFakeError, 1, AppSettings.this);
                        // remove overlay
                        fakeErrorOverlay.setVisibility(View.GONE);
                        try {
                            fakeErrorOverlay.startAnimation(AnimationUtils.loadAnimation(AppSettings.this,
                                    android.R.anim.fade_out));
                        } catch (Exception e) {
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fakeErrorToggle.setChecked(false);
                        dialogHow.dismiss();
                    }
                });
                dialogHow.show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fakeErrorToggle.setChecked(false);
                dialogAlert.dismiss();
            }
        });
        dialogAlert.show();
    }

    /**
     * Shows fakeErrorOverlay with a fade-in. It is called after the code has been set back to 0.
     */
    private void showFakeErrorOverlay() {
        fakeErrorOverlay.setVisibility(View.VISIBLE);
        try {
            fakeErrorOverlay.startAnimation(AnimationUtils.loadAnimation(AppSettings.this,
                    android.R.anim.fade_in));
        } catch (Exception e) {
        }
    }

    /**
     * Read-only help that reuses the how-to layout, relabels OK and hides cancel, so the
     * fake-error code is never changed here. Back or an outside tap dismisses it.
     */
    private void showFakeErrorHowTo() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final AlertDialog dialogAlert;
        dialog.setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.dialog_fake_error_howto, null);
        dialog.setView(view);
        dialogAlert = dialog.create();

        FancyButton okButton = view.findViewById(R.id.okbtn);
        FancyButton cancelButton = view.findViewById(R.id.cancelbtn);
        ImageView fakeErrorImage = view.findViewById(R.id.fake_error_image);
        TextViewPlus textViewPlus = view.findViewById(R.id.howto_text);

        if (getIntPref(App.keyFakeErrorPassMode, 0, context) == 0)
            textViewPlus.setText(getResources().getString(R.string.FakeErrorHowToMode1));
        else textViewPlus.setText(getResources().getString(R.string.FakeErrorHowToMode2));

        PreferenceStore preferenceStore = new PreferenceStore(context);
        String language = preferenceStore.getValue("lang");

        if (!storeConfig.targetMarket.equals("googleplay")) {
            if (language.equals("fa") || language.equals(""))
                fakeErrorImage.setImageResource(R.mipmap.fakeerror_fa_help);
        } else if (language.equals("fa"))
            fakeErrorImage.setImageResource(R.mipmap.fakeerror_fa_help);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fakeErrorToggle.setChecked(false);
                dialogAlert.dismiss();
            }
        });
        okButton.setText(getResources().getString(R.string.OK));
        cancelButton.setVisibility(View.GONE);
        dialogAlert.show();
    }

    /**
     * Does nothing when real time is already checked, so repeated taps write nothing. Otherwise it
     * stores 0, swaps both boxes and sets TopAppServiceBatteryLove.lockMode to match.
     */
    private void enableRealTime() {
        if (!realTimeCheckBox.isChecked()) {
            saveIntPref(App.keyLockAppsScreen, 0, this);
            realTimeCheckBox.setChecked(true,
                    true);
            withOffScreenCheckBox.setChecked(false, true);
            // change locker service
            TopAppServiceBatteryLove.lockMode = 0;
        }
    }

    /**
     * Works like enableRealTime, but for the off-screen mode with code 1.
     */
    private void enableWithOffScreen() {
        if (!withOffScreenCheckBox.isChecked()) {
            saveIntPref(App.keyLockAppsScreen, 1, this);
            realTimeCheckBox.setChecked(false,
                    true);
            withOffScreenCheckBox.setChecked(true, true);
            // change locker service
            TopAppServiceBatteryLove.lockMode = 1;
        }
    }

    private void showFeedbackSent() {
        // A confirmation with only an OK label, and both callbacks do nothing.
        new DialogHelper(activity).showTintedIconDialog(
                false, MaterialDrawableBuilder.IconValue.CHECK_ALL,
                getResources().getString(R.string.FeedbackSent),
                getResources().getString(R.string.FeedbackSentNote),
                getResources().getString(R.string.OK), "", 0, 0,
                new DialogHelper.ButtonListener() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }
                });
    }

    /**
     * Offers PIN (type 0) or pattern (type 1). Each choice starts ChangePinPattern with from set
     * to "settings" under request code 1010, then closes the chooser.
     */
    public void showPassTypeDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        passTypeDialog = dialog.create();
        View view = getLayoutInflater().inflate(R.layout.dialog_select_pass_type, null);
        passTypeDialog.setView(view);

        ImageView pinImageView = view.findViewById(R.id.pin);
        ImageView patternImageView = view.findViewById(R.id.pattern);

        pinImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangePinPattern.class);
                intent.putExtra("type", 0);
                intent.putExtra("from", "settings");
                startActivityForResult(intent, 1010);
                passTypeDialog.dismiss();
            }
        });
        patternImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangePinPattern.class);
                intent.putExtra("type", 1);
                intent.putExtra("from", "settings");
                startActivityForResult(intent, 1010);
                passTypeDialog.dismiss();
            }
        });
        passTypeDialog.show();
    }

    /**
     * Opens the email editor. The current address appears only when the stored value is not the
     * "0" default.
     */
    public void showChangeEmailDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_change_email, null);
        dialog.setView(view);
        final AlertDialog dialogAlert = dialog.create();

        final EditText emailEditText = view.findViewById(R.id.email_et);
        final TextViewPlus currentEmailTextViewPlus = view.findViewById(R.id.curmail);
        final FancyButton okButton = view.findViewById(R.id.okbtn);
        final FancyButton cancelButton = view.findViewById(R.id.cancelbtn);

        emailEditText.setHint("example@gmail.com");
        if (!getStringPref(App.keyEmail, "0",
                AppSettings.this).equals("0")) {
            currentEmailTextViewPlus.setVisibility(View.VISIBLE);
            currentEmailTextViewPlus.setText(getResources().getString(
                    R.string.CurrentEmail)
                    + " "
                    + getStringPref(App.keyEmail, "0",
                    AppSettings.this));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Valid input is trimmed, stored and marks the status as set. Invalid input leaves
                // the dialog open and shows a toast.
                if (App.isValidEmail(emailEditText.getText()
                        .toString().trim())) {
                    // save settings
                    saveStringPref(App.keyEmail, emailEditText.getText()
                            .toString().trim(), AppSettings.this);
                    AppUtil.showToast(AppSettings.this, getResources().getString(
                            R.string.RecoveryEmailSubmitted));
                    setStatusSet(mailStatusText);
                    dialogAlert.dismiss();
                } else
                    AppUtil.showToast(AppSettings.this,
                            getResources().getString(R.string.Error) + " " +
                                    getResources().getString(R.string.EmailIsNotValid));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialogAlert.show();
    }

    /**
     * Position 4 is the custom question and reveals its text field.
     */
    private void showChangeQuestionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_change_question, null);
        dialog.setView(view);
        final AlertDialog dialogAlert = dialog.create();

        final TextViewPlus writeQuestionTextViewPlus = view.findViewById(R.id.writeq);
        final EditText writeQuestionEditText = view.findViewById(R.id.writeq_et);
        final EditText answerEditText = view.findViewById(R.id.answer_et);
        final Spinner questionSpinner = view.findViewById(R.id.spinner);
        FancyButton okButton = view.findViewById(R.id.okbtn);
        FancyButton cancelButton = view.findViewById(R.id.cancelbtn);

        final ArrayAdapter<String> questionAdapter = new ArrayAdapter<String>(context,
                R.layout.list_item_spinner, getResources().getStringArray(R.array.zquestions));

        writeQuestionEditText.setVisibility(View.GONE);
        writeQuestionTextViewPlus.setVisibility(View.GONE);
        writeQuestionEditText.setTypeface(App.fontSans);
        answerEditText.setTypeface(App.fontSans);
        questionSpinner.setAdapter(questionAdapter);
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stored in the field so the OK handler reads the latest choice.
                questionIndex = position;
                if (questionIndex == 4) {
                    writeQuestionEditText.setVisibility(View.VISIBLE);
                    writeQuestionTextViewPlus.setVisibility(View.VISIBLE);
                } else {
                    writeQuestionEditText.setVisibility(View.GONE);
                    writeQuestionTextViewPlus.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // With nothing selected, position 0 is used and the custom fields are hidden.
                questionIndex = 0;
                writeQuestionEditText.setVisibility(View.GONE);
                writeQuestionTextViewPlus.setVisibility(View.GONE);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the check, so a failed check leaves only the toast. On
                // success the custom text is stored (only for position 4), then the position and
                // the trimmed answer.
                dialogAlert.dismiss();
                if (hasRequiredAnswers(questionIndex, answerEditText, writeQuestionEditText)) {
                    // save settings
                    if (questionIndex == 4)
                        saveStringPref(App.keyCustomQuestion,
                                writeQuestionEditText.getText().toString().trim(),
                                AppSettings.this.context);

                    saveIntPref(App.keyQuestion, questionIndex,
                            AppSettings.this.context);

                    saveStringPref(App.keyQuestionAnswer,
                            answerEditText.getText().toString().trim(),
                            AppSettings.this.context);

                    AppUtil.showToast(AppSettings.this.context, getResources().getString(
                            R.string.RecoveryQuestionSubmitted));
                    setStatusSet(questionStatusText);
                } else AppUtil.showToast(AppSettings.this.context,
                        getResources().getString(R.string.Error) + " " +
                                getResources().getString(R.string.QuestionParametersEmpty));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialogAlert.show();
    }

    /**
     * Shows the stored question and answer. OK leads into the editor and cancel only closes.
     */
    private void showSecurityQuestion() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_see_question, null);
        dialog.setView(view);
        final AlertDialog dialogAlert = dialog.create();

        final TextViewPlus savedQuestionText = view.findViewById(R.id.curr_question);
        final TextViewPlus savedAnswerText = view.findViewById(R.id.curr_answer);
        FancyButton okButton = view.findViewById(R.id.okbtn);
        FancyButton cancelButton = view.findViewById(R.id.cancelbtn);

        String savedAnswer = getStringPref(App.keyQuestionAnswer, "", this);

        int questionInt = getIntPref(App.keyQuestion, 0, this);
        String questionString = getStringPref(App.keyCustomQuestion, "", this);

        // Positions other than 4 index the zquestions array, and 4 shows the stored custom text.
        if (questionInt != 4)
            savedQuestionText.setText(getResources().getStringArray(R.array.zquestions)[questionInt]);
        else savedQuestionText.setText(questionString);

        savedAnswerText.setText(savedAnswer);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();
                showChangeQuestionDialog();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialogAlert.show();
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so the user must choose. OK hides
     * the icon, and cancel unchecks the switch while the code is still 0.
     */
    private void showHideIconDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final AlertDialog dialogAlert;

        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_hide_icon, null);
        dialog.setView(view);
        dialogAlert = dialog.create();

        FancyButton okButton = view.findViewById(R.id.okbtn);
        FancyButton cancelButton = view.findViewById(R.id.cancelbtn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();
                hideAppIcon();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIconToggle.setChecked(false);
                dialogAlert.dismiss();
            }
        });
        dialogAlert.show();
    }

    /**
     * Compares the stored theme with the one used at creation. A change made while away triggers
     * recreate(), so onCreate applies the new theme.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int themeMode = getIntPref(App.keyBackground, 2, context);
        if (this.themeMode != themeMode)
            recreate();

        // The pass screen starts only when the lock is enabled, the icon-hider code is 0 and
        // MainActivity.sessionFlag equals App.statusOff.
        if (MainActivity.isLockEnabled(context)) {
            if (getIntPref(App.keyIconHider, 0, this) == 0) {
                if (MainActivity.sessionFlag == App.statusOff) {
                    startActivity(new Intent(context, AppEnterPass.class));
                }
            }
        }
    }

    /**
     * Each key is stored in its own SharedPreferences file named after the key, so a key string
     * names both the file and the entry. Renaming a key points at an empty file, and the default
     * is returned until the value is written again. apply() writes to disk
     * later, but reads in the same process see the new value at once.
     */
    public static void saveIntPref(String key, int value, Context context) {
        SharedPreferences settings = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns def when the key's file has no entry. For example, getIntPref(App.keyBackground, 2,
     * ctx) gives 2 on a fresh install.
     */
    public static int getIntPref(String key, int def, Context context) {
        SharedPreferences settings = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return settings.getInt(key, def);
    }

    public static void saveStringPref(String key, String value, Context context) {
        SharedPreferences settings = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns def when nothing is stored. Callers use "0" for email and "" for answers as their
     * not-set markers.
     */
    public static String getStringPref(String key, String def, Context context) {
        SharedPreferences settings = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return settings.getString(key, def);
    }

    /**
     * Both inputs are trimmed, so text that is only whitespace counts as empty. Position 4 needs
     * both a custom question and an answer, and any other position needs only the answer.
     */
    public static boolean hasRequiredAnswers(int questionIndex, EditText answerEditText, EditText writeEditText) {
        String writeQuestionValue = writeEditText.getText().toString().trim();
        String answer = answerEditText.getText().toString().trim();
        if (questionIndex == 4)
            return (writeQuestionValue.length() > 0 && answer.length() > 0);
        return answer.length() > 0;
    }

    /**
     * Checks in order and reports only the first failure, as a toast. The message must be 10 to
     * 1000 characters, the contact at most 55, and the answer non-empty and equal to answerValue.
     * For example, a 5-character comment fails on length before the sum is checked.
     */
    private boolean validateFeedback(int answerValue, String answer, String contact, String message) {
        String errorMess = "";
        if (message.length() < 10)
            errorMess = getResources().getString(R.string.MessageTooShort);
        else if (message.length() > 1000)
            errorMess = getResources().getString(R.string.MessageIsTooLong);
        else if (contact.length() > 55)
            errorMess = getResources().getString(R.string.ContactIsTooLong);
        else if (answer.length() < 1)
            errorMess = getResources().getString(R.string.PleaseAnswerSecQuestion);
        else {
            int answerNumber = Integer.parseInt(answer);
            if (answerNumber != answerValue)
                errorMess = getResources().getString(R.string.Error) +
                        " " + getResources().getString(R.string.WrongSecQuestion);
            else return true;
        }
        AppUtil.showToast(context, errorMess);
        return false;
    }

    /**
     * Sets the locale on the app resources and stores the code under "lang", which onCreate reads
     * on every creation. It then starts MainActivity and uses finishAffinity to close every
     * activity in this task, so all screens are rebuilt in the new language.
     */
    private void changeLanguage(String languageCode) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(languageCode.toLowerCase()));
        resources.updateConfiguration(config, dm);
        PreferenceStore preferenceStore = new PreferenceStore(context);
        preferenceStore.putValue("lang", languageCode);
        startActivity(new Intent(this, MainActivity.class));
        finishAffinity();
    }

}
