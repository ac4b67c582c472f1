/*
 * Runs the host side of a live session as a bound service. Text is sent paragraph by paragraph
 * through sendDataToWebSocket and sendTextByBLE, and it reaches spectators over a TLS WebSocket
 * and as notifications of one GATT characteristic. Bluetooth spectators live in mDevices, each
 * with a queue of packets that go out one at a time as the stack confirms the previous one. The
 * same map serves as the lock for the GATT server and the end-of-session state. Spectator counts,
 * questions and errors go back to the single Messenger registered through IncomingHandler, always
 * posted on the main thread. onDestroy sends an end message on each channel and then closes both.
 */
package es.ua.abilityconnect.model.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

import static es.ua.abilityconnect.model.utils.DeviceProfile.ABILITY_CONNECT_SERVICE;
import static es.ua.abilityconnect.model.utils.DeviceProfile.CHARACTERISTIC_TEXT_UUID;

/**
 * Bound service of the host: sends each paragraph's text to the spectators over a TLS WebSocket (as
 * the event's host) and over Bluetooth LE notifications, and tells one registered Messenger client
 * how many spectators there are and what they ask.
 */
public class ServiceServer extends Service {
    public static final String TAG = "ServiceServer";
    //BLUETOOTH
    public BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private BluetoothGattServer mGattServer;
    private BluetoothGattCharacteristic mCharacteristic;
    private BluetoothLeAdvertiser mAdvertiser;
    /**
     * The adapter's own name, saved when advertising starts so that closeGattServer can put it
     * back after the session's name was shown in its place.
     */
    private String adapterName;
    /** Spectators connected by Bluetooth, each with the packets still to notify to it. */
    private final Map<BluetoothDevice, LinkedList<String>> mDevices = new HashMap<>();
    /**
     * The standard Client Characteristic Configuration descriptor, which spectators write to turn
     * on notifications. onDescriptorWriteRequest only acknowledges that write.
     */
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Most bytes in one notification value. 20 is what a notification carries under the default
     * ATT MTU of 23 bytes, less 3 bytes of header.
     */
    private static final int PACKET_SIZE = 20;
    /** How long an ended session waits for its spectators to confirm the end before it closes. */
    private static final long END_WAIT = 3000;
    /**
     * Set when stopBluetoothServer queues the end message. From then on, each onNotificationSent
     * checks whether every queue has drained.
     */
    private boolean ending = false;
    //WEBSOCKET
    private WebSocketClient mWebSocket;
    /**
     * Kept from connectToWebSocket and put into every message sent to the server.
     */
    private String eventId;
    /**
     * The last count the server reported. onClose sets it back to 0.
     */
    private int numWifiSpectators = 0;

    /**
     * What onBind returns. Local clients reach the service object itself through MiBinder, while
     * the Messenger is reached separately through getMessengerBinder.
     */
    private final IBinder mBinder = new MiBinder();

    /**
     * The only client that gets answers. A later MSG_REGISTER_CLIENT replaces it.
     */
    Messenger mClient;
    /**
     * The hosted session. startBluetoothServer reads its name, so setEvent must run before
     * Bluetooth starts.
     */
    private Event event = null;

