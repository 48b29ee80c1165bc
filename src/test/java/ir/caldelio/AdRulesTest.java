/*
 * Robolectric tests that drive AppAdPresenter.showBanner with zones built from JSON, then read
 * what it placed and the counters it stores in UserPrefs. Another test runs AdLoader.requestAd
 * against canned HTTP replies and collects the error codes, and another passes type codes 0 to 11
 * to IntentLauncher.openByCode and records each started intent. Banner tests first set
 * "FirstTimeDontShowAds" to "9999" so the first-start rule does not hide banners.
 */
package ir.caldelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import welmevan.applocker.ServerJobsTest;
import welmevan.applocker.StartApp;
import welmevan.applocker.data.LocalDataStore;
import welmevan.applocker.data.UserPrefs;
import welmevan.applocker.lib.AppAdPresenter;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.model.AdZone;
import welmevan.applocker.model.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** AppAdPresenter's zone rules, AdLoader's error replies and IntentLauncher's type codes. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    Context app = RuntimeEnvironment.getApplication();
    UserPrefs prefs = new UserPrefs(app);

    @Before
    public void setUp() throws Exception {
        StartApp.retrofitOnMainThread();
    }

    static AdZone zone(int density, int ad1, int ad2) {
        // The zone is built through Gson so it goes through the same parsing as server JSON;
        // active is always 1.
        return new com.google.gson.Gson().fromJson("{\"active\":1,\"density\":" + density + ",\"ad1\":" + ad1 + ",\"ad2\":" + ad2 + "}", AdZone.class);
    }

    /** Asks for a banner n times; one letter a time: - none, P the maker's banner, C Cheshmak's. */
    String banners(AdZone zone, int n) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < n; i++) {
            LinearLayout container = new LinearLayout(app);
            // Each request gets a fresh container, so getChildCount reflects only that call. A
            // child that is not a BannerAdView counts as the other network's banner.
            new AppAdPresenter(app, container).showBanner(zone, null);
            shown.append(container.getChildCount() == 0 ? "-" : container.getChildAt(0) instanceof BannerAdView ? "P" : "C");
        }
        return shown.toString();
    }

    @Test
    public void densityRollsOnOneSharedCounter() {
        prefs.putValue("FirstTimeDontShowAds", "9999");
        assertEquals("PPP", banners(zone(10, 1, 0), 3));
        assertEquals("---", banners(zone(0, 1, 0), 3));
        // Density 0 leaves the counter key unwritten, so it still reads as empty.
        assertEquals("", prefs.getValue("DENSITY_STATE_TAG"));
        // These expected strings depend on the calls made before them, because every zone moves
        // the same stored counter. Running one of these lines alone would give different letters.
        assertEquals("-------P", banners(zone(1, 1, 0), 8));
        assertEquals("-P-P", banners(zone(6, 1, 0), 4));
        assertEquals("PPPP-", banners(zone(9, 1, 0), 5));
    }

    @Test
    public void platformLineSharesShowsAndReseeds() {
        prefs.putValue("FirstTimeDontShowAds", "9999");
        // With ad1 2 and ad2 1, the first three requests read PPC and leave zone1 empty; the next
        // request stores "1-1".
        assertEquals("PPC", banners(zone(10, 2, 1), 3));
        assertEquals("", prefs.getValue("zone1"));
        assertEquals("P", banners(zone(10, 2, 1), 1));
        assertEquals("1-1", prefs.getValue("zone1"));
        // With ad1 0, a first part that is not a number is left as it is. With both counts 0, an
        // empty zone1 stays empty and every banner is the maker's.
        prefs.putValue("zone1", "x-1");
        assertEquals("P", banners(zone(10, 0, 1), 1));
        assertEquals("x-1", prefs.getValue("zone1"));
        prefs.putValue("zone1", "");
        assertEquals("PP", banners(zone(10, 0, 0), 2));
        assertEquals("", prefs.getValue("zone1"));
    }

    @Test
    public void firstStartsSkipAdsUpToTheConfiguredLimit() {
        LocalDataStore store = new LocalDataStore(app);
        // The limit is changed by text replacement, so this only works if the saved config
        // contains exactly "first_time_dont_show_limit":"16"; otherwise the limit stays as it was.
        store.saveConfig(AppConfig.fromJson(store.loadConfig().toJson().replace("\"first_time_dont_show_limit\":\"16\"", "\"first_time_dont_show_limit\":\"2\"")));
        StringBuilder skips = new StringBuilder();
        for (int i = 0; i < 5; i++)
            skips.append(AppUtil.shouldSkipFirstAds(app) ? "s" : "-");
        // With the limit at 2, the first three calls skip ads and the rest do not, after which the
        // stored counter reads "9999".
        assertEquals("sss--", skips.toString());
        assertEquals("9999", prefs.getValue("FirstTimeDontShowAds"));
        // Once the counter is back at "0", showBanner hides the container instead of filling it.
        prefs.putValue("FirstTimeDontShowAds", "0");
        LinearLayout container = new LinearLayout(app);
        new AppAdPresenter(app, container).showBanner(zone(10, 1, 0), null);
        assertEquals(LinearLayout.GONE, container.getVisibility());
    }

    @Test
    public void adLoaderReportsErrorReplies() throws Exception {
        List<Integer> codes = new ArrayList<>();
        AdLoader.LoadCallback callback = new AdLoader.LoadCallback() {
            public void onSuccess(AdInfo adInfo) { codes.add(0); }
            public void onError(AdError error) { codes.add(error.getErrorCode()); }
        };
        // Each row is a status and a body, and status 0 means no server runs. Both spellings of
        // the error text give 5, a 500 gives 3, a body that is not an object gives 6, a valid ad
        // calls onSuccess and records 0, and no server gives 2.
        Object[][] replies = {{200, "\"error: no ad\""}, {200, "\"erorr: no ad\""}, {500, "{}"}, {200, "[1]"}, {200, "{\"ad_id\":\"7\"}"}, {0, null}};
        for (Object[] reply : replies) {
            HttpServer server = (int) reply[0] == 0 ? null : ServerJobsTest.canned((int) reply[0], (String) reply[1]);
            new AdLoader().requestAd("p", "m", "banner", callback);
            // The target count is taken before waiting, so each request must produce exactly one
            // callback before the next one is sent.
            int answered = codes.size() + 1;
            ServerJobsTest.await(() -> codes.size() == answered);
            if (server != null) server.stop(0);
        }
        assertEquals("[5, 5, 3, 6, 0, 2]", codes.toString());
    }

    @Test
    public void typeCodesOpenTheirTargets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder opened = new StringBuilder();
        // Each code starts at most one activity. getNextStartedActivity removes the one it
        // returns, so a code that starts nothing reads null and prints "-".
        for (int code = 0; code <= 11; code++) {
            new IntentLauncher(activity).openByCode("" + code, "x");
            Intent intent = shadowOf(activity).getNextStartedActivity();
            opened.append(code).append(' ').append(intent == null ? "-" : intent.getDataString() + (intent.getPackage() == null ? "" : " " + intent.getPackage())).append('\n');
        }
        assertEquals("0 -\n1 http://x\n2 bazaar://details?id=x com.farsitel.bazaar\n3 myket://details?id=x\n"
                + "4 https://play.google.com/store/apps/details?id=x\n5 bazaar://collection?slug=by_author&aid=x com.farsitel.bazaar\n"
                + "6 myket://developer/x\n7 market://search?q=pub:x\n8 https://t.me/x\n9 http://instagram.com/x\n10 tel:x\n11 http://x\n", opened.toString());
    }
}
