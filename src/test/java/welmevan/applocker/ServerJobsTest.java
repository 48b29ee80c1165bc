/*
 * Runs the app's server flows against a Backend started on port 8089 for each test: registration
 * and config on first start, the update check, feedback, and the forgotten-pattern email. Replies
 * arrive on the server's thread, so every check goes through await, which sleeps and idles the
 * main looper until a condition holds. Tests change the config the backend serves with
 * serverConfig, count requests with calls, and read dialogs through dialogText. Stopping the
 * backend partway through a test drives the error paths.
 */
package welmevan.applocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.server.Backend;
import welmevan.applocker.Activities.AppEnterPass;
import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.LauncherMain;
import welmevan.applocker.Activities.MainActivity;
import welmevan.applocker.data.LocalDataStore;
import welmevan.applocker.data.ServerClient;
import welmevan.applocker.model.ErrorResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server jobs (J15, J12 update and feedback, J11 by email) against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Key under which the backend keeps this install's config, counter and install entry: package
     * name, a slash, then the market.
     */
    static final String INSTALL = Backend.PACKAGE + "/" + Backend.MARKET;

    /**
     * A fresh folder per test. Its path becomes the backend's outbox, so a test can count and read
     * the mails written there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Backend backend;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // Must run before any activity so Retrofit callbacks land on the main looper that await
        // idles.
        StartApp.retrofitOnMainThread();
        // Set before the backend starts so its mails go into this test's folder.
        System.setProperty("backend.outbox", tmp.getRoot().getPath());
        backend = Backend.start(8089);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until done holds (the replies come from the backend's thread). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds. Each round sleeps so the server thread
        // can answer, then runs the callbacks it posted. The assert after the loop fails the test
        // on timeout instead of returning quietly.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A server answering every request on 8089 with the given status and body. */
    public static HttpServer canned(int status, String body) throws java.io.IOException {
        // Binds the same port as the backend, so it can start only while no backend holds 8089.
        // The request body is read fully before answering, and the length header is the byte count
        // of the UTF-8 body.
        HttpServer server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty when no dialog was shown or the latest one is dismissed, so contains checks inside
        // await keep waiting.
        return dialog != null && dialog.isShowing() ? StartApp.texts(dialog.getWindow().getDecorView(), new StringBuilder()) : "";
    }

    void serverConfig(String from, String to) {
        // The assert stops an edit from silently doing nothing when the expected text is absent
        // from the served config. replace changes every occurrence.
        String config = backend.configs.get(INSTALL);
        assertTrue(config.contains(from));
        backend.configs.put(INSTALL, config.replace(from, to));
    }

    int calls(String call) {
        // Counted inside synchronized(backend) because the list is filled while the server thread
        // runs.
        synchronized (backend) {
            return Collections.frequency(backend.calls, call);
        }
    }

    @Test
    public void firstStartRegistersOnceAndSavesTheServersConfig() throws Exception {
        serverConfig("Fixes and improvements.", "Sent by the server");
        // follow walks from LauncherMain through the activities it starts, and on a first start it
        // must end on MainActivity.
        Activity main = StartApp.follow(Robolectric.buildActivity(LauncherMain.class).setup().get());
        assertTrue(main instanceof MainActivity);
        // Registration is a single AppUser/add call, and the changelog edited above must come back
        // through the saved config.
        await(() -> calls("AppUser/add") == 1 && "Sent by the server".equals(new LocalDataStore(app).loadConfig().getChangelog()));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("IsUserDataSaved", ""));
        assertEquals(Collections.singletonList(INSTALL), backend.installs);

        // A second MainActivity start fetches the config again, two AppConfig/get calls in total,
        // without registering again.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> calls("AppConfig/get") == 2);
        assertEquals(1, calls("AppUser/add"));
        // Calling setupUser directly for an install the backend already holds yields an error
        // reply instead of success.
        ErrorResponse[] error = new ErrorResponse[1];
        new ServerClient().setupUser(app, new ServerClient.SetupCallback() {
            public void onSuccess(String result) { }
            public void onError(ErrorResponse e) { error[0] = e; }
        });
        assertTrue(error[0].getErrorMessage().startsWith("CustomError : 8"));
    }

    @Test
    public void startWithTheLockOnRunsTheUpdateCheck() throws Exception {
        // The sla flag, the accessibility entry and the overlay permission let MainActivity start
        // with the lock on. Raising app_version and the version string makes the update dialog
        // offer 4.3.0.
        app.getSharedPreferences("sla", 0).edit().putBoolean("sla", true).commit();
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                app.getPackageName() + "/welmevan.applocker.Services.TopAppServiceBatteryLove");
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        serverConfig("\"app_version\": \"120\"", "\"app_version\": \"121\"");
        serverConfig("\"4.2.3\"", "\"4.3.0\"");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> dialogText().contains("New version: 4.3.0"));
    }

    @Test
    public void updateRowReportsLastVersionOfferedOrForcedUpdate() throws Exception {
        Activity settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        // With the served config unchanged, the first click reports the latest version.
        settings.findViewById(R.id.update_layout).performClick();
        await(() -> dialogText().contains("You are using the latest version."));

        // A raised app_version offers an update, and the left button opens the store page for the
        // app id.
        serverConfig("\"app_version\": \"120\"", "\"app_version\": \"121\"");
        settings.findViewById(R.id.update_layout).performClick();
        await(() -> dialogText().contains("New version:"));
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn_text).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("id=welmevan.invisibleapplocker"));

        // Raising last_version_supported as well forces the update, and later_tv then finishes the
        // settings activity.
        serverConfig("\"last_version_supported\": \"120\"", "\"last_version_supported\": \"121\"");
        settings.findViewById(R.id.update_layout).performClick();
        await(() -> dialogText().contains("no longer supported"));
        ShadowDialog.getLatestDialog().findViewById(R.id.later_tv).performClick();
        assertTrue(settings.isFinishing());
    }

    /** Fills the feedback dialog (the sum's answer plus wrongBy) and taps OK. */
    static void feedback(Dialog dialog, String comment, int wrongBy) {
        // The question reads "a + b" and the typed answer is a+b+wrongBy. For example, "3 + 4"
        // with wrongBy 1 gives 8, which the dialog rejects.
        String[] sum = ((TextView) dialog.findViewById(R.id.sec_question)).getText().toString().split(" \\+ ");
        ((EditText) dialog.findViewById(R.id.comment_et)).setText(comment);
        ((EditText) dialog.findViewById(R.id.contact_et)).setText("me@example.com");
        ((EditText) dialog.findViewById(R.id.answer_et)).setText("" + (Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]) + wrongBy));
        dialog.findViewById(R.id.okbtn).performClick();
    }

    @Test
    public void feedbackChecksItsQuestionSendsAndShowsErrors() throws Exception {
        Activity settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        settings.findViewById(R.id.feedbackl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Even with the right answer, this comment fails the length check.
        feedback(dialog, "too short", 0);
        assertEquals(settings.getString(R.string.MessageTooShort), ShadowToast.getTextOfLatestToast());
        feedback(dialog, "The lock screen is slow", 1);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(settings.getString(R.string.WrongSecQuestion)));
        feedback(dialog, "The lock screen is slow", 0);
        await(() -> dialogText().contains("Feedback sent"));
        // The backend records the contact as typed, and the comment followed by appended device
        // lines starting with API Level.
        assertEquals("me@example.com", backend.messages.get(0).get("contact"));
        assertTrue(((String) backend.messages.get(0).get("comment")).startsWith("The lock screen is slow\nAPI Level: "));

        // With the backend stopped, sending fails and the dialog stays usable with both buttons
        // visible.
        backend.stop();
        settings.findViewById(R.id.feedbackl).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        feedback(second, "The lock screen is slow", 0);
        await(() -> dialogText().contains("Server/Internet Down"));
        assertEquals(View.VISIBLE, second.findViewById(R.id.okbtn).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.cancelbtn).getVisibility());
    }

    @Test
    public void forgotByEmailMailsThePatternOneBased() throws Exception {
        // A passcode marker, the lock flag, password type 1 with pattern 0148 and the owner's
        // address make LauncherMain lead to AppEnterPass.
        App.lockManager.putValue(App.keyPasswordInit, "1");
        app.getSharedPreferences("sla", 0).edit().putBoolean("sla", true).commit();
        AppSettings.saveStringPref(App.keyPasswordType, "1", app);
        AppSettings.saveStringPref(App.keyPattern, "0148", app);
        AppSettings.saveStringPref(App.keyEmail, "owner@example.com", app);
        Activity enterPass = StartApp.follow(Robolectric.buildActivity(LauncherMain.class).setup().get());
        assertTrue(enterPass instanceof AppEnterPass);
        // A different address is refused without sending. The capitalised second try succeeds, so
        // the match ignores letter case.
        forgot(enterPass, "someone@example.com");
        assertTrue(dialogText().contains("Email does not match"));

        forgot(enterPass, "Owner@example.com");
        await(() -> dialogText().contains("Email sent"));
        File[] mails = tmp.getRoot().listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), "UTF-8");
        // The pattern is mailed one-based: each stored cell index gains one, so 0148 appears as
        // 1259.
        assertTrue(mail, mail.startsWith("To: owner@example.com\n") && mail.contains(": 1259\n"));
        // The backend also counts the send once for this install.
        await(() -> backend.counters.getOrDefault(INSTALL, 0L) == 1);

        // With the backend stopped, the email request fails and the dialog shows code:99.
        backend.stop();
        forgot(enterPass, "owner@example.com");
        await(() -> dialogText().contains("code:99"));
    }

    /** Taps "forgot", enters the email and taps OK (acted on after 700 ms). */
    static void forgot(Activity enterPass, String email) {
        enterPass.findViewById(R.id.item_menu_forget).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_et)).setText(email);
        dialog.findViewById(R.id.okbtn).performClick();
        // The dialog acts on OK only after 700 ms, so the looper is advanced that far before the
        // caller checks the result.
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
