/*
 * Robolectric tests of hosting a live session. ActivityNewSession creates the session,
 * ActivityTransmitter and its FragmentTransmitter type and send paragraphs, and ActivityClient
 * reads them as a spectator. The link runs either over the stubbed Wi-Fi server or over Bluetooth
 * GATT shadowed by RadioGattServer. Helpers sign in, create a session and return its start intent,
 * build the host from that intent and derive the spectator's join intent from it. waitFor idles
 * the main looper and polls, because replies arrive from background threads. Real service binding
 * is switched on only while this class runs.
 */
package es.ua.abilityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.database.Server;
import es.ua.abilityconnect.model.network.RegistrationTask;
import es.ua.abilityconnect.model.services.ServiceServer;
import es.ua.abilityconnect.model.utils.DeviceProfile;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.view.activities.ActivityClient;
import es.ua.abilityconnect.view.activities.ActivityLogin;
import es.ua.abilityconnect.view.activities.ActivityMain;
import es.ua.abilityconnect.view.activities.ActivityNewSession;
import es.ua.abilityconnect.view.activities.ActivityTransmitter;
import es.ua.abilityconnect.view.fragments.FragmentTransmitter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Hosting a live session (issue 6): ActivityNewSession, ActivityTransmitter with FragmentTransmitter, ServiceServer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTest.RadioGattServer.class)
public class HostTest {

    /**
     * Stands for the radio: a notification the host's GATT server sends reaches the spectator's GATT, and
     * the server hears that it was sent.
     */
    @Implements(BluetoothGattServer.class)
    public static class RadioGattServer extends ShadowBluetoothGattServer {
        /**
         * Captured when the app registers its server callback, so tests can reach the host's GATT
         * server. The test must assign spectator before any notification, or
         * notifyCharacteristicChanged has no GATT to deliver to.
         */
        static BluetoothGattServer server;
        static BluetoothGatt spectator;
        /**
         * Robolectric injects the BluetoothGattServer this shadow belongs to.
         */
        @RealObject
        private BluetoothGattServer real;

