/*
 * Exercises each settings row of AppSettings under Robolectric. open builds a fresh screen into
 * the screen field, and tap clicks a view and drains the main looper so posted work and dialogs
 * appear. Outcomes are read from the int and string preferences, from the latest dialog, or from
 * the next activity the screen started. store changes a field on the screen's storeConfig object
 * by reflection, so it affects the screen already open. config rewrites the saved AppConfig JSON
 * as plain text, so it only shows on a screen opened afterwards, which is why several tests call
 * open again.
 */
package welmevan.applocker;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import welmevan.applocker.Activities.AppEnterPass;
import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.ChooseBackground;
import welmevan.applocker.Activities.LauncherAlias;
import welmevan.applocker.Activities.LauncherMain;
import welmevan.applocker.Activities.MainActivity;
import welmevan.applocker.Services.TopAppServiceBatteryLove;
import welmevan.applocker.data.LocalDataStore;
import welmevan.applocker.lib.DeviceAdminClass;
import welmevan.applocker.lib.PreferenceStore;
import welmevan.applocker.model.AppConfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J12: the settings rows that stay on the device, each started from AppSettings. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Before
    public void retrofitOnMainThread() throws Exception {
        StartApp.retrofitOnMainThread();
    }

    /**
     * The screen is shared by tap, started and store, and is replaced each time open runs.
     */
    private AppSettings screen;

    private AppSettings open() {
        return screen = Robolectric.buildActivity(AppSettings.class).setup().get();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Draining the looper after the click lets runnables and dialogs that the click posted run
        // before the test inspects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        // Asserting isShowing makes a test fail if the latest dialog has already been dismissed,
        // instead of reading its stale views.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void tapIn(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private int pref(String key) {
        // The default of -1 separates a never-written preference from a stored 0. Several tests
        // rely on this, for example an intro cancelled before any value is saved.
        return AppSettings.getIntPref(key, -1, RuntimeEnvironment.getApplication());
    }

    private Intent started() {
        // Each call consumes one queued intent, so consecutive calls return the next started
        // activity, and null when there is none.
        return shadowOf(screen).getNextStartedActivity();
    }

    private void store(String value) {      // the store value (StringTable 31) this screen reads
        // setField throws if either field name does not exist. The new value is seen by the next
        // read on the same open screen, with no reopen.
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "storeConfig"), "targetMarket", value);
    }

    private static void config(String from, String to) {
        LocalDataStore store = new LocalDataStore(RuntimeEnvironment.getApplication());
        // If from does not occur in the stored JSON, the config is saved unchanged, and the later
        // assertion fails rather than this helper.
        store.saveConfig(AppConfig.fromJson(store.loadConfig().toJson().replace(from, to)));
    }

    @Test
    public void backgroundRowOpensChooseBackground() {
        open();
        tap(R.id.backgroundl);
        assertEquals(ChooseBackground.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void recoveryEmailIsValidatedStoredAndShown() {
        open();
        tap(R.id.maill);
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.email_et)).setText("not-an-email");
        tapIn(d, R.id.okbtn);
        assertEquals("0", AppSettings.getStringPref(App.keyEmail, "0", screen));
        ((EditText) d.findViewById(R.id.email_et)).setText("  me@example.org ");
        tapIn(d, R.id.okbtn);
        assertEquals("me@example.org", AppSettings.getStringPref(App.keyEmail, "0", screen));
        assertEquals("Set", ((TextView) screen.findViewById(R.id.mail_set_tv)).getText().toString());
        tap(R.id.maill);
        // On the second open, the dialog shows the stored address at the end of its current-mail
        // text.
        assertTrue(text(dialog(), R.id.curmail).endsWith("me@example.org"));
    }

    @Test
    public void securityQuestionNeedsCustomTextIsStoredViewedAndChangeable() {
        open();
        tap(R.id.questionl);
        Dialog d = dialog();
        ((Spinner) d.findViewById(R.id.spinner)).setSelection(4);
        // The spinner's selection listener runs only after the looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, d.findViewById(R.id.writeq_et).getVisibility());
        ((EditText) d.findViewById(R.id.answer_et)).setText("Rex");
        tapIn(d, R.id.okbtn);                       // custom question left blank: refused
        assertEquals("", AppSettings.getStringPref(App.keyQuestionAnswer, "", screen));

        tap(R.id.questionl);
        d = dialog();
        ((Spinner) d.findViewById(R.id.spinner)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) d.findViewById(R.id.writeq_et)).setText("My dog?");
        ((EditText) d.findViewById(R.id.answer_et)).setText("Rex");
        tapIn(d, R.id.okbtn);
        // The stored question preference is the spinner position, here 4.
        assertEquals(4, pref(App.keyQuestion));
        assertEquals("Set", ((TextView) screen.findViewById(R.id.question_set_tv)).getText().toString());

        tap(R.id.questionl);                        // now set: the view comes first
        d = dialog();
        assertEquals("My dog?", text(d, R.id.curr_question));
        assertEquals("Rex", text(d, R.id.curr_answer));
        // In the view dialog, ok opens the editor as a new dialog, which the spinner's presence
        // confirms.
        tapIn(d, R.id.okbtn);                       // change: the editor opens
        assertNotNull(dialog().findViewById(R.id.spinner));
    }

    @Test
    public void lockModeCheckboxesSetTheServiceMode() {
        open();
        // The off-screen row stores 1 and also sets the static lockMode on
        // TopAppServiceBatteryLove. The realtime row stores 0 for both.
        tap(R.id.withoffscreenl);
        assertEquals(1, pref(App.keyLockAppsScreen));
        assertEquals(1, TopAppServiceBatteryLove.lockMode);
        tap(R.id.realtimel);
        assertEquals(0, pref(App.keyLockAppsScreen));
        assertEquals(0, TopAppServiceBatteryLove.lockMode);
    }

    @Test
    public void uninstallProtectionNeedsRecoveryThenDeviceAdmin() {
        open();
        SwitchCompat toggle = screen.findViewById(R.id.uninstalltoggle);
        // With neither an email nor a question stored, the toggle stays off and a refusal dialog
        // is shown.
        tap(R.id.uninstalllayout);                  // no recovery method: refused
        assertFalse(toggle.isChecked());
        assertEquals("Set up recovery first", text(dialog(), R.id.title));

        // A stored email counts as a recovery method, so the next tap goes on to the confirm
        // dialog.
        AppSettings.saveStringPref(App.keyEmail, "me@example.org", screen);
        tap(R.id.uninstalllayout);
        tapIn(dialog(), R.id.ok_btn_text);
        // Confirming starts the device-admin request for a result.
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = new ComponentName(screen, DeviceAdminClass.class);
        DevicePolicyManager dpm = (DevicePolicyManager) screen.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is marked active before the result is delivered, so the screen's check after
        // RESULT_OK finds it enabled.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals("Uninstall protection is on", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pref(App.keyUninstall));
        // The switch, the toast and the stored 1 all reflect the granted admin.
        assertTrue(toggle.isChecked());

        // A manufacturer is set on ShadowBuild, and store values are applied, so the same off tap
        // is tried under two store values.
        ShadowBuild.setManufacturer("HUAWEI");
        store("myket");
        tap(R.id.uninstalllayout);                  // Huawei outside "googleplay": off refused
        assertTrue(toggle.isChecked());
        store("googleplay");
        tap(R.id.uninstalllayout);                  // off removes admin
        assertEquals(0, pref(App.keyUninstall));
        // Turning protection off both stores 0 and removes the active admin.
        assertFalse(dpm.isAdminActive(admin));
    }

    @Test
    public void hideIconSwapsLaunchersAndLockScreenShowsTheFakeApp() {
        open();
        PackageManager pm = screen.getPackageManager();
        ComponentName main = new ComponentName(screen, LauncherMain.class);
        ComponentName alias = new ComponentName(screen, LauncherAlias.class);
        // After the confirm, the icon hider stores 2, disables the LauncherMain component and
        // enables LauncherAlias.
        tap(R.id.hideiconlayout);
        tapIn(dialog(), R.id.okbtn);
        assertEquals(2, pref(App.keyIconHider));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(main));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        // A lock screen built afterwards shows the fake app name instead of the real one.
        AppEnterPass lock = Robolectric.buildActivity(AppEnterPass.class).setup().get();
        assertEquals("Calculator", ((TextView) lock.findViewById(R.id.appname)).getText().toString());

        // A second tap stores 0 and restores both components without a dialog.
        tap(R.id.hideiconlayout);                   // off swaps back
        assertEquals(0, pref(App.keyIconHider));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(main));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
    }

    @Test
    public void fakeErrorTurnsOnOnlyAfterTheSecondConfirm() {
        open();
        SwitchCompat toggle = screen.findViewById(R.id.fake_error_toggle);
        tap(R.id.fake_error_layout);
        // Cancelling the intro writes nothing, so the preference reads the -1 default.
        tapIn(dialog(), R.id.cancelbtn);            // intro cancelled
        assertFalse(toggle.isChecked());
        assertEquals(-1, pref(App.keyFakeError));

        tap(R.id.fake_error_layout);
        // The first ok only moves from the intro to the how-to dialog. The second ok stores 1 and
        // hides the overlay over the options.
        tapIn(dialog(), R.id.okbtn);                // intro -> how-to, still off
        assertEquals(-1, pref(App.keyFakeError));
        tapIn(dialog(), R.id.okbtn);
        assertEquals(1, pref(App.keyFakeError));
        assertEquals(View.GONE, screen.findViewById(R.id.fake_error_overly).getVisibility());

        ((Spinner) screen.findViewById(R.id.fake_error_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pref(App.keyFakeErrorPassMode));
        tap(R.id.fake_error_howto);
        assertEquals(screen.getString(R.string.FakeErrorHowToMode2), text(dialog(), R.id.howto_text));

        // Turning it off stores 0 and shows the overlay again.
        tap(R.id.fake_error_layout);                // off
        assertEquals(0, pref(App.keyFakeError));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fake_error_overly).getVisibility());
    }

    @Test
    public void fingerprintToggleFollowsItsStates() {
        // 0: unsupported, the switch reverts after 500 ms and 0 stays
        open();
        SwitchCompat toggle = screen.findViewById(R.id.fingertoggle);
        tap(R.id.fingerlayout);
        assertEquals("This device has no fingerprint sensor.", text(dialog(), R.id.desc));
        // The revert is posted with a 500 ms delay, so the clock is moved by that much before the
        // switch is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(toggle.isChecked());
        assertEquals(-1, pref(App.keyFinger));

        // 1: none enrolled, asks to enrol, reverts after 1 s and stores 3
        AppSettings.saveIntPref(App.keyFinger, 1, screen);
        tap(R.id.fingerlayout);
        assertEquals("No fingerprint", text(dialog(), R.id.title));
        // In this state the revert and the stored 3 happen only after 1 s.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(toggle.isChecked());
        assertEquals(3, pref(App.keyFinger));

        // 3: switched off by the user, on again gives 2; a reopened screen shows 2 as on
        tap(R.id.fingerlayout);
        assertEquals(2, pref(App.keyFinger));
        // open reassigns screen, so the last tap acts on the reopened screen, whose switch shows 2
        // as on.
        assertTrue(((SwitchCompat) open().findViewById(R.id.fingertoggle)).isChecked());
        tap(R.id.fingerlayout);
        assertEquals(3, pref(App.keyFinger));
    }

    @Test
    public void batteryToggleStoresItsState() {
        open();
        // With no battery preference stored yet, the switch starts checked. Each tap then stores 0
        // or 1.
        assertTrue(((SwitchCompat) screen.findViewById(R.id.batterytoggle)).isChecked());
        tap(R.id.batterylayout);
        assertEquals(0, pref(App.batteryKey));
        tap(R.id.batterylayout);
        assertEquals(1, pref(App.batteryKey));
    }

    @Test
    public void languageListMarksTheStoredOneAndAChoiceRestartsInIt() {
        // The language code is written through PreferenceStore before opening, so the dialog marks
        // it.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putValue("lang", "ru");
        open();
        tap(R.id.langl);
        ListView list = ((android.app.AlertDialog) dialog()).getListView();
        // The full list has seven entries, and the stored code sits at position 6.
        assertEquals(7, list.getCount());
        assertEquals(6, list.getCheckedItemPosition());
        // Choosing position 1 stores "fa", starts MainActivity and finishes the screen, so the app
        // restarts in the new language.
        shadowOf(list).performItemClick(1);
        assertEquals("fa", new PreferenceStore(screen).getValue("lang"));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        open();
        store("myket");                             // the short list, by its own order
        tap(R.id.langl);
        list = ((android.app.AlertDialog) dialog()).getListView();
        // On the short list, the same position 1 stores "en", a different code from the full list.
        assertEquals(2, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(1);
        assertEquals("en", new PreferenceStore(screen).getValue("lang"));
    }

    @Test
    public void aboutShowsTheVersion() {
        open();
        tap(R.id.aboutl);
        assertEquals("4.2.3", text(dialog(), R.id.version));
    }

    @Test
    public void rateOpensThePlayPageOnTheWebWithoutTheStoreApp() {
        open();
        // No store app is installed under Robolectric, so the screen falls back to starting the
        // web page for the app's package.
        tap(R.id.ratel);
        assertEquals("https://play.google.com/store/apps/details?id=welmevan.invisibleapplocker",
                started().getDataString());
    }

    @Test
    public void moreAppsSearchesThePublisherAndIsHiddenForListType0() {
        open();
        tap(R.id.moreappsl);
        // Under the default config, the row starts a market search for the publisher.
        assertEquals("market://search?q=pub:welmevan", started().getDataString());
        // Setting the list type to 0 hides the row; this is checked on a reopened screen because
        // config is read at creation.
        config("\"app_developerlist_type\":\"3\"", "\"app_developerlist_type\":\"0\"");
        assertEquals(View.GONE, open().findViewById(R.id.moreappsl).getVisibility());
    }

    @Test
    public void privacyOpensItsLinkAndIsHiddenWhenBlank() {
        open();
        tap(R.id.privacyl);
        assertEquals("http://127.0.0.1:8089/privacy", started().getDataString());
        // A link of a single space counts as blank and hides the row.
        config("http://127.0.0.1:8089/privacy", " ");
        assertEquals(View.GONE, open().findViewById(R.id.privacyl).getVisibility());
    }

    @Test
    public void termsOpenTheirDocument() {
        open();
        tap(R.id.terml);
        // Only the document prefix is checked.
        assertTrue(started().getDataString().startsWith("https://docs.google.com/document/"));
    }

    @Test
    public void offeredAppsGridOpensAnOfferByItsType() {
        // With the default config, the offer card is hidden. Two config edits are then made: the
        // location changes to 1, and a one-entry offer list is stored as an escaped JSON string
        // inside the config JSON.
        assertEquals(View.GONE, open().findViewById(R.id.app_offer_card).getVisibility());
        config("\"app_offer_location\":\"0\"", "\"app_offer_location\":\"1\"");
        config("\"app_offer_list\":\"[]\"", "\"app_offer_list\":\"[{\\\"app_name\\\":\\\"Notes\\\","
                + "\\\"intent_type\\\":\\\"1\\\",\\\"intent_url\\\":\\\"127.0.0.1:8089/notes\\\"}]\"");
        open();
        GridView grid = screen.findViewById(R.id.app_offer_gridview);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_offer_card).getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("http://127.0.0.1:8089/notes", started().getDataString());
    }
}
