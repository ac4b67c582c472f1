/*
 * Robolectric tests drive the spectator side of the app: the sessions tab of ActivityMain lists
 * live sessions from the network stub and from a Bluetooth LE scan, and ActivityClient shows a
 * joined session by paragraph or word by word. setUp creates one real ServiceClient and registers
 * its binder for bindService, so the activities bind the same service the tests later inspect.
 * Host plays the speaker on the stub's WebSocket, sending base64 JSON frames and recording the
 * stub's replies, while signIn and createEvent prepare users and sessions through the app's own
 * tasks. Network and Bluetooth results arrive through the main looper, so most checks go through
 * waitFor, which idles that looper and polls. Tests that change static fields reset or restore
 * them so later tests start from the same state.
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
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.network.CreateEventTask;
import es.ua.abilityconnect.model.network.RegistrationTask;
import es.ua.abilityconnect.model.services.ServiceClient;
import es.ua.abilityconnect.model.utils.DeviceProfile;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.view.activities.ActivityClient;
import es.ua.abilityconnect.view.activities.ActivityLogin;
import es.ua.abilityconnect.view.activities.ActivityMain;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Joining a live session and reading it (issue 5), from the sessions tab of ActivityMain, with the stub as server. */
@RunWith(RobolectricTestRunner.class)
public class SpectatorTest {

    /**
     * The Robolectric application, used as the context for tasks, preferences and shadows.
     */
    private Application app;
    /** Ends each session title: the stub's sessions outlive a test and other tests name theirs alike. */
    private final String tag = " " + System.nanoTime();
    /**
     * Created in setUp and destroyed in tearDown; the last test asserts that it stopped itself
     * once the session ended.
     */
    private ServiceController<ServiceClient> service;
    /**
     * Set only by join, so it stays null in tests that never host a session, and tearDown then has
     * nothing to close.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        TestStub.get();
        // Taken after TestStub.get(), so each test begins with that call made.
        app = RuntimeEnvironment.getApplication();
        // The service ActivityClient binds, as the system would create it.
        service = Robolectric.buildService(ServiceClient.class).create();
        // From here on, bindService for this component hands back this binder. Its onBind is
        // called with a null intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceClient.class),
                service.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        // closeBlocking waits for the close to finish, so the speaker's socket does not outlive
        // the test.
        if (host != null) host.closeBlocking();
        // Runs after the host has closed and calls the service's onDestroy.
        service.destroy();
    }

    /** The speaker of a session, speaking the stub's host frames (see StubSocket.java) on its WebSocket. */
    private static class Host extends WebSocketClient {
        /**
         * Written by the socket's reading thread in onMessage and read on the test thread in
         * received. A copy-on-write list can be iterated while frames are still being added.
         */
        final List<Map<String, Object>> frames = new CopyOnWriteArrayList<>();
        /**
         * Kept as strings because every frame carries the ids as strings, not as numbers.
         */
        final String eventId, userId;

        /**
         * Connects at once. The speaker's identity, with host true, travels as an encoded frame in
         * the sendData query of the handshake URI. The assertion makes a failed connection fail
         * the test where the host is built.
         */
        Host(int eventId, int userId) throws Exception {
            // For event 12 and user 3, the frame's JSON is
            // {"eventId":"12","userId":"3","device":"android","host":true} before base64 encoding.
            super(URI.create(Utils.Companion.getROOT_WSSERVER_PATH() + "?sendData="
                    + frame("eventId", "" + eventId, "userId", "" + userId, "device", "android", "host", true)), new Draft_17());
            this.eventId = "" + eventId;
            this.userId = "" + userId;
            // The factory has to be set before connectBlocking, because the socket is opened when
            // the connection starts.
            setWebSocketFactory(new DefaultSSLWebSocketClientFactory(SSLContext.getDefault()));
            assertTrue(connectBlocking());
        }

        /**
         * Takes alternating keys and values. LinkedHashMap keeps the JSON keys in argument order,
         * and a repeated key keeps its first position but takes the last value. An odd count of
         * arguments throws ArrayIndexOutOfBoundsException, and a non-String key throws
         * ClassCastException. Gson writes numbers and booleans unquoted, and the UTF-8 JSON is
         * then base64 encoded.
         */
        static String frame(Object... keyValues) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
            return Base64.getEncoder().encodeToString(new Gson().toJson(map).getBytes(StandardCharsets.UTF_8));
        }

