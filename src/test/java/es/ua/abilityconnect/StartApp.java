/*
 * Launches the app the way a device would, once as a fresh install and once with the assistant
 * flag stored. Each run prints which activity the splash screen leads to and the titles of its
 * tabs; nothing is asserted.
 */
package es.ua.abilityconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.stubs.StubServer;
import es.ua.abilityconnect.view.activities.ActivitySplashScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on Robolectric as its launcher does, with the stub server (stubs/) as its server: the splash
 * screen runs, its timer passes, and the screen it opens is reported. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The stub is started once for the class, and both its HTTP and WebSocket addresses are
     * printed.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        StubServer stub = TestStub.get();
        System.out.println("Stub server started: " + stub.getServerUrl() + " and " + stub.getWsServerUrl());
    }

    private static void launch(String device) throws Exception {
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        Intent next = null;
        // Polls every 100 ms until the splash screen starts its next activity; there is no time
        // limit, so it waits as long as the splash timer takes.
        while (next == null) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Builds whichever activity the intent names, found by class name, and hands it that same
        // intent.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        String report = device + ": the app opens " + screen.getClass().getSimpleName();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // Only a screen with a tabs layout has its tab titles added to the report.
        if (tabs != null) {
            List<CharSequence> names = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText());
            report += " with the tabs " + names;
        }
        System.out.println(report);
    }

    @Test
    public void firstRun() throws Exception {
        launch("First run");
    }

    @Test
    public void onceTheAssistantWasShown() throws Exception {
        // Stores the assistant flag before launch, so the splash screen takes its other path.
        UserPreferences.Companion.setShowAssistent(RuntimeEnvironment.getApplication(), true);
        launch("Once the assistant was shown");
    }
}
