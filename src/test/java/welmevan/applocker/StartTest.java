package welmevan.applocker;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welmevan.applocker.Activities.LauncherMain;
import welmevan.applocker.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunFromLauncherShowsTermsAgreementOnMainActivity() throws Exception {
        Activity screen = StartApp.follow(Robolectric.buildActivity(LauncherMain.class).setup().get());
        assertTrue(screen instanceof MainActivity);
        // the store value is "googleplay": the terms agreement comes before the pass-type dialog
        assertEquals(View.VISIBLE, screen.findViewById(R.id.agree_layout).getVisibility());
    }
}