    /**
     * Respuestas al cliente
     */
    static final public int MSG_REGISTER_CLIENT = 0;
    static final public int MSG_UNREGISTER_CLIENT = 1;
    /**
     * NUM_SPECTATORS carries the total in arg1, MSG_QUESTION carries the server's decoded map in
     * obj, and the other replies carry nothing.
     */
    static final public int NUM_SPECTATORS = 2;
    static final public int SERVER_ERROR = 3;
    static final public int BLE_NOT_SUPPORTED = 4;
    static final public int SERVER_CLOSED = 5;
    static final public int MSG_QUESTION = 6;
    /**
     * IncomingHandler takes the looper of the thread that builds the service, so register and
     * unregister messages are handled on that thread.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public IBinder getMessengerBinder() {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client has left: closing the session answers nobody.
        mClient = null;
        // WebSocket first, then Bluetooth. Each sends its own end message before closing, and
        // neither waits for the other.
        endWebSocket();
        stopBluetoothServer();
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public int getNumEspectators() {
        // The sum of the server's Wi-Fi count and the Bluetooth devices connected right now, read
        // under the lock because the GATT callbacks change mDevices on their own threads.
        synchronized (mDevices) {
            return numWifiSpectators + mDevices.size();
        }
    }

    /**
     * Answers from the main thread, after the messages already queued there: the client registers
     * with a message just before it has the service connect.
     */
    private void sendToClient(final int what, final int arg1, final Object obj) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // mClient is read when the post runs, not when it was queued, so a reply queued
                // just before MSG_UNREGISTER_CLIENT is dropped.
                if (mClient != null) {
                    try {
                        mClient.send(Message.obtain(null, what, arg1, 0, obj));
                    } catch (RemoteException e) {
                        // A RemoteException means the client's process is unreachable. The reply
                        // is lost and mClient is left as it is.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    ////WEBSOCKET////

    /**
     * Joins the event as its host; true when the connection is open.
     */
    public boolean connectToWebSocket(String eventid) {
        // Stored before the open test, so later messages carry this id even when an already open
        // socket is reused and reported as connected.
        eventId = eventid;
        if (!isClosed())
            return true;
        // The join parameters travel in the URI itself: this map as JSON, encoded by
        // mapToJsonBase64 and appended after the server path and PARAMETERS. host true marks this
        // connection as the event's host.
        Map<String, Object> params = new HashMap<>();
        params.put("eventId", eventid);
        params.put("userId", "" + UserPreferences.Companion.getUserId(this));
        params.put("device", "android");
        params.put("host", true);
        try {
            URI uri = new URI(Utils.Companion.getROOT_WSSERVER_PATH() + Utils.Companion.getPARAMETERS() + Utils.Companion.mapToJsonBase64(params));
            // These callbacks run on the WebSocket library's own thread, which is why they answer
            // through sendToClient rather than touching the client directly.
            mWebSocket = new WebSocketClient(uri, new Draft_17()) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i(TAG, "Opened");
                }

                @Override
                public void onMessage(String message) {
                    Log.i(TAG, "Message " + message);
                    readGson(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i(TAG, "Closed");
                    numWifiSpectators = 0;
                    // Only a close started by the server is reported. The close() in endWebSocket
                    // passes remote false.
                    if (remote)
                        sendToClient(SERVER_CLOSED, 0, null);
                }

                @Override
                public void onError(Exception ex) {
                    Log.i(TAG, "Error " + ex.getMessage());
                    sendToClient(SERVER_ERROR, 0, null);
                }
            };
            // init(null, null, null) takes the platform's default key managers, trust managers and
            // random source.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null);
            mWebSocket.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sc));
            // Blocks the calling thread until the handshake ends, so it belongs off the main
            // thread. A failed handshake returns false.
            return mWebSocket.connectBlocking();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isClosed() {
        // The null test comes first because getConnection() needs a socket. A socket that is still
        // connecting also counts as closed here.
        return mWebSocket == null || !mWebSocket.getConnection().isOpen();
    }

    /**
     * Sends the text of paragraph numOrder; throws when the socket is not open.
     */
    public void sendDataToWebSocket(String text, double numOrder) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "paragraph");
        params.put("eventId", eventId);
        params.put("userId", "" + UserPreferences.Companion.getUserId(this));
        params.put("content", text);
        params.put("numorder", numOrder);
        mWebSocket.send(Utils.Companion.mapToJsonBase64(params));
    }

    /***
     * Decodifica los gson que recibimos del servidor: número de espectadores y preguntas
     */
    private void readGson(String message) {
        Map<String, Object> map;
        try {
            // Malformed JSON is logged and the message is ignored.
            map = Utils.Companion.jsonToMapObject(message);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (map == null || !map.containsKey("type"))
            return;
        switch (map.get("type").toString()) {
            case "spectators":
                // Gson reads every JSON number in a Map<String, Object> as a Double, hence the
                // cast. For example, a count of 3 arrives as 3.0 and becomes 3.
                numWifiSpectators = ((Double) map.get("count")).intValue();
                // The total adds the Bluetooth spectators: 3 from the server plus 2 connected
                // devices sends 5 to the client.
                sendToClient(NUM_SPECTATORS, getNumEspectators(), null);
                break;
            case "paragraph":
                // Only a question (a paragraph with its author) reaches the host.
                if (map.get("userName") != null)
                    sendToClient(MSG_QUESTION, 0, map);
                break;
        }
    }

    /** Termina el evento: los espectadores reciben el final y deja de estar activo */
    private void endWebSocket() {
        // The end is sent before close() so the server gets it while the socket is still open. A
        // socket that is already closed gets nothing.
        if (!isClosed()) {
            Map<String, Object> params = new HashMap<>();
            params.put("type", "end");
            params.put("eventId", eventId);
            params.put("userId", "" + UserPreferences.Companion.getUserId(this));
            mWebSocket.send(Utils.Companion.mapToJsonBase64(params));
            mWebSocket.close();
        }
    }

    ////BLUETOOTH////

    public boolean comprobarBluetooth() {
        // False until initBluetoothServer has set the adapter, and false while Bluetooth is off.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Takes the adapter and, if Bluetooth is on, starts the GATT server and the advertising; with
     * Bluetooth off they start with the first text sent.
     */
    public void initBluetoothServer() {
        mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager != null ? mBluetoothManager.getAdapter() : null;
        // BLE_NOT_SUPPORTED reaches the client only if it registered before this runs, because
        // sendToClient drops replies when no client is set.
        if (!Utils.Companion.isBluetoothCompatible(this) || mBluetoothAdapter == null)
            sendToClient(BLE_NOT_SUPPORTED, 0, null);
        else if (mBluetoothAdapter.isEnabled())
            startBluetoothServer();
    }

    private void startBluetoothServer() {
        // A null advertiser leaves mGattServer null, so sendTextByBLE calls this again, and
        // reports again, with each paragraph.
        mAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        if (mAdvertiser == null) {
            sendToClient(BLE_NOT_SUPPORTED, 0, null);
            return;
        }
        // Connection and notification events start arriving at gattServerCallback once the server
        // is open.
        mGattServer = mBluetoothManager.openGattServer(this, gattServerCallback);
        BluetoothGattService service = new BluetoothGattService(ABILITY_CONNECT_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Readable and notifying only: spectators cannot write the text, and a read returns the
        // last value set by sendNextPacket.
        mCharacteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_TEXT_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Read and write permission lets spectators turn notifications on through this descriptor.
        mCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(mCharacteristic);
        mGattServer.addService(service);

        // Spectators show the adapter's name as the session's title.
        adapterName = mBluetoothAdapter.getName();
        // setName changes the name the whole device shows until closeGattServer restores
        // adapterName.
        mBluetoothAdapter.setName(event.getName());
        // Advertising is connectable so spectators can open a GATT connection, and with timeout 0
        // it runs until stopBluetoothServer stops it.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(true)
                .setTimeout(0)
                .build();
        // The name and the service UUID share one legacy advertising packet of 31 bytes. A long
        // session name can make startAdvertising fail with ADVERTISE_FAILED_DATA_TOO_LARGE, which
        // advertiseCallback only logs.
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .addServiceUuid(new ParcelUuid(ABILITY_CONNECT_SERVICE))
                .build();
        mAdvertiser.startAdvertising(settings, data, advertiseCallback);
    }

    /**
     * Stops the advertising and tells the spectators that the session ended; the GATT server closes
     * once they have it (closeIfSent) or after END_WAIT.
     */
    private void stopBluetoothServer() {
        if (mGattServer != null) {
            if (mBluetoothAdapter.isEnabled())
                mAdvertiser.stopAdvertising(advertiseCallback);
            Map<String, Object> params = new HashMap<>();
            params.put("type", "end");
            // Setting ending, queuing the end message and the first check all happen under one
            // lock, so no onNotificationSent can see ending before the end packets are queued.
            synchronized (mDevices) {
                ending = true;
                notifySpectators(params);
                // With no spectator connected, every queue is empty and the server closes right
                // here.
                closeIfSent();
            }
            // Fallback for spectators that never confirm: after END_WAIT the server closes anyway.
            // closeGattServer does nothing if the server was already closed.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeGattServer();
                }
            }, END_WAIT);
        }
    }

    private void closeIfSent() {
        synchronized (mDevices) {
            // One non-empty queue keeps the server open. It closes only when every spectator has
            // had all its packets, EOM of the end message included, confirmed.
            for (LinkedList<String> packets : mDevices.values())
                if (!packets.isEmpty())
                    return;
            closeGattServer();
        }
    }

    private void closeGattServer() {
        synchronized (mDevices) {
            // The null test makes a second call harmless, because both closeIfSent and the
            // END_WAIT timer can reach this method.
            if (mGattServer != null) {
                mGattServer.close();
                mGattServer = null;
                mBluetoothAdapter.setName(adapterName);
            }
        }
    }

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            Log.e(TAG, "Advertising failed: " + errorCode);
            // Only a missing feature is reported to the client. Other failures only reach the log.
            if (errorCode == ADVERTISE_FAILED_FEATURE_UNSUPPORTED)
                sendToClient(BLE_NOT_SUPPORTED, 0, null);
        }
    };

    /**
     * Notifies every connected spectator with "INIT", the paragraph's JSON in pieces of at most 20
     * bytes and "EOM", as ServiceClient reassembles them.
     */
    public void sendTextByBLE(String text, double numOrder) {
        // When Bluetooth was turned on after initBluetoothServer, the server and advertising start
        // here, with the first paragraph.
        if (mGattServer == null)
            startBluetoothServer();
        // Still null means no advertiser was available, so this paragraph goes out by WebSocket
        // only.
        if (mGattServer == null)
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("type", "paragraph");
        params.put("content", text);
        params.put("numorder", numOrder);
        notifySpectators(params);
    }

    /** Queues the message, framed INIT … EOM, for every connected spectator. */
    private void notifySpectators(Map<String, Object> params) {
        String json = Utils.Companion.mapToJson(params);

        List<String> packets = new ArrayList<>();
        packets.add("INIT");
        StringBuilder piece = new StringBuilder();
        // Pieces end between characters, so each one reads back as text on its own.
        for (int i = 0; i < json.length(); i = json.offsetByCodePoints(i, 1)) {
            String c = json.substring(i, json.offsetByCodePoints(i, 1));
            // A piece closes when the next character would push it past 20 bytes. For example, 19
            // ASCII bytes plus a 2-byte é make 21, so é starts the next piece, and a 4-byte
            // character is never split.
            if ((piece + c).getBytes(Charset.forName("UTF-8")).length > PACKET_SIZE) {
                packets.add(piece.toString());
                piece.setLength(0);
            }
            piece.append(c);
        }
        // The remainder, 1 to 20 bytes for any non-empty JSON, ends the message before EOM.
        packets.add(piece.toString());
        packets.add("EOM");

        synchronized (mDevices) {
            for (Map.Entry<BluetoothDevice, LinkedList<String>> device : mDevices.entrySet()) {
                // Only an idle queue is started here. A busy one continues through
                // onNotificationSent, so one spectator's messages follow each other without
                // interleaving.
                boolean idle = device.getValue().isEmpty();
                device.getValue().addAll(packets);
                if (idle)
                    sendNextPacket(device.getKey());
            }
        }
    }

    /** A notification goes out only when the previous one was sent (onNotificationSent). */
    private void sendNextPacket(BluetoothDevice device) {
        synchronized (mDevices) {
            LinkedList<String> packets = mDevices.get(device);
            if (packets != null && !packets.isEmpty() && mGattServer != null) {
                // The head stays queued until onNotificationSent removes it. setValue(String)
                // stores the text's UTF-8 bytes.
                mCharacteristic.setValue(packets.peek());
                // A refused notification empties this spectator's queue, so it misses the rest of
                // what was pending, and nothing retries.
                if (!mGattServer.notifyCharacteristicChanged(device, mCharacteristic, false))
                    packets.clear();
            }
        }
    }

    private final BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            synchronized (mDevices) {
                // A repeated connect keeps the existing queue, and a disconnect drops that
                // device's pending packets.
                if (newState == BluetoothProfile.STATE_CONNECTED && !mDevices.containsKey(device))
                    mDevices.put(device, new LinkedList<String>());
                else if (newState == BluetoothProfile.STATE_DISCONNECTED)
                    mDevices.remove(device);
            }
            // Every state change, including ones that change nothing in the map, resends the
            // current total.
            sendToClient(NUM_SPECTATORS, getNumEspectators(), null);
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            synchronized (mDevices) {
                LinkedList<String> packets = mDevices.get(device);
                // The head is removed whatever the status, then the next packet goes out.
                if (packets != null && !packets.isEmpty())
                    packets.poll();
            }
            sendNextPacket(device);
            // While the session is ending, each confirmation checks whether all queues are now
            // empty.
            if (ending)
                closeIfSent();
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            // Returns the value from offset on. An offset past the end gives an empty array: a
            // 20-byte value read at offset 25 gives 0 bytes.
            byte[] value = characteristic.getValue() != null ? characteristic.getValue() : new byte[0];
            mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
                    Arrays.copyOfRange(value, Math.min(offset, value.length), value.length));
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // The descriptor's value is not stored, only echoed back. Notifications go to every
            // connected device whether or not it wrote this descriptor.
            if (responseNeeded)
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
    };

    /**
     * Establece comunicación con la actividad
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only these two messages are handled. Anything else falls to Handler's default, which
            // does nothing.
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // replyTo becomes the target of all later replies. A register message without
                    // replyTo leaves no client.
                    mClient = msg.replyTo;
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClient = null;
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public class MiBinder extends Binder {
        /**
         * Local binding only: the caller gets this instance and calls its methods directly on its
         * own thread.
         */
        public ServiceServer getService() {
            return ServiceServer.this;
        }
    }

}