        @Override
        public void setGattServerCallback(BluetoothGattServerCallback callback) {
            super.setGattServerCallback(callback);
            server = real;
        }

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
            // Delivers the characteristic's current value straight to the spectator's GATT
            // callback. It then reports GATT_SUCCESS to the server's own callback, so the host
            // sees each notification as sent; every call returns true.
            shadowOf(spectator).getGattCallback().onCharacteristicChanged(spectator, characteristic, characteristic.getValue());
            getGattServerCallback().onNotificationSent(device, BluetoothGatt.GATT_SUCCESS);
            return true;
        }
    }

    private Application app;

    @BeforeClass
    public static void bindRealServices() {
        // Robolectric then creates and binds the app's own services (ServiceServer, ServiceClient).
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * Cleared after the class so other test classes do not inherit real service binding.
     */
    @AfterClass
    public static void stopBindingRealServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Before
    public void setUp() throws Exception {
        // Obtains the shared TestStub before each test, as ArchiveTest does once per class.
        TestStub.get();
        app = RuntimeEnvironment.getApplication();
    }

    private void signIn() throws Exception {
        // nanoTime makes each registered address different, so repeated runs do not reuse an
        // account. get() blocks until the task ends, so the next step sees its result.
        new RegistrationTask(app).execute("host" + System.nanoTime() + "@ua.es", "secreto", "secreto", "Ana").get();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of 50 ms, about five seconds. A last call then fails with the timed out
        // message if the condition still does not hold.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    private static String text(ViewGroup paragraphs) {
        // Ends every paragraph with a bar, so an empty one still shows. For example, Uno followed
        // by an empty paragraph gives Uno||.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < paragraphs.getChildCount(); i++)
            s.append(((TextView) paragraphs.getChildAt(i)).getText()).append('|');
        return s.toString();
    }

    /** Names a Wi-Fi session in ActivityNewSession and creates it; returns the intent it starts ActivityTransmitter with. */
    private Intent createWifiSession(String title) throws Exception {
        ActivityNewSession newSession = Robolectric.buildActivity(ActivityNewSession.class).setup().get();
        ((EditText) newSession.findViewById(R.id.title)).setText(title);
        // Only the Wi-Fi switch is turned on here; callers sign in first, or the switch sends the
        // user to sign in.
        newSession.findViewById(R.id.switch_wifi).performClick();
        newSession.findViewById(R.id.button_crear_sesion).performClick();
        // The screen goes on while the server makes the event.
        assertNull(shadowOf(newSession).peekNextStartedActivity());
        waitFor(() -> shadowOf(newSession).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peek only looked at.
        return shadowOf(newSession).getNextStartedActivity();
    }

    private static ActivityController<ActivityTransmitter> host(Intent intent) {
        // Idles the main looper after setup so that work the activity posted while starting runs
        // before the test inspects it.
        ActivityController<ActivityTransmitter> host = Robolectric.buildActivity(ActivityTransmitter.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static ViewGroup paragraphs(ActivityController<ActivityTransmitter> host) {
        return host.get().findViewById(R.id.ll_list_paragraphs);
    }

    /** The user taps paragraph i and types. */
    private static void type(ActivityController<ActivityTransmitter> host, int i, String text) {
        // Focuses the paragraph, then appends, so earlier text stays. A newline in text acts as
        // the typed enter, as the expected outputs show.
        EditText paragraph = (EditText) paragraphs(host).getChildAt(i);
        paragraph.requestFocus();
        paragraph.append(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ActivityClient as PresenterSessions opens it for the session the host started. */
    private ActivityController<ActivityClient> spectator(Intent host) {
        // The static field outlives earlier tests' activities, so it is reset before each
        // spectator is built.
        Utils.PARAGRAPH_FRAGMENT = null;
        // Copies every extra of the host's intent, then adds TITLE from TITULO and EVENTID from
        // eventId. It also marks the session as not from history, with questions and paragraph
        // mode.
        Intent join = new Intent(app, ActivityClient.class).putExtras(host).putExtra("TITLE", host.getStringExtra("TITULO"))
                .putExtra("EVENTID", host.getIntExtra("eventId", 0)).putExtra("HISTORIAL", false).putExtra("QUESTIONS", true)
                .putExtra("CURRENT_MODE", Utils.PARAGRAPH_MODE);
        return Robolectric.buildActivity(ActivityClient.class, join).setup();
    }

    private static ViewGroup read(ActivityController<ActivityClient> spectator) {
        return spectator.get().findViewById(R.id.paragraphs_container);
    }

    /** The message of the app's own dialog (layout dialog_message) on screen, if it is the latest one. */
    private static String dialogMessage() {
        // Returns null when there is no dialog or the latest one lacks the message view, so
        // waitFor can poll it safely.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.dialog_message);
        return message == null ? null : message.getText().toString();
    }

    private static String counter(ActivityController<ActivityTransmitter> host) {
        // Null until the spectators counter view exists.
        TextView counter = host.get().findViewById(R.id.espectadores);
        return counter == null ? null : counter.getText().toString();
    }

    @Test
    public void newSessionOpensFromTheSessionsTabAndNeedsASignInForWifi() throws Exception {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        // The floating button on the main screen records a start of ActivityNewSession, and the
        // test builds that screen from the intent.
        main.get().findViewById(R.id.fab).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivityNewSession.class.getName(), opened.getComponent().getClassName());
        ActivityController<ActivityNewSession> newSession = Robolectric.buildActivity(ActivityNewSession.class, opened).setup();
        CompoundButton wifi = newSession.get().findViewById(R.id.switch_wifi);
        // Without a signed-in user, Wi-Fi starts ActivityLogin. Pausing and resuming stands for
        // coming back without signing in, and the switch must then be off.
        wifi.performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(newSession.get()).getNextStartedActivity().getComponent().getClassName());
        // Back from the sign-in screen without signing in.
        newSession.pause().resume();
        assertFalse(wifi.isChecked());
    }

    @Test
    public void bluetoothSessionKeepsTitlesShortAndTakesALocalId() throws Exception {
        signIn();
        // Gives the Bluetooth switch a device that has LE, the location permission and an enabled
        // adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With an event already stored under id 7, the new Bluetooth session is expected to take
        // id 8 without a server call.
        Event.Companion.saveEvent(new Event(7, "Antes", null, null, 1, Utils.Companion.getANFITRION()), DataHelper.getInstance(app), new ArrayList<>());
        ActivityNewSession newSession = Robolectric.buildActivity(ActivityNewSession.class).setup().get();
        EditText title = newSession.findViewById(R.id.title);
        newSession.findViewById(R.id.switch_bluetooth).performClick();
        // The eleven-character title triggers the max-characters dialog and is cut to its first
        // eight characters, Conferen.
        title.setText("Conferencia");
        assertEquals(newSession.getString(R.string.max_caracteres), dialogMessage());
        assertEquals("Conferen", title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
        assertTrue(UserPreferences.Companion.isLoggedIn(app));

        // With an empty title, the session is named TX followed by today's date in ddMMyy form.
        title.setText("");
        newSession.findViewById(R.id.button_crear_sesion).performClick();
        Intent started = shadowOf(newSession).getNextStartedActivity();
        assertEquals(ActivityTransmitter.class.getName(), started.getComponent().getClassName());
        assertEquals("TX" + new SimpleDateFormat("ddMMyy").format(new Date()), started.getStringExtra("TITULO"));
        assertTrue(started.getBooleanExtra("BLUETOOTH", false));
        assertFalse(started.getBooleanExtra("WIFI", true));
        assertEquals(8, started.getIntExtra("eventId", 0));
    }

    @Test
    public void wifiSessionIsCreatedOnTheServerAndReadByASpectator() throws Exception {
        signIn();
        // Turns on the session password and questions. The server's event must then report lock
        // and allowQuestions.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("password_session", true)
                .putString("text_password_session", "4321").putBoolean("allow_questions", true).commit();
        Intent started = createWifiSession("Clase de hoy");
        assertTrue(started.getBooleanExtra("WIFI", false));
        int eventId = started.getIntExtra("eventId", 0);
        Event live = null;
        // live stays null if the server does not list the new id, so the next assertion fails.
        for (Event e : Server.getActiveEvents())
            if (e.getEventId() == eventId) live = e;
        assertEquals("Clase de hoy", live.getName());
        assertTrue(live.isLock());
        assertTrue(live.isAllowQuestions());

        ActivityController<ActivityTransmitter> host = host(started);
        // The counter starts at 0 and must reach 1 once the spectator joins.
        assertEquals("0", counter(host));
        // The first paragraph is typed and ended with a newline before the spectator joins.
        type(host, 0, "Hola a todos\n");
        ActivityController<ActivityClient> spectator = spectator(started);
        waitFor(() -> "1".equals(counter(host)));
        type(host, 1, "y bienvenidos ");
        // Text typed after joining must reach the spectator as its last paragraph.
        waitFor(() -> text(read(spectator)).endsWith("y bienvenidos |"));
        // Text that comes into a cleared notebook before its paragraph is tapped goes out as the first one.
        FragmentTransmitter fragment = (FragmentTransmitter) host.get().getFragmentTransmitter();
        fragment.clearNotebook();
        ((EditText) paragraphs(host).getChildAt(0)).setText("Otra vez ");
        waitFor(() -> text(read(spectator)).startsWith("Otra vez |"));
        // The restored texts Uno and Dos are added after the existing paragraph rather than
        // replacing it, giving three views.
        fragment.restoreTextOfListParagraphs(new ArrayList<>(List.of("Uno", "Dos")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Otra vez |Uno|Dos|", text(paragraphs(host)));
        // Destroying the spectator must bring the counter back to 0.
        spectator.pause().stop().destroy();
        waitFor(() -> "0".equals(counter(host)));
    }

    @Test
    public void onlyEnterSendsWithThatSettingAndEditingAnEarlierParagraphResendsIt() throws Exception {
        signIn();
        Intent started = createWifiSession("Enter");
        ActivityController<ActivityTransmitter> host = host(started);
        // The accessibility button opens a dialog with the enter switch, so only a newline sends a
        // paragraph. Typing Uno with a newline then leaves a new empty paragraph after it.
        host.get().findViewById(R.id.accessibility_editor).performClick();
        ((CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.switch_enter)).setChecked(true);
        type(host, 0, "Uno\n");
        assertEquals("Uno||", text(paragraphs(host)));
        ActivityController<ActivityClient> spectator = spectator(started);
        waitFor(() -> "1".equals(counter(host)));

        // Dos has no newline, so it stays unsent. Editing paragraph 0 resends it as Uno!, and the
        // spectator sees Dos only after the newline on paragraph 1.
        type(host, 1, "Dos ");
        type(host, 0, "!");
        waitFor(() -> text(read(spectator)).equals("Uno!|"));
        type(host, 1, "\n");
        waitFor(() -> text(read(spectator)).equals("Uno!|Dos |"));
    }

    @Test
    public void aSpectatorsQuestionAppearsInTheText() throws Exception {
        signIn();
        // Questions must be allowed before the session is created for the spectator's question
        // button to work.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("allow_questions", true).commit();
        Intent started = createWifiSession("Preguntas");
        ActivityController<ActivityTransmitter> host = host(started);
        type(host, 0, "Hola ");
        ActivityController<ActivityClient> spectator = spectator(started);
        waitFor(() -> "1".equals(counter(host)));

        // The question is inserted into the host's text as a paragraph prefixed with the asker's
        // name, and a new empty paragraph follows it.
        ask(spectator, "¿Hay examen?");
        waitFor(() -> text(paragraphs(host)).equals("Hola |Ana: ¿Hay examen?||"));
        type(host, 2, "No\n");
        type(host, 3, "Pero");
        // A question that comes while a paragraph is half written takes its place; the text moves below it.
        ask(spectator, "¿Y trabajo?");
        waitFor(() -> text(paragraphs(host)).equals("Hola |Ana: ¿Hay examen?|No|Ana: ¿Y trabajo?|Pero|"));
        // Index 4 is now the half-written paragraph that moved below the question, so typing there
        // continues Pero.
        type(host, 4, " sí ");
        // The one who asked reads the questions without a name.
        waitFor(() -> text(read(spectator)).endsWith("¿Hay examen?|No|¿Y trabajo?|Pero sí |"));
    }

    private static void ask(ActivityController<ActivityClient> spectator, String question) {
        // Opens the question dialog from the floating button, types the question and confirms it.
        spectator.get().findViewById(R.id.fab_ask_question_paragraph).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.dialog_title_editor)).setText(question);
        ask.findViewById(R.id.btn_ok_dialog).performClick();
    }

    @Test
    public void leavingEndsTheSessionAndSavesItInTheArchive() throws Exception {
        signIn();
        Intent started = createWifiSession("Final");
        int eventId = started.getIntExtra("eventId", 0);
        ActivityController<ActivityTransmitter> host = host(started);
        type(host, 0, "Adiós ");
        ActivityController<ActivityClient> spectator = spectator(started);
        waitFor(() -> "1".equals(counter(host)));

        // Back asks for confirmation, and the positive button finishes the host.
        host.get().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.get().isFinishing());
        // After the host is destroyed, the spectator must show the session-closed dialog. The
        // server must list no event with this id, and the local database must keep the event and
        // its first paragraph.
        host.pause().stop().destroy();
        String closed = spectator.get().getString(R.string.sesion_cerrada_servidor);
        waitFor(() -> closed.equals(dialogMessage()));
        for (Event e : Server.getActiveEvents())
            assertFalse(e.getEventId() == eventId);
        Event saved = DataHelper.getInstance(app).getEventByEventId(eventId);
        assertEquals("Final", saved.getName());
        assertEquals("Adiós ", saved.getMapParagraphs(DataHelper.getInstance(app), eventId).get(0).get("content"));
    }

    @Test
    public void aSessionClosesWithoutItsServerOrWithoutBluetoothLe() throws Exception {
        signIn();
        // A server that can't be reached makes no session.
        String server = Utils.Companion.getROOT_SERVER_PATH();
        // Points the server path at a local port where no answer is expected. Creation must then
        // show the error toast and start nothing, and the finally block restores the path for
        // later tests.
        ReflectionHelpers.setStaticField(Utils.class, "ROOT_SERVER_PATH", "http://127.0.0.1:1/public/");
        try {
            ActivityNewSession newSession = Robolectric.buildActivity(ActivityNewSession.class).setup().get();
            newSession.findViewById(R.id.switch_wifi).performClick();
            newSession.findViewById(R.id.button_crear_sesion).performClick();
            String error = newSession.getString(R.string.create_session_error);
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(newSession).getNextStartedActivity());
        } finally {
            ReflectionHelpers.setStaticField(Utils.class, "ROOT_SERVER_PATH", server);
        }
        String stubPath = Utils.Companion.getROOT_WSSERVER_PATH();
        // The same for the socket path: a Wi-Fi host that cannot connect shows error_server and
        // finishes.
        ReflectionHelpers.setStaticField(Utils.class, "ROOT_WSSERVER_PATH", "wss://127.0.0.1:1/socket");
        try {
            ActivityController<ActivityTransmitter> host = host(new Intent().putExtra("TITULO", "Sin red").putExtra("WIFI", true).putExtra("eventId", 1));
            waitFor(() -> host.get().isFinishing());
            assertEquals(host.get().getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(Utils.class, "ROOT_WSSERVER_PATH", stubPath);
        }

        // This test never sets the LE system feature, so a Bluetooth host shows the not-compatible
        // notice, and confirming it finishes the screen.
        ActivityController<ActivityTransmitter> host = host(new Intent().putExtra("TITULO", "Sin BLE").putExtra("BLUETOOTH", true).putExtra("eventId", 1));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.get().getString(R.string.dispositivo_no_compatible), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.get().isFinishing());
        // The service goes away before the screen does.
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections())
            c.onServiceDisconnected(new ComponentName(app, ServiceServer.class));
        host.pause().stop().destroy();
    }

    @Test
    public void bluetoothSessionAdvertisesItsTitleAndNotifiesASpectatorUntilItEnds() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Kept to check that leaving puts the adapter's name back after the host renames it to the
        // session title.
        String adapterName = adapter.getName();
        Intent started = new Intent().putExtra("TITULO", "Aula 3").putExtra("BLUETOOTH", true).putExtra("WIFI", false).putExtra("eventId", 1);
        ActivityController<ActivityTransmitter> host = host(started);
        assertEquals("Aula 3", adapter.getName());
        // The advertising data must carry the app's service UUID.
        assertTrue(shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids()
                .contains(new ParcelUuid(DeviceProfile.ABILITY_CONNECT_SERVICE)));

        // A spectator near by connects to the host's device.
        BluetoothDevice hostDevice = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The DEVICE extra makes the spectator open a GATT to the host's device.
        ActivityController<ActivityClient> spectator = spectator(started.putExtra("DEVICE", hostDevice));
        shadowOf(Looper.getMainLooper()).idle();
        // Order matters. The spectator's GATT is recorded first, then given the host server's
        // service to discover, then reported connected. A server-side connection from another
        // device then makes the host count one spectator.
        RadioGattServer.spectator = shadowOf(hostDevice).getBluetoothGatts().get(0);
        shadowOf(RadioGattServer.spectator).addDiscoverableService(RadioGattServer.server.getService(DeviceProfile.ABILITY_CONNECT_SERVICE));
        shadowOf(hostDevice).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(RadioGattServer.server).notifyConnection(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"));
        waitFor(() -> "1".equals(counter(host)));

        type(host, 0, "Buenos días a todos ");
        waitFor(() -> text(read(spectator)).equals("Buenos días a todos |"));

        // The host leaves: the spectator hears the end before the GATT server closes.
        host.get().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pause().stop().destroy();
        String closed = spectator.get().getString(R.string.sesion_cerrada_servidor);
        waitFor(() -> closed.equals(dialogMessage()));
        // Leaving must restore the adapter's original name.
        assertEquals(adapterName, adapter.getName());
    }
}