        /**
         * numorder places the paragraph. Saying a numorder already said replaces that paragraph on
         * the reader's screen (the Wi-Fi reading test says 2 twice); a new numorder adds a
         * paragraph.
         */
        void say(double numorder, String content) {
            send(frame("type", "paragraph", "eventId", eventId, "userId", userId, "content", content, "numorder", numorder));
        }

        /**
         * Ends the session for everyone reading it; the readers are then told the server closed
         * it.
         */
        void end() {
            send(frame("type", "end", "eventId", eventId, "userId", userId));
        }

        /** Whether the stub sent the host a frame with these two values. */
        boolean received(String key, Object value, String key2, Object value2) {
            // Gson parses JSON numbers in an untyped Map as Double, so numeric values must be
            // passed as doubles (count 1.0, not 1). value and value2 must not be null.
            for (Map<String, Object> frame : frames)
                if (value.equals(frame.get(key)) && value2.equals(frame.get(key2))) return true;
            return false;
        }

        @Override
        public void onMessage(String message) {
            // Each text message from the stub is parsed as a JSON object. A message that is not a
            // JSON object throws on the socket's thread and is not recorded.
            frames.add(new Gson().fromJson(message, Map.class));
        }

        /**
         * Required by WebSocketClient. Opening is already checked through connectBlocking's
         * result.
         */
        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        /**
         * Closing needs no handling; tearDown's closeBlocking waits for it.
         */
        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        /**
         * Errors are not recorded, so a broken socket shows only as a waitFor timeout.
         */
        @Override
        public void onError(Exception ex) {
        }
    }

    /** Registers, and so signs in, a new user. */
    private int signIn(String name) throws Exception {
        // nanoTime makes the email unique, because the stub keeps its users across tests. The
        // password and its confirmation match. get() blocks until the task finishes and returns
        // its result as the new user's id.
        return new RegistrationTask(app).execute(name + System.nanoTime() + "@ua.es", "secreto", "secreto", name).get();
    }

    /** A session the signed-in user creates on the stub, with the session settings' password (or none). */
    private int createEvent(String title, String password, boolean questions) {
        // commit writes synchronously, so CreateEventTask reads these settings. With a null
        // password, password_session is false and putString(null) removes the stored password.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("password_session", password != null)
                .putString("text_password_session", password).putBoolean("allow_questions", questions).commit();
        // Runs on the test thread and returns the new session's id. It uses whichever user signed
        // in last, so signIn must come first.
        return new CreateEventTask(app).createEvent(title, UserPreferences.Companion.getUserId(app));
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds of at least 50 ms each give roughly a 20-second limit.
        for (int i = 0; i < 400; i++) {
            // Posted main-thread work, such as list updates from background threads, runs before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        // One last check after the loop turns a timeout into a failure labelled "timed out"
        // instead of a silent return.
        assertTrue("timed out", condition.call());
    }

    /** The row of the list whose view id shows the text, or null; the list scrolls to each row in turn. */
    private static View row(RecyclerView list, int id, String text) {
        // RecyclerView only binds holders for positions near the viewport. Each position is
        // therefore scrolled to and the looper idled before findViewHolderForAdapterPosition can
        // return it. A null holder is skipped, and an empty adapter gives null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // The first match wins. Titles end in the test's tag so that sessions from other tests
            // do not match.
            if (row != null && text.equals(((TextView) row.itemView.findViewById(id)).getText().toString()))
                return row.itemView;
        }
        return null;
    }

    private static View waitForRow(ActivityController<ActivityMain> main, int list, String name) throws Exception {
        RecyclerView rows = main.get().findViewById(list);
        // The lambda's row is discarded, so the row is looked up a second time once it exists.
        waitFor(() -> row(rows, R.id.name_event, name) != null);
        return row(rows, R.id.name_event, name);
    }

    /** Leaves the screen and comes back, which searches again at once. */
    private static void comeBack(ActivityController<ActivityMain> main) {
        // Runs the screen through onPause and onStop and then back through onRestart, onStart and
        // onResume.
        main.pause().stop().restart().start().resume();
    }

    private static void waitForMessage(ActivityController<ActivityMain> main, int id, int message) throws Exception {
        TextView view = main.get().findViewById(id);
        String text = main.get().getString(message);
        // Both the visibility and the exact resource text must match, so an earlier message still
        // showing does not count.
        waitFor(() -> view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString()));
    }

    /** Ana hosts a session and says the paragraphs; Luis taps its row in the Wi-Fi list and reads it. */
    private ActivityController<ActivityClient> join(String title, boolean questions, String... said) throws Exception {
        // The speaker signs in first, because createEvent creates the session for the user signed
        // in last.
        int ana = signIn("Ana");
        // The host is connected before any paragraph is said. The paragraphs get numorders 1 to n,
        // in order.
        host = new Host(createEvent(title, null, questions), ana);
        for (int i = 0; i < said.length; i++) host.say(i + 1, said[i]);
        // This later sign-in replaces the stored user, so the spectator is the one who opens the
        // sessions tab.
        signIn("Luis");
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        // Tapping the Wi-Fi row starts ActivityClient. The main screen is torn down before the
        // client is built, so only one activity is live.
        waitForRow(main, R.id.eventos_activos_internet, title).performClick();
        main.pause().stop().destroy();
        // The intent the tap started carries the extras the reading screen is built from.
        return Robolectric.buildActivity(ActivityClient.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The paragraphs on the reading screen, one a line. */
    private static String paragraphs(ActivityClient client) {
        // The container is absent when the client is not showing paragraphs, and the result is
        // then an empty string. Every child is taken to be a TextView.
        ViewGroup container = client.findViewById(R.id.paragraphs_container);
        StringBuilder text = new StringBuilder();
        for (int i = 0; container != null && i < container.getChildCount(); i++)
            text.append(((TextView) container.getChildAt(i)).getText()).append('\n');
        return text.toString();
    }

    /** The word on the word-by-word screen. */
    private static String word(ActivityClient client) {
        TextView word = client.findViewById(R.id.etVisualizacion);
        // Gives an empty string when the word view is absent, as in paragraph mode.
        return word == null ? "" : word.getText().toString();
    }

    /** The text of the message dialog on screen, or null. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts. Its layout is expected to contain
        // dialog_message.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** In the reading settings dialog, opens the option and taps the choice at the position. */
    private static void choose(Dialog settings, int option, int position) throws Exception {
        // Opening the option shows a second dialog holding list_items, which becomes the latest
        // dialog. The caller keeps the settings dialog itself.
        settings.findViewById(option).performClick();
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_items);
        // Waits until at least position + 1 children are laid out, so getChildAt can return the
        // choice.
        waitFor(() -> choices.getChildCount() > position);
        View choice = choices.getChildAt(position);
        // The centre of the child in the list's coordinates. For left 0, width 300, top 100 and
        // height 50, the centre is (150, 125).
        float x = choice.getLeft() + choice.getWidth() / 2f, y = choice.getTop() + choice.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The tap is sent as a down and an up at the same point, 50 ms apart, dispatched through
        // the list so it reaches the list's own touch handling.
        choices.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        choices.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the choice's effects land before the next option is opened or checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int color(int id) {
        // Resolves the colour resource without a theme, for comparison with the colours drawn on
        // screen.
        return app.getResources().getColor(id);
    }

    /** Bluetooth LE on, with its permission and location, and a host's device named as its session nearby. */
    private BluetoothDevice bluetoothHostNearby(String title) {
        // Meets the requirements the sessions tab checks in turn, as
        // bluetoothListTellsWhatIsMissingOrOff shows: the LE feature, the coarse location
        // permission and the adapter being on. Location providers are left at their defaults.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The device is given the session's title as its name, because the Bluetooth row shows the
        // device name.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(title);
        return device;
    }

    /** The sessions tab finds the device in its scan (the device hands results to the main thread) and shows its row. */
    private static View bluetoothRow(ActivityController<ActivityMain> main, BluetoothDevice device) throws Exception {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // The scan starts once the tab is set up, so the test waits until one is active.
        waitFor(() -> !scanner.getActiveScans().isEmpty());
        // The first filter of the first scan must match the app's service UUID, so only devices
        // offering that service are looked for.
        assertEquals(new ParcelUuid(DeviceProfile.ABILITY_CONNECT_SERVICE),
                scanner.getActiveScans().get(0).scanFilters().get(0).getServiceUuid());
        // Hands a result straight to the app's scan callback, with an RSSI of -50, a timestamp of
        // 0 and no scan record.
        scanner.getActiveScans().get(0).scanCallback()
                .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        // The row is found by the device name, which is also the session's title.
        return waitForRow(main, R.id.eventos_activos_ble, device.getName());
    }

    /** The host's device notifies the text characteristic with the frame in pieces between INIT and EOM. */
    private static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic text, String frame) {
        // List.of is immutable, so it is copied into an ArrayList before the pieces are appended.
        List<String> pieces = new ArrayList<>(List.of("INIT"));
        // Cuts 20 characters at a time. A 45-character frame gives the slices 0–20, 20–40 and
        // 40–45, sent as INIT, the three slices and then EOM. Non-ASCII text such as ¿ takes two
        // UTF-8 bytes, so a piece can exceed 20 bytes.
        for (int i = 0; i < frame.length(); i += 20) pieces.add(frame.substring(i, Math.min(frame.length(), i + 20)));
        pieces.add("EOM");
        for (String piece : pieces) {
            byte[] value = piece.getBytes(StandardCharsets.UTF_8);
            // The value is set on the characteristic and also passed to the callback, so it is
            // there for code that reads either one.
            text.setValue(value);
            // Calls the app's GATT callback directly on the test thread, one piece at a time and
            // in order.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, text, value);
        }
    }

    @Test
    public void wifiListShowsLiveSessionsWithALockOnProtectedOnes() throws Exception {
        // Both sessions belong to one user. Only the one with a password should show the lock.
        signIn("Ana");
        createEvent("Abierta" + tag, null, false);
        createEvent("Privada" + tag, "1234", true);
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        assertEquals(View.GONE, waitForRow(main, R.id.eventos_activos_internet, "Abierta" + tag).findViewById(R.id.locked_event).getVisibility());
        assertEquals(View.VISIBLE, waitForRow(main, R.id.eventos_activos_internet, "Privada" + tag).findViewById(R.id.locked_event).getVisibility());
        // With rows found, the Wi-Fi message area stays hidden.
        assertEquals(View.GONE, main.get().findViewById(R.id.errores_wifi).getVisibility());
        main.pause().stop().destroy();
    }

    @Test
    public void wifiListTellsAnEmptyListAnUnavailableServerAndNoInternet() throws Exception {
        // A server whose answer to activeEvents is set here.
        String[] answer = {"{\"activeEvents\":[]}"};
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with the current answer; the request itself is not read.
        server.createContext("/", exchange -> {
            byte[] bytes = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Saved so that finally can point later tests back at the stub.
        String stubPath = Utils.Companion.getROOT_SERVER_PATH();
        // The server root is a static field, replaced by reflection with this local server.
        ReflectionHelpers.setStaticField(Utils.class, "ROOT_SERVER_PATH", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
            waitForMessage(main, R.id.errores_wifi, R.string.sessions_empty);
            // An answer without activeEvents is meant to be reported as the server being unable to
            // answer.
            answer[0] = "{\"result\":\"0\"}";
            comeBack(main);
            waitForMessage(main, R.id.errores_wifi, R.string.sessions_server_unable);
            ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = network.getActiveNetworkInfo();
            // With no active network, the search should report no Internet instead of asking the
            // server.
            shadowOf(network).setActiveNetworkInfo(null);
            comeBack(main);
            waitForMessage(main, R.id.errores_wifi, R.string.sessions_unable_internet);
            // Online again, with nothing listening where the server should be.
            shadowOf(network).setActiveNetworkInfo(online);
            // Nothing listens on port 1, so the connection is refused.
            ReflectionHelpers.setStaticField(Utils.class, "ROOT_SERVER_PATH", "http://127.0.0.1:1/");
            comeBack(main);
            waitForMessage(main, R.id.errores_wifi, R.string.sessions_server_unable);
            // The archive tab reloads on each return as well: its rows are posted before the screen goes.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            main.pause().stop().destroy();
        } finally {
            // Runs even when an assertion fails, so other tests still reach the stub.
            ReflectionHelpers.setStaticField(Utils.class, "ROOT_SERVER_PATH", stubPath);
            server.stop(0);
        }
    }

    @Test
    public void bluetoothListShowsTheSessionsFoundNearbyAndTappingOneJoinsIt() throws Exception {
        BluetoothDevice device = bluetoothHostNearby("Charla");
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        // Before any scan result arrives, the Bluetooth list reports that it is empty.
        waitForMessage(main, R.id.errores_ble, R.string.sessions_empty);
        bluetoothRow(main, device).performClick();
        // The empty-list message is hidden once a row exists.
        assertEquals(View.GONE, main.get().findViewById(R.id.errores_ble).getVisibility());
        // The intent marks the session as Bluetooth and not Wi-Fi, and carries the device so the
        // client can connect to it.
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityClient.class.getName(), join.getComponent().getClassName());
        assertEquals("Charla", join.getStringExtra("TITLE"));
        assertEquals(device, join.getParcelableExtra("DEVICE"));
        assertTrue(join.getBooleanExtra("BLUETOOTH", false));
        assertFalse(join.getBooleanExtra("WIFI", true));
        main.pause().stop().destroy();
    }

    @Test
    public void bluetoothListTellsWhatIsMissingOrOff() throws Exception {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        // Each comeBack re-checks after one more requirement is met, so each message shows only
        // once every earlier check passes: no LE feature, then no permission, then the adapter
        // off, then location off.
        waitForMessage(main, R.id.errores_ble, R.string.dispositivo_no_compatible);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        comeBack(main);
        waitForMessage(main, R.id.errores_ble, R.string.sessions_permissions_unable);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        comeBack(main);
        waitForMessage(main, R.id.errores_ble, R.string.sessions_unable_ble);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both location providers are turned off; the adapter is on by now, so location is the
        // only requirement still missing.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        comeBack(main);
        waitForMessage(main, R.id.errores_ble, R.string.sessions_location_unable);
        main.pause().stop().destroy();
    }

    @Test
    public void tappingAWifiRowAsksToSignInThenThePasswordThenJoins() throws Exception {
        // The session is created signed in and then signed out, so the tap meets a visitor with no
        // user.
        signIn("Ana");
        int event = createEvent("Privada" + tag, "4321", true);
        UserPreferences.Companion.logout(app);
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        waitForRow(main, R.id.eventos_activos_internet, "Privada" + tag).performClick();
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.explicacion_inicio_sesion), shadowOf(signIn).getMessage().toString());
        // Accepting the explanation opens the login screen.
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityLogin.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // Signing in through the task skips the login screen. The main screen is still live, and
        // its row is tapped again.
        signIn("Luis");
        waitForRow(main, R.id.eventos_activos_internet, "Privada" + tag).performClick();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        EditText digits = password.findViewById(R.id.et_dialog);
        // A wrong password, so the server's refusal is seen before the right one is tried.
        digits.setText("1234");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen goes on while the server checks the password.
        assertNull(digits.getError());
        // The error appears only after the server has answered.
        waitFor(() -> digits.getError() != null);
        assertEquals(app.getString(R.string.error_incorrect_password), digits.getError().toString());
        // The dialog stays open for another try after a refusal.
        assertTrue(password.isShowing());
        digits.setText("4321");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !password.isShowing());
        Intent join = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivityClient.class.getName(), join.getComponent().getClassName());
        assertEquals("Privada" + tag, join.getStringExtra("TITLE"));
        assertEquals(event, join.getIntExtra("EVENTID", 0));
        // The session was created with questions allowed, so the client is told that questions are
        // open.
        assertTrue(join.getBooleanExtra("WIFI", false) && join.getBooleanExtra("QUESTIONS", false));
        assertFalse(join.getBooleanExtra("BLUETOOTH", true) || join.getBooleanExtra("HISTORIAL", true));
        // A live session opens by paragraph.
        assertEquals(Utils.PARAGRAPH_MODE, join.getIntExtra("CURRENT_MODE", 0));
        main.pause().stop().destroy();
    }

    @Test
    public void readsASessionLiveOverWifiByParagraphAndWordByWord() throws Exception {
        // Questions are off here, so the ask button is expected to be hidden.
        ActivityController<ActivityClient> client = join("Clase" + tag, false, "Buenos días");
        waitFor(() -> paragraphs(client.get()).equals("Buenos días\n"));
        assertEquals("Clase" + tag, client.get().getSupportActionBar().getTitle());
        assertEquals(View.GONE, client.get().findViewById(R.id.fab_ask_question_paragraph).getVisibility());
        host.say(2, "Empezamos");
        waitFor(() -> paragraphs(client.get()).equals("Buenos días\nEmpezamos\n"));
        // Reusing numorder 2 replaces the second paragraph instead of adding a third.
        host.say(2, "Empezamos ya");
        waitFor(() -> paragraphs(client.get()).equals("Buenos días\nEmpezamos ya\n"));

        // Switches to word by word, which starts at the last word said.
        client.get().findViewById(R.id.btning).performClick();
        waitFor(() -> word(client.get()).equals("ya"));
        // A new paragraph moves the word view on to its last word.
        host.say(3, "Hasta luego");
        waitFor(() -> word(client.get()).equals("luego"));
        // A swipe to the right goes back a word.
        View words = client.get().findViewById(R.id.etVisualizacion);
        long now = SystemClock.uptimeMillis();
        words.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
        // The finger moves 300 px to the right within 40 ms, with no vertical change.
        words.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        words.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 350, 100, 0));
        assertEquals("Hasta", word(client.get()));
        // Back leaves word by word for paragraphs, where the paragraph said meanwhile is also
        // shown.
        client.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> paragraphs(client.get()).equals("Buenos días\nEmpezamos ya\nHasta luego\n"));
        client.pause().stop().destroy();
    }

    @Test
    public void readsASessionOverBluetooth() throws Exception {
        // The device is named as the session, so the row shows the title Charla.
        BluetoothDevice device = bluetoothHostNearby("Charla");
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        bluetoothRow(main, device).performClick();
        main.pause().stop().destroy();
        ActivityController<ActivityClient> client = Robolectric.buildActivity(ActivityClient.class, shadowOf(app).getNextStartedActivity()).setup();

        // The host's GATT server, as the device's stand-in: its service and text characteristic.
        waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        // The first GATT client the app opened to the device is the one the notifications are sent
        // through.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Built with the app's service and text-characteristic UUIDs, and readable and notifying.
        BluetoothGattService service = new BluetoothGattService(DeviceProfile.ABILITY_CONNECT_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic text = new BluetoothGattCharacteristic(DeviceProfile.CHARACTERISTIC_TEXT_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(text);
        // Makes the service findable when the app discovers services on this client.
        shadowOf(gatt).addDiscoverableService(service);
        // Reports the link as connected to the app's GATT callback.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        // An allParagraphs frame delivers the session's text so far in one frame.
        notify(gatt, text, "{\"type\":\"allParagraphs\",\"content\":[{\"content\":\"Hola a todos\",\"numorder\":1.0},{\"content\":\"Empezamos\",\"numorder\":2.0}]}");
        waitFor(() -> paragraphs(client.get()).equals("Hola a todos\nEmpezamos\n"));
        notify(gatt, text, "{\"type\":\"paragraph\",\"content\":\"Primer tema\",\"numorder\":3.0}");
        waitFor(() -> paragraphs(client.get()).equals("Hola a todos\nEmpezamos\nPrimer tema\n"));
        // A question sent in the place of a paragraph before the last takes that paragraph's place.
        notify(gatt, text, "{\"type\":\"paragraph\",\"content\":\"¿Y el examen?\",\"numorder\":2.0,\"userName\":\"Ana\"}");
        // A question shows as the asker's name, a colon and the question.
        waitFor(() -> paragraphs(client.get()).equals("Hola a todos\nAna: ¿Y el examen?\nPrimer tema\n"));
        // A dropped link (status 133) is retried on a new GATT client; the old one is closed.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(gatt).isClosed());
        // The end frame still goes through the old client's callback, which the test calls
        // directly.
        notify(gatt, text, "{\"type\":\"end\"}");
        String closed = app.getString(R.string.sesion_cerrada_servidor);
        waitFor(() -> closed.equals(dialogMessage()));
        client.pause().stop().destroy();
    }

    @Test
    public void aSavedSessionOpensWordByWordAndInTheEditorOneParagraphALine() {
        ReflectionHelpers.setStaticField(DataHelper.class, "mInstance", null); // an earlier test's singleton
        // The event has a null id, user 1 and the spectator role; saveEvent gives it the id read
        // below.
        Event event = new Event(null, "Clase", new Date(), new Date(), 1, Utils.Companion.getESPECTADOR());
        Event.Companion.saveEvent(event, DataHelper.getInstance(app),
                List.of(Map.of("content", "Uno dos", "numorder", 1.0), Map.of("content", "Tres", "numorder", 2.0)));
        // The fragment fields are static and outlive earlier activities. They are cleared so the
        // ones read below belong to this activity.
        Utils.WORD_FRAGMENT = null;
        Utils.EDITOR_FRAGMENT_CLIENT = null;
        // HISTORIAL opens the saved session from the database, without a server, in word mode.
        Intent open = new Intent(app, ActivityClient.class).putExtra("TITLE", "Clase").putExtra("HISTORIAL", true)
                .putExtra("EVENTID", (int) event.getEventId()).putExtra("CURRENT_MODE", Utils.WORD_MODE);
        ActivityController<ActivityClient> client = Robolectric.buildActivity(ActivityClient.class, open).setup();
        // Word by word starts at the first word of the first paragraph.
        assertEquals("Uno", word(client.get()));
        // Forward moves to the next paragraph's first word, so dos is skipped.
        client.get().findViewById(R.id.vi_forward).performClick();
        assertEquals("Tres", word(client.get()));
        // A link on the clipboard is pasted as its text, shown from its first word.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newRawUri("", Uri.parse("https://ua.es")));
        Utils.WORD_FRAGMENT.pasteClipBoard();
        assertEquals("https://ua.es", word(client.get()));

        // After this mode change the editor view holds the text, and the looper is idled to let it
        // appear.
        client.get().onChangeReadMode(4);
        shadowOf(Looper.getMainLooper()).idle();
        // The paragraphs are joined by newlines, with no trailing newline.
        assertEquals("Uno dos\nTres", ((TextView) client.get().findViewById(R.id.editorText)).getText().toString());
        client.pause().stop().destroy();
    }

    @Test
    public void readingSettingsChangeColoursSizeAndFontOnScreen() throws Exception {
        ActivityController<ActivityClient> client = join("Estilo" + tag, false, "Texto de prueba");
        waitFor(() -> paragraphs(client.get()).equals("Texto de prueba\n"));
        client.get().findViewById(R.id.button_settings_paragraph).performClick();
        // Kept because choose leaves the choice list as the latest dialog.
        Dialog settings = ShadowDialog.getLatestDialog();
        // The assertions below show the effect of these choices: white text on black, 48 sp and
        // the DejaVu Serif font.
        choose(settings, R.id.dialog_text_color, 1);
        choose(settings, R.id.dialog_text_size, 3);
        choose(settings, R.id.dialog_tipo_fuente, 1);
        TextView paragraph = (TextView) ((ViewGroup) client.get().findViewById(R.id.paragraphs_container)).getChildAt(0);
        assertEquals(color(R.color.vi_blanco), paragraph.getCurrentTextColor());
        assertEquals(color(R.color.vi_negro), ((ColorDrawable) client.get().findViewById(R.id.scrollview_container).getBackground()).getColor());
        // 48 sp is converted to pixels with the display's metrics and compared within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 48, app.getResources().getDisplayMetrics()), paragraph.getTextSize(), 0.01);
        assertTrue(shadowOf(paragraph.getTypeface()).getFontDescription().getFamilyName().endsWith("DejaVuSerif.ttf"));

        // Word by word has its own dialog (WordSettingsOptions); the colours chosen there show on the word.
        client.get().findViewById(R.id.btning).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        client.get().findViewById(R.id.vi_settings).performClick();
        // Only the colour is chosen here. The font picked in the paragraph settings still shows on
        // the word.
        choose(ShadowDialog.getLatestDialog(), R.id.dialog_text_color, 2);
        TextView word = client.get().findViewById(R.id.etVisualizacion);
        assertEquals(color(R.color.vi_amarillo), word.getCurrentTextColor());
        assertEquals(color(R.color.vi_azul), ((ColorDrawable) word.getBackground()).getColor());
        assertTrue(shadowOf(word.getTypeface()).getFontDescription().getFamilyName().endsWith("DejaVuSerif.ttf"));
        client.pause().stop().destroy();
    }

    @Test
    public void asksTheSpeakerAQuestion() throws Exception {
        // Joined before the speaker has said anything.
        ActivityController<ActivityClient> client = join("Debate" + tag, true);
        // The stub's count of one spectator shows the spectator's socket is connected before a
        // question is sent.
        waitFor(() -> host.received("type", "spectators", "count", 1.0));
        View ask = client.get().findViewById(R.id.fab_ask_question_paragraph);
        assertEquals(View.VISIBLE, ask.getVisibility());
        ask.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty question is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.btn_ok_dialog).performClick();
        assertEquals(app.getString(R.string.error_question_required), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_title_editor)).setText("¿Habrá descanso?");
        dialog.findViewById(R.id.btn_ok_dialog).performClick();
        assertFalse(dialog.isShowing());
        // The speaker receives the question under the name the spectator registered with.
        waitFor(() -> host.received("content", "¿Habrá descanso?", "userName", "Luis"));
        // On the spectator's own screen the question is shown as a paragraph, without the name.
        waitFor(() -> paragraphs(client.get()).equals("¿Habrá descanso?\n"));
        client.pause().stop().destroy();
    }

    @Test
    public void theSignOutQuestionOnASavedSessionOutlivesARotation() {
        // The event below belongs to this signed-in user 7, with no dates and no role.
        UserPreferences.Companion.setLoginData(app, 7, "luis@ua.es", null);
        Event event = new Event(null, "Guardada", null, null, 7, null);
        Event.Companion.saveEvent(event, DataHelper.getInstance(app), new ArrayList<>());
        // Cleared so the fragment the new activity creates is the one used.
        Utils.PARAGRAPH_FRAGMENT = null;
        ActivityController<ActivityClient> client = Robolectric.buildActivity(ActivityClient.class, new Intent(app, ActivityClient.class)
                .putExtra("TITLE", "Guardada").putExtra("HISTORIAL", true).putExtra("EVENTID", (int) event.getEventId())
                .putExtra("CURRENT_MODE", Utils.PARAGRAPH_MODE)).setup();
        // The exit menu item asks whether to sign out instead of finishing.
        shadowOf(client.get()).clickMenuItem(R.id.exit);
        client.recreate();
        // After recreation the screen is still open and the sign-out question is showing again.
        assertFalse(client.get().isFinishing());
        assertEquals(app.getString(R.string.cerrar_sesion_mensaje), dialogMessage());
        client.pause().stop().destroy();
    }

    @Test
    public void theEndOfTheSessionIsToldAndLeavingSavesItToTheArchive() throws Exception {
        ActivityController<ActivityClient> client = join("Charla final" + tag, false, "Primera idea", "Segunda idea");
        waitFor(() -> paragraphs(client.get()).equals("Primera idea\nSegunda idea\n"));
        // The help screen opened and closed: the state is saved with no recreation.
        client.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();
        // The speaker ends the session, and the reader is told it was closed.
        host.end();
        String closed = app.getString(R.string.sesion_cerrada_servidor);
        waitFor(() -> closed.equals(dialogMessage()));
        // Accepting the message finishes the reading screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
        assertTrue(client.get().isFinishing());
        client.pause().stop().destroy();
        // Leaving the session makes the bound service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Event saved = null;
        // The saved session is found by its unique title. If none is found, saved stays null and
        // the next line fails.
        for (Event event : DataHelper.getInstance(app).getEvents())
            if (("Charla final" + tag).equals(event.getName())) saved = event;
        // The saved text joins the paragraphs with newlines, with no trailing newline.
        assertEquals("Primera idea\nSegunda idea", saved.getTextParagraphs(DataHelper.getInstance(app), saved.getEventId()));

        // A new main screen lists the saved session in its archive tab.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        RecyclerView archive = main.get().findViewById(R.id.historial);
        waitFor(() -> row(archive, R.id.title_archive, "Charla final" + tag) != null);
        main.pause().stop().destroy();
    }
}
