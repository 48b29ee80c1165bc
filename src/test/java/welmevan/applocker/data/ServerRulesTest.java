/*
 * Drives ServerClient against a throwaway HTTP server on port 8089, or against nothing listening,
 * and checks the exact string reported for each reply or failure. Every callback writes to the
 * shared results list. next() waits until something arrives and pops the oldest entry, so each
 * request is followed by one next() before the next request. UpdateChecker is given AppConfig JSON
 * built in place and judged by how many dialogs it adds. Decryptor is checked against StringTable
 * entries, one of which is swapped by reflection and then put back.
 */
package welmevan.applocker.data;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.server.Backend;
import strings.encoded.table.StringTable;
import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.ServerJobsTest;
import welmevan.applocker.StartApp;
import welmevan.applocker.lib.Decryptor;
import welmevan.applocker.lib.UpdateChecker;
import welmevan.applocker.model.AppConfig;
import welmevan.applocker.model.ErrorResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ServerClient's replies and errors, UpdateChecker's choices and Decryptor's results. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    /**
     * The Robolectric application, used wherever ServerClient or UserPrefs needs a Context.
     */
    Context app = RuntimeEnvironment.getApplication();
    /**
     * The canned server currently bound to 8089, or null when the test wants nothing listening;
     * serve() replaces it and tearDown stops it.
     */
    HttpServer canned;
    /**
     * The stub Backend, started only by the authenticate test, which sets it back to null after
     * stopping it so tearDown does not stop it a second time.
     */
    Backend backend;
    /**
     * Every success result or error message from the callbacks, in arrival order, consumed from
     * the front.
     */
    final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any ServerClient or activity built below.
        StartApp.retrofitOnMainThread();
    }

    @After
    public void tearDown() {
        // Both servers hold port 8089, so they must be released or the next test cannot bind it.
        if (canned != null) canned.stop(0);
        if (backend != null) backend.stop();
    }

    /** Serves the given status and body for every request on 8089 (none: nothing listens). */
    void serve(int status, String body) throws Exception {
        // The old server is stopped first so the new one can take the same port; with status 0 the
        // field stays null and connections to 8089 fail, which ServerClient reports as
        // Server/Internet Down.
        if (canned != null) canned.stop(0);
        canned = status == 0 ? null : ServerJobsTest.canned(status, body);
    }

    String next() throws InterruptedException {
        // Replies may arrive after the call returns, so this waits through ServerJobsTest.await
        // until a callback has added something, then returns the oldest entry so results are read
        // in request order.
        ServerJobsTest.await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /** Records every result and error message. */
    class Results implements ServerClient.SetupCallback, ServerClient.ConfigCallback, ServerClient.SupportCallback, ServerClient.VerifyCallback {
        /**
         * One object serves as every callback kind, so setup, config and verify all write to the
         * same list; onLoaded records only the app version, or "null" when the config is null.
         */
        public void onSuccess(String result) { results.add(result); }
        public void onError(ErrorResponse error) { results.add(error.getErrorMessage()); }
        public void onLoaded(AppConfig c) { results.add(c == null ? "null" : c.getAppVersion()); }
        public void onOk(String result) { results.add(result); }
        public void onFail(String result) { results.add(result); }
    }
    /**
     * The three names alias one Results instance and only label which call each callback belongs
     * to.
     */
    Results setup = new Results(), config = setup, verify = setup;

    @Test
    public void serverClientTellsServerErrorsFromReplies() throws Exception {
        ServerClient client = new ServerClient();
        // Both bodies, the second with a leading space, are expected to count as a logical server
        // error, and setupUser's message repeats the raw body verbatim after "Logical Server Error
        // : ".
        for (String body : new String[]{"\"error: refused\"", " \"erorr: refused\""}) {
            serve(200, body);
            client.setupUser(app, setup);
            assertEquals("Logical Server Error : " + body, next());
            // loadAppConfig reports the same kind of body, checked here only by its prefix.
            client.loadAppConfig(config);
            assertTrue(next().startsWith("Logical Server Error"));
        }
        // A non-2xx status is reported by setupUser with the fixed text shown, whatever the body.
        serve(500, "{}");
        client.setupUser(app, setup);
        assertEquals("!response.isSuccessful()", next());
        // A 200 whose body is a JSON array rather than an object yields the export-format error.
        serve(200, "[1, 2]");
        client.loadAppConfig(config);
        assertTrue(next().startsWith("Json Is Not In Export Format"));
        // With nothing listening, both calls fail at the connection and nothing is saved, so
        // IsUserDataSaved is still empty afterwards.
        serve(0, null);
        client.loadAppConfig(config);
        assertTrue(next().startsWith("Server/Internet Down"));
        client.setupUser(app, setup);
        assertTrue(next().startsWith("Server/Internet Down"));
        assertEquals("", new UserPrefs(app).getValue("IsUserDataSaved"));

        // A plain 200 body counts as a successful setup; the second call is refused with code 8
        // because the first one saved the user data.
        serve(200, "7");
        client.setupUser(app, setup);
        assertEquals("ok", next());
        client.setupUser(app, setup);
        // Taken without next(), so this refusal must already be in the list by the time setupUser
        // returns.
        assertEquals("CustomError : 8 Error:User Setup Data Is Already Saved.", results.remove(0));
    }

    @Test
    public void unreadableBodyIsReportedAsCode4() throws Exception {
        ServerClient client = new ServerClient();
        // A body source that throws on every read, so reading the response body as a string fails
        // with this message.
        BufferedSource broken = Okio.buffer(new ForwardingSource(new Buffer().writeUtf8("{\"app_version\"")) {
            @Override
            public long read(Buffer sink, long byteCount) throws java.io.IOException {
                throw new java.io.IOException("connection reset");
            }
        });
        // A fake Call: whatever method is invoked, it treats the first argument as the callback
        // and answers at once with a 200 whose body has unknown length (-1) and reads from the
        // broken source.
        Object call = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{retrofit2.Call.class}, (proxy, method, args) -> {
            ((Callback<ResponseBody>) args[0]).onResponse(null, Response.success(ResponseBody.create(MediaType.get("text/plain"), -1, broken)));
            return null;
        });
        // Every AppApi method returns that fake Call, so loadAppConfig never reaches the network.
        client.appApi = (welmevan.applocker.api.AppApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{welmevan.applocker.api.AppApi.class}, (proxy, method, args) -> call);
        client.loadAppConfig(config);
        // The answer is delivered inside loadAppConfig itself, so the list is read directly; the
        // message joins the failing read with the IOException text.
        assertEquals("cant read response.body().string(); : connection reset", results.get(0));
    }

    @Test
    public void authenticateAnswersOkOr10Or1Or99() throws Exception {
        ServerClient client = new ServerClient();
        // The stub Backend on 8089 accepts these credentials, which gives "ok".
        backend = Backend.start(8089);
        client.authenticate("http://127.0.0.1:8089/", "owner@example.com", "0", "1234", verify);
        assertEquals("ok", next());
        backend.stop();
        backend = null;
        // After that the answer is a code string: a 200 with the body "refused" gives 10, a
        // non-2xx status gives 1, and no server gives 99.
        serve(200, "refused");
        client.authenticate("http://127.0.0.1:8089/", "owner@example.com", "0", "1234", verify);
        assertEquals("10", next());
        serve(404, "no");
        client.authenticate("http://127.0.0.1:8089/", "owner@example.com", "0", "1234", verify);
        assertEquals("1", next());
        serve(0, null);
        client.authenticate("http://127.0.0.1:8089/", "owner@example.com", "0", "1234", verify);
        assertEquals("99", next());
    }

    /**
     * Builds an UpdateChecker on the activity with the given version and last supported version,
     * and returns how many dialogs it showed, counted as the growth of Robolectric's shown-dialog
     * list.
     */
    int dialogsAfter(AppCompatActivity activity, String version, String supported, boolean manual) {
        int before = ShadowDialog.getShownDialogs().size();
        // The other fields are fixed, so only the two versions and the manual flag decide the
        // outcome.
        new UpdateChecker(activity, AppConfig.fromJson("{\"app_version\":\"" + version + "\",\"last_version_supported\":\""
                + supported + "\",\"app_version_name\":\"4.3\",\"changelog\":\"c\",\"button_store_type\":\"4\",\"button_store_url\":\"x\"}"), manual);
        return ShadowDialog.getShownDialogs().size() - before;
    }

    @Test
    public void updateCheckerForcesOffersEveryThirdTimeOrConfirms() {
        // Any laid-out AppCompatActivity can host the checker; AppSettings is used here.
        AppCompatActivity activity = Robolectric.buildActivity(AppSettings.class).setup().get();
        StringBuilder automatic = new StringBuilder();
        // Automatic checks against a newer but still supported version share a counter across
        // instances: the digits 1,0,0,1,0 mean a dialog on the first and fourth checks only, so
        // one offer is followed by two skips.
        for (int i = 0; i < 5; i++)
            automatic.append(dialogsAfter(activity, "121", "120", false));
        assertEquals("10010", automatic.toString());
        // A manual check offers the update even though this sixth check would be skipped by the
        // automatic counter.
        assertEquals(1, dialogsAfter(activity, "121", "120", true));
        // When the config's version is the one running, an automatic check stays silent and a
        // manual one confirms with a "latest version" dialog.
        assertEquals(0, dialogsAfter(activity, "120", "120", false));
        assertEquals(1, dialogsAfter(activity, "120", "120", true));
        assertTrue(ServerJobsTest.dialogText().contains("latest version"));
        // A last supported version above the running one forces a "no longer supported" dialog
        // whether or not the check is manual.
        for (boolean manual : new boolean[]{false, true}) {
            assertEquals(1, dialogsAfter(activity, "121", "121", manual));
            assertTrue(ServerJobsTest.dialogText().contains("no longer supported"));
        }
    }

    @Test
    public void decryptorStripsItsPrefixAndNamesItsErrors() throws Exception {
        Decryptor decryptor = new Decryptor();
        // Entry 35 is an encrypted form of the local test address, prefix included.
        String address = StringTable.get(35);
        assertEquals("http://127.0.0.1:8089/", decryptor.decrypt(address));
        // Dropping the six-character prefix and adding a trailing newline still gives the same
        // result, so the prefix is optional and the newline is ignored.
        assertEquals("http://127.0.0.1:8089/", decryptor.decrypt(address.substring(6) + "\n"));
        // Failures come back as strings that start with error: and a named cause rather than as
        // exceptions: input that is not a whole cipher block reports illegal-block-size, and a
        // block with bad padding reports bad-padding.
        assertTrue(decryptor.decrypt("crypt:abc").startsWith("error:illegal-block-size:"));
        assertTrue(decryptor.decrypt("crypt:AAAAAAAAAAAAAAAAAAAAAA==").startsWith("error:bad-padding:"));
        // The table's entries are a static Properties read by reflection; entry 32 is the key
        // Decryptor uses, so a short replacement makes a Decryptor built afterwards report
        // invalid-key.
        Field entries = StringTable.class.getDeclaredField("entries");
        entries.setAccessible(true);
        Properties table = (Properties) entries.get(null);
        String key = table.getProperty("32");
        try {
            table.setProperty("32", "AAAA");
            assertTrue(new Decryptor().decrypt(address).startsWith("error:invalid-key:"));
        } finally {
            table.setProperty("32", key);
        }
    }
}
