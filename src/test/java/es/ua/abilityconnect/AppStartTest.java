/*
 * Robolectric tests of which screen the launcher's splash activity starts. screenAfterSplash
 * builds the splash and polls its shadow for a started intent. Each test checks one case: default
 * preferences, the assistant flag set to true, or leaving with back.
 */
package es.ua.abilityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.view.activities.ActivityMain;
import es.ua.abilityconnect.view.activities.ActivitySplashScreen;
import es.ua.abilityconnect.view.activities.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the launcher and returns the class of the screen it opens once its timer has passed. */
    private String screenAfterSplash() throws InterruptedException {
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        Intent next = null;
        // Polls every 100 ms, up to 50 times, so it gives up after about five seconds and returns
        // null; the loop lets a delayed start be recorded before it is read.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheAssistant() throws Exception {
        assertEquals(OnBoardingActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void backOnTheSplashOpensNothing() throws Exception {
        ActivityController<ActivitySplashScreen> splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Sleeps so that any start still pending after the destroy would be recorded before the
        // check that none was.
        Thread.sleep(3500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void afterTheAssistantOpensTheMainScreen() throws Exception {
        // The only difference from the first test is this flag; with it set to true, the same
        // splash is expected to open the main screen instead of onboarding.
        UserPreferences.Companion.setShowAssistent(RuntimeEnvironment.getApplication(), true);
        assertEquals(ActivityMain.class.getName(), screenAfterSplash());
    }
}
