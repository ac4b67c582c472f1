/*
 * Each test registers a new account on the stub server, signs out, and drives one caller (main
 * menu, settings, sessions list, new-session switch) until it starts ActivityLogin. openedBy
 * builds the login screen from the captured intent and keeps that intent, so the test can later
 * hand RESULT_OK back to the caller with receiveResult and check the caller's menu or preferences.
 * send submits the form and waits for the server's answer. Main-thread work is run explicitly
 * through idle(), and setUp resets the DataHelper singleton for each test.
 */
package es.ua.abilityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.network.CreateEventTask;
import es.ua.abilityconnect.model.network.RegistrationTask;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.view.activities.ActivityLogin;
import es.ua.abilityconnect.view.activities.ActivityMain;
import es.ua.abilityconnect.view.activities.ActivityNewSession;
import es.ua.abilityconnect.view.activities.ActivitySettings;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts (issue 4): ActivityLogin opened from its callers, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /** The stub keeps its accounts for the whole run: each test takes a new email. */
    private final String email = "eva" + System.nanoTime() + "@example.com";
    /**
     * Set by openedBy; used by the tests that feed the login result back to the caller.
     */
    private Intent loginIntent;

    @BeforeClass
    public static void startStub() throws Exception {
        // Runs once before all tests, so the stub is up before the first request.
        TestStub.get();
    }

    /**
     * The device grants the INTERNET permission at install; a new app process has no database helper yet: drop
     * the one a former test's app left behind.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // A static field outlives each test in the same JVM, while each test gets a new
        // application, so it is set to null by reflection.
        Field instance = DataHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as menu refreshes and dialogs the
        // activities post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account of the test, made on the stub, signed out again; returns its id. */
    private int account() throws Exception {
        // get() blocks until the task ends and gives its result, the new account's id; the
        // arguments are email, password, repeated password and name.
        int id = new RegistrationTask(app).execute(email, "secreto", "secreto", "Eva").get();
        // The caller's screen then starts as for a signed-out user.
        UserPreferences.Companion.logout(app);
        return id;
    }

    /** The login screen the caller has just started, opened from its intent. */
    private ActivityLogin openedBy(Activity caller) {
        idle();
        // Takes the next intent the caller started; the assert fails the test if it was not the
        // login screen.
        loginIntent = shadowOf(caller).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), loginIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityLogin.class, loginIntent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends the form; the progress shows until the server's answer. */
    private static void send(ActivityLogin login, String email, String password) throws Exception {
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.sign_in_button).performClick();
        View progress = login.findViewById(R.id.progress);
        // Visible right after the click shows the request started; the test then waits until the
        // progress is gone again.
        assertEquals(View.VISIBLE, progress.getVisibility());
        NotebookTest.waitFor(() -> progress.getVisibility() == View.GONE);
    }

    private static boolean shown(Activity activity, int item) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item).isVisible();
    }

    private void assertSignedInWithResult(ActivityLogin login) {
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(email, UserPreferences.Companion.getUserEmail(app));
    }

    @Test
    public void registerFromTheMainMenu() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        assertFalse(shown(main, R.id.exit));
        shadowOf(main).clickMenuItem(R.id.sign_in);
        ActivityLogin login = openedBy(main);
        // Switches to the registration form, whose name and repeated password fields are filled
        // next.
        login.findViewById(R.id.register).performClick();
        type(login, R.id.name, "Eva");
        type(login, R.id.repeat_password, "secreto");
        send(login, email, "secreto");
        assertSignedInWithResult(login);
        assertTrue(UserPreferences.Companion.isUser(app));

        // Delivers the login result to the main screen, which then swaps sign in for exit in its
        // menu.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertTrue(shown(main, R.id.exit));
        assertFalse(shown(main, R.id.sign_in));
    }

    @Test
    public void signInFromTheSettingsEntryAndBeRemembered() throws Exception {
        account();
        Activity settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        idle();
        // The preference fragment sits in frame_settings; iniciosesion is the preference that
        // opens the login screen.
        PreferenceScreen screen = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.frame_settings)).getPreferenceScreen();
        screen.findPreference("iniciosesion").performClick(screen);
        ActivityLogin login = openedBy(settings);
        login.findViewById(R.id.remember_user_data).performClick();
        send(login, email, "secreto");
        assertSignedInWithResult(login);

        shadowOf(settings).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals(email, screen.findPreference("iniciosesion").getTitle().toString());
        // A login screen opened with no caller intent must show the remembered email and password.
        login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(email, text(login, R.id.email));
        assertEquals("secreto", text(login, R.id.password));
        assertTrue(((CheckBox) login.findViewById(R.id.remember_user_data)).isChecked());
    }

    @Test
    public void recoverThePasswordFromTheSessionsTab() throws Exception {
        // Arguments are evaluated left to right, so the event is named by the email and belongs to
        // the new account; the loop below finds it by that name.
        new CreateEventTask(app).createEvent(email, account());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = main.findViewById(R.id.eventos_activos_internet);
        // The newest live session comes last.
        View row = null;
        // Up to 250 tries of 20 ms each, about 5 seconds, scrolling to the last row each time,
        // since the list is filled from the server.
        for (int i = 0; i < 250 && row == null; i++) {
            Thread.sleep(20);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
            for (int j = 0; j < list.getChildCount(); j++)
                if (email.equals(((TextView) list.getChildAt(j).findViewById(R.id.name_event)).getText().toString()))
                    row = list.getChildAt(j);
        }
        row.performClick();
        // Accepting the dialog while signed out leads to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ActivityLogin login = openedBy(main);

        login.findViewById(R.id.forget_password).performClick();
        // An address without an at sign is refused on the device with error_invalid_email.
        type(login, R.id.email, "eva.example.com");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(app.getString(R.string.error_invalid_email), ((EditText) login.findViewById(R.id.email)).getError().toString());
        type(login, R.id.email, email);
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(app.getString(R.string.send_message_to_your_email), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.iniciar_sesion), ((Button) login.findViewById(R.id.sign_in_button)).getText().toString());
    }

    @Test
    public void signOutFromTheMainMenu() throws Exception {
        // Stores the account as signed in, so the main menu starts with exit shown.
        UserPreferences.Companion.setLoginData(app, account(), email, null);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        assertFalse(shown(main, R.id.sign_in));
        shadowOf(main).clickMenuItem(R.id.exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(UserPreferences.Companion.isLoggedIn(app));
        assertTrue(shown(main, R.id.sign_in));
        assertFalse(shown(main, R.id.exit));
    }

    @Test
    public void signInFromTheWifiSwitchOfANewSession() throws Exception {
        account();
        ActivityController<ActivityNewSession> controller = Robolectric.buildActivity(ActivityNewSession.class).setup();
        ActivityNewSession newSession = controller.get();
        idle();
        newSession.findViewById(R.id.switch_wifi).performClick();
        ActivityLogin login = openedBy(newSession);
        send(login, email, "secreto");
        assertSignedInWithResult(login);
        // Replays leaving and returning to the screen, where the menu and the wifi switch are
        // refreshed for the signed-in user.
        controller.pause().stop().restart().start().resume();
        assertTrue(shown(newSession, R.id.exit));
        assertFalse(shown(newSession, R.id.sign_in));
        assertTrue(((CompoundButton) newSession.findViewById(R.id.switch_wifi)).isChecked());

        // Accepting the notice that a Bluetooth title is cut to 8 characters keeps the user signed in.
        type(newSession, R.id.title, "Una charla larga");
        newSession.findViewById(R.id.switch_bluetooth).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
        assertTrue(UserPreferences.Companion.isLoggedIn(app));
        assertTrue(shown(newSession, R.id.exit));
    }

    @Test
    public void eachRefusalShowsItsMessage() throws Exception {
        account();
        ActivityController<ActivityLogin> controller = Robolectric.buildActivity(ActivityLogin.class).setup();
        controller.get().findViewById(R.id.register).performClick();
        // A rotation keeps the registration form.
        ActivityLogin login = controller.recreate().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.name_register).getVisibility());
        type(login, R.id.name, "Otra Eva");
        type(login, R.id.repeat_password, "secreto");
        send(login, email, "secreto");
        // Registering the same email a second time is refused with code_error_exist_user.
        assertEquals(app.getString(R.string.code_error_exist_user), ShadowToast.getTextOfLatestToast());

        // Back to the sign-in form, so the next sends fill only email and password.
        login.findViewById(R.id.register).performClick();
        send(login, "nadie" + email, "secreto");
        assertEquals(app.getString(R.string.code_error_email_not_exist), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion cannot pass on the earlier toast with the same text.
        ShadowToast.reset();
        send(login, email, "otra clave");
        // A wrong password for an existing account gets the same message as an unknown email.
        assertEquals(app.getString(R.string.code_error_email_not_exist), ShadowToast.getTextOfLatestToast());

        // A server that can't be reached.
        Field server = Utils.class.getDeclaredField("ROOT_SERVER_PATH");
        server.setAccessible(true);
        Object stub = server.get(null);
        // Nothing listens on port 1 of the loopback address, so the connection is refused.
        server.set(null, "http://127.0.0.1:1/public/");
        try {
            send(login, email, "secreto");
        } finally {
            // Restored in finally so that a failure does not leave later requests on the bad
            // address.
            server.set(null, stub);
        }
        assertEquals(app.getString(R.string.code_error_server), ShadowToast.getTextOfLatestToast());
        // After a failed request the screen stays open and nobody is signed in.
        assertFalse(login.isFinishing() || UserPreferences.Companion.isLoggedIn(app));

        // A server that answers with no body (here, at an address it doesn't know) is a server error too.
        server.set(null, stub + "x/");
        try {
            // An id of 0 is what the task returns for that server error.
            assertEquals(0, (int) new RegistrationTask(app).execute("otra" + email, "secreto", "secreto", "Eva").get());
        } finally {
            server.set(null, stub);
        }
    }
}
