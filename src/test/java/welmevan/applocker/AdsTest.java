/*
 * Robolectric tests that run a stub backend for each test and check that real screens fetch and
 * show its ads. They cover the banner on the pass-entry screen reached from the launcher, the
 * banner in the lock overlay, and the full-screen ad shown when leaving MainActivity with back.
 * Each test also waits until the backend has counted a click for the ad's id, so a tap must reach
 * the server as well as open a link.
 */
package welmevan.applocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ir.caldelio.FullScreenAdActivity;
import stubs.server.Backend;
import welmevan.applocker.Activities.AppEnterPass;
import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.LauncherMain;
import welmevan.applocker.Activities.MainActivity;
import welmevan.applocker.data.UserPrefs;
import welmevan.applocker.Services.EnterLockService;
import welmevan.applocker.lib.AppAdPresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welmevan.applocker.ServerJobsTest.await;

/** J16: a banner and a full-screen ad from the app's screens, served by the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    Backend backend;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        StartApp.retrofitOnMainThread();
        // A new backend is started on port 8089 before each test and stopped afterwards, so the
        // port is free again and click counts do not carry over.
        backend = Backend.start(8089);
        // Sets the counter past the first-start limit so no banner is held back.
        new UserPrefs(app).putValue("FirstTimeDontShowAds", "9999");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void enterPassShowsTheServersBannerAndReportsItsClick() throws Exception {
        // Marks a password as set, stores a PIN and sets the "sla" preference, so the launcher
        // goes to AppEnterPass.
        App.lockManager.putValue(App.keyPasswordInit, "1");
        app.getSharedPreferences("sla", 0).edit().putBoolean("sla", true).commit();
        AppSettings.saveStringPref(App.keyPincode, "1234", app);
        Activity enterPass = StartApp.follow(Robolectric.buildActivity(LauncherMain.class).setup().get());
        assertTrue(enterPass instanceof AppEnterPass);
        ViewGroup container = enterPass.findViewById(R.id.adcontainer);
        // Waits until the container holds one banner view that itself holds one child, that is,
        // until the banner has been filled.
        await(() -> container.getChildCount() == 1 && ((ViewGroup) container.getChildAt(0)).getChildCount() == 1);
        assertEquals("Photo Vault\nKeep your photos private\nAD\ncaldelio\n", StartApp.texts(container, new StringBuilder()));

        // The tap goes to the overlay, which must both open the store link and report a click to
        // the backend under id "b1".
        container.findViewById(R.id.clickoverlay).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photovault",
                shadowOf(enterPass).getNextStartedActivity().getDataString());
        await(() -> backend.clicks.getOrDefault("b1", 0) == 1);
    }

    @Test
    public void overlayBannerClickClosesTheLock() throws Exception {
        // The service is started with the "pn" extra set to a package name.
        EnterLockService lock = Robolectric.buildService(EnterLockService.class, new Intent().putExtra("pn", "com.example.mail"))
                .create().startCommand(0, 1).get();
        ViewGroup container = EnterLockService.lockView.findViewById(R.id.adcontainer);
        await(() -> container.getChildCount() == 1 && ((ViewGroup) container.getChildAt(0)).getChildCount() == 1);
        container.findViewById(R.id.clickoverlay).performClick();
        await(() -> backend.clicks.getOrDefault("b1", 0) == 1);
        // Runs the posts due within 200 ms so that stopSelf after the click can take effect.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(lock).isStoppedBySelf());
    }

    @Test
    public void backFromMainShowsTheFullScreenAdThenClosesTheTask() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The private primaryAdHelper is read by reflection so the test can wait for isZone3Ready
        // before pressing back.
        java.lang.reflect.Field helper = MainActivity.class.getDeclaredField("primaryAdHelper");
        helper.setAccessible(true);
        await(() -> {
            try {
                return ((AppAdPresenter) helper.get(main)).isZone3Ready();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        main.onBackPressed();
        Intent show = shadowOf(main).getNextStartedActivity();
        // The ad activity is built from the intent that main started, because Robolectric does not
        // launch it on its own.
        ActivityController<FullScreenAdActivity> controller = Robolectric.buildActivity(FullScreenAdActivity.class, show).setup();
        Activity ad = controller.get();
        assertEquals("caldelio\nCloud Backup\nAD\nBack up your phone every night\nFirst month free\n4.5\nAd from the maker's network\nInstall\n",
                StartApp.texts(ad.findViewById(R.id.root), new StringBuilder()));
        // The close control starts invisible and becomes visible after 3 seconds of main-looper
        // time.
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.close_layout).getVisibility());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.close_layout).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_cancel).getVisibility());

        ad.findViewById(R.id.ad_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.cloudbackup",
                shadowOf(ad).getNextStartedActivity().getDataString());
        await(() -> backend.clicks.getOrDefault("f1", 0) == 1);
        ad.findViewById(R.id.close_layout).performClick();
        assertTrue(ad.isFinishing());
        // Closing the ad finishes only the ad; main finishes once the ad is destroyed, which ends
        // the task.
        assertTrue(!main.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(main.isFinishing());
    }
}
