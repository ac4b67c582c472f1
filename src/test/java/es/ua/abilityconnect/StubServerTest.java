/*
 * Robolectric tests that drive the app's network tasks and its two WebSocket services,
 * ServiceServer as host and ServiceClient as spectator, against the stub server that TestStub
 * starts once for the whole run. The stub keeps its accounts and events between tests, so each
 * test registers fresh emails. Spectators hand ServiceClient a Messenger whose Handler runs on the
 * main looper and copies every message into a list. await then idles that looper until the list is
 * long enough. The second test reads the stub's stored contact messages by reflection.
 */
package es.ua.abilityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.network.ActiveEventsTask;
import es.ua.abilityconnect.model.network.CheckPasswordTask;
import es.ua.abilityconnect.model.network.ContactTask;
import es.ua.abilityconnect.model.network.CreateEventTask;
import es.ua.abilityconnect.model.network.LoginTask;
import es.ua.abilityconnect.model.network.RecoverPasswordTask;
import es.ua.abilityconnect.model.network.RegistrationTask;
import es.ua.abilityconnect.model.services.ServiceClient;
import es.ua.abilityconnect.model.services.ServiceServer;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.stubs.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own network classes against the stub server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** The stub keeps its accounts for the whole run: each test takes new emails. */
    private final String ana = "ana" + System.nanoTime() + "@example.com", luis = "luis" + System.nanoTime() + "@example.com";

    /**
     * Runs before any test, so every task finds the stub listening; TestStub.get is synchronized
     * and starts it only once.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        TestStub.get();
    }

    private int register(String email, String name) throws Exception {
        // The password is sent twice as its confirmation; get() blocks until the task returns the
        // new user's id.
        return new RegistrationTask(context).execute(email, "secreto", "secreto", name).get();
    }

    /**
     * Returns null when the event is not listed, which is how the end of a hosted event is
     * checked.
     */
    private Event activeEvent(int id) throws Exception {
        for (Event event : new ActiveEventsTask().execute().get())
            if (event.getEventId() == id)
                return event;
        return null;
    }

    /** A spectator of the event whose messages to its screen land in received. */
    private ServiceClient spectator(int eventId, int userId, List<Message> received) throws Exception {
        ServiceClient client = Robolectric.setupService(ServiceClient.class);
        Message register = Message.obtain(null, ServiceClient.MSG_REGISTER_CLIENT);
        // Message.obtain(m) copies the message because the looper recycles the original once the
        // handler returns.
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> received.add(Message.obtain(m))));
        new Messenger(client.getMessengerBinder()).send(register);
        client.connectToWebSocket("" + eventId, "" + userId);
        return client;
    }

    private static void await(List<Message> received, int count) throws InterruptedException {
        // Polls at most 500 times at 20 ms, about 10 s; each pass idles the main looper, without
        // which the Handler never runs. The exact-count assert also fails on extra messages:
        // waiting for 2 when 3 have arrived fails with 2 against 3.
        for (int i = 0; i < 500 && received.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, received.size());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> paragraph(Message message) {
        assertEquals(ServiceClient.SET_PARAGRAPH, message.what);
        List<Map<String, Object>> paragraphs = (List<Map<String, Object>>) message.obj;
        // Returns the last paragraph of the list, or null when the list is empty, as for an event
        // nobody has written in yet.
        return paragraphs.isEmpty() ? null : paragraphs.get(paragraphs.size() - 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void twoUsersRunTwoEventsThatASpectatorFollows() throws Exception {
        int anaId = register(ana, "Ana"), luisId = register(luis, "Luis");
        assertTrue(anaId > 0 && luisId > 0 && anaId != luisId);
        // Logging in returns Ana's id and stores her email, and recovering a known email gives 0.
        assertEquals(anaId, (int) new LoginTask(context).login(ana, "secreto"));
        assertEquals(ana, UserPreferences.Companion.getUserEmail(context));
        assertEquals(0, (int) new RecoverPasswordTask(context).recoverPassword(ana));

        // These preferences are read by CreateEventTask, so "Charla" is created locked with
        // questions allowed. clear() then removes every key before "Clase" is created without
        // them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("password_session", true)
                .putString("text_password_session", "clave").putBoolean("allow_questions", true).commit();
        int charla = new CreateEventTask(context).createEvent("Charla", anaId);
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        int clase = new CreateEventTask(context).createEvent("Clase", luisId);
        assertTrue(charla > 0 && clase > 0 && charla != clase);
        Event a = activeEvent(charla), l = activeEvent(clase);
        assertEquals("Charla", a.getName());
        assertEquals(anaId, (int) a.getUserId());
        // isLock and isAllowQuestions are true only for a true flag from the server, so "Clase"
        // must report both as false.
        assertTrue(a.isLock() && a.isAllowQuestions());
        assertEquals(luisId, (int) l.getUserId());
        assertFalse(l.isLock() || l.isAllowQuestions());
        // The server's dates are UTC ('Z'): a device two hours ahead reads the same moment.
        TimeZone zone = TimeZone.getDefault();
        // The default zone is restored in finally so later code in this JVM does not run two hours
        // ahead; 60000 ms allows for the time between creation and this check.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            assertEquals(System.currentTimeMillis(), activeEvent(charla).getTimeStart().getTime(), 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
        // 1 means the session password "clave" was accepted.
        assertEquals(1, (int) new CheckPasswordTask().execute("" + charla, "clave").get());
        assertEquals("OK", new ContactTask().execute("Ana", ana, "Hola & adiós #1").get());
        // contactMessages is not visible from this package, hence reflection. Reading the last
        // entry checks that '&', the accent and '#' reach the stub intact.
        Field messages = StubServer.class.getDeclaredField("contactMessages");
        messages.setAccessible(true);
        List<Map<String, String>> sent = (List<Map<String, String>>) messages.get(TestStub.get());
        assertEquals("Hola & adiós #1", sent.get(sent.size() - 1).get("mensaje"));

        // Ana hosts "Charla" (she is signed in); Luis follows it, and another spectator the quiet "Clase".
        ServiceServer host = Robolectric.setupService(ServiceServer.class);
        assertTrue(host.connectToWebSocket("" + charla));
        // Paragraph 1 is sent before any spectator joins, yet Luis's first message carries it: a
        // late spectator gets the text already written.
        host.sendDataToWebSocket("Buenos días", 1);
        List<Message> luisSees = new ArrayList<>(), otherSees = new ArrayList<>();
        spectator(charla, luisId, luisSees);
        spectator(clase, anaId, otherSees);
        await(luisSees, 1);
        assertEquals("Buenos días", paragraph(luisSees.get(0)).get("content"));
        host.sendDataToWebSocket("Empezamos", 2);
        await(luisSees, 2);
        assertEquals("Empezamos", paragraph(luisSees.get(1)).get("content"));
        // numorder arrives as the Double 2.0, not an Integer, so it is compared with 2.0.
        assertEquals(2.0, paragraph(luisSees.get(1)).get("numorder"));
        await(otherSees, 1);
        // The spectator of "Clase" gets one SET_PARAGRAPH with an empty list, since that event has
        // no text.
        assertNull(paragraph(otherSees.get(0)));

        // Destroying the host service sends its spectators SALIR and removes "Charla" from the
        // active list, while "Clase" stays.
        host.onDestroy();
        await(luisSees, 3);
        assertEquals(ServiceClient.SALIR, luisSees.get(2).what);
        assertNull(activeEvent(charla));
        assertNotNull(activeEvent(clase));
    }

    @Test
    public void refusesWhatItMust() throws Exception {
        // Refused accounts and sign-ins show their messages on the login screen: AccountsTest.
        int anaId = register(ana, "Ana");
        // An owner id that belongs to no account gives 0 instead of an event id.
        assertEquals(0, new CreateEventTask(context).createEvent("Sin dueño", -5));
        // The session is protected but no text_password_session is set, so the guess "4321" must
        // be refused with 0.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("password_session", true).commit();
        int event = new CreateEventTask(context).createEvent("Privada", anaId);
        assertEquals(0, (int) new CheckPasswordTask().execute("" + event, "4321").get());
        // An empty message is refused with "NO".
        assertEquals("NO", new ContactTask().execute("Ana", ana, "").get());

        // A spectator of an event that has ended (or never was) is sent away.
        List<Message> seen = new ArrayList<>();
        // Adding 1000 gives an id no event has; the spectator's only message is SALIR.
        spectator(event + 1000, anaId, seen);
        await(seen, 1);
        assertEquals(ServiceClient.SALIR, seen.get(0).what);
    }
}
