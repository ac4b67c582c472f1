/*
 * Runs a bound service that receives the live text of an event, either over a TLS WebSocket or as
 * notifications on a Bluetooth LE GATT characteristic, and forwards each decoded JSON message to
 * one registered client Messenger. A client binds through MiBinder, calls the service directly,
 * and registers its reply Messenger by sending MSG_REGISTER_CLIENT to the Messenger from
 * getMessengerBinder. On the WebSocket path, onOpen asks for all paragraphs and starts a periodic
 * ping, and every incoming string goes to readGson. On the Bluetooth path, connectedDevice must be
 * set before connectToDevice; gattCallback finds the text characteristic, and readPaquet joins the
 * notified chunks before handing them to readGson. The wificon and blecon flags record which
 * transport was started, so onDestroy tears down only those.
 */
package es.ua.abilityconnect.model.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.utils.Utils;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

import static es.ua.abilityconnect.model.utils.DeviceProfile.CHARACTERISTIC_TEXT_UUID;

public class ServiceClient extends Service {
    public static final String TAG = "ServiceClient";
    //BLUETOOTH
    public BluetoothGatt mGatt;
    public BluetoothDevice connectedDevice;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean disconnected = false;
    /**
     * Set to true once a GATT connection is started or resumed; onDestroy reads it to decide
     * whether Bluetooth needs tearing down.
     */
    private boolean blecon = false;
    private int packetSize = -1;
    private int packetIteration = 0;
    /**
     * Holds the text notified so far between an INIT marker and an EOM marker; it is reset at both
     * markers.
     */
    private String packet = "";
    /**
     * Upper bound on automatic GATT reconnects after status 133 or 19; NUM_INTENTOS counts them
     * and goes back to 0 on each successful connection.
     */
    private final int NUM_MAX_INTENTOS = 15;
    private int NUM_INTENTOS = 0;
    private WebSocketClient mWebSocket;
    /**
     * Kept from connectToWebSocket so that requestParagraphs and sendQuestion can include the
     * event and user in every request.
     */
    private String eventId;
    private String userId;
    /**
     * True only between onOpen and onClose or onError; it gates the ping timer, the end-of-event
     * close and onDestroy.
     */
    private boolean wificon = false;

    private final IBinder mBinder = new MiBinder();

    /**
     * Reply Messenger of the registered client; while it is null, every result and status message
     * is dropped without error.
     */
    Messenger mClient;
    private Event event = null;
    /**
     * Sent as the numorder field of each paragraph request; nothing in this class changes it from
     * 1.
     */
    private double numOrder = 1;

    /**
     * Comandos para el servicio
     */
    static final public int MSG_REGISTER_CLIENT = 0;
    /**
     * Codes 0, 1 and 7 arrive through IncomingHandler, while SET_PARAGRAPH, SALIR and REFUSED_CONN
     * travel from the service to the registered client.
     */
    static final public int MSG_UNREGISTER_CLIENT = 1;
    static public final int SET_FIRST_TEXT = 2;
    static public final int SET_TEXT = 3;
    static public final int SET_PARAGRAPH = 4;
    static public final int SALIR = 5;
    static public final int REFUSED_CONN = 6;
    static final public int MSG_QUESTION = 7;
    /**
     * The handler takes the looper of the thread that constructs the service, so incoming commands
     * run on that thread.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding yields direct access to the service object; the Messenger binder for the command
        // protocol must be fetched separately through getMessengerBinder.
        return mBinder;
    }

    public ServiceClient() {
    }

    public IBinder getMessengerBinder() {
        return mMessenger.getBinder();
    }

    @RequiresApi(api = 18)
    public void onDestroy() {
        super.onDestroy();
        if (blecon) {
            disconnectBluetooth();
        }
        if (wificon){
            endWebSocket();
        }
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    ////WEBSOCKET////
    public void connectToWebSocket(String eventid, String userid) {
        // The ids are stored even when already connected, so later requests carry the most
        // recently given ids.
        eventId = eventid;
        userId = userid;
        // wificon becomes true only in onOpen, so a second call made before the first socket opens
        // builds another client.
        if (!wificon) {
            Map<String, String> params = new HashMap<>();
            params.put("eventId", eventid);
            params.put("userId", userid);
            params.put("device","android");


            // The connection parameters travel inside the URI as Base64-encoded JSON, the same
            // encoding used for every message this class sends.
            String enc_params = Utils.Companion.mapToJsonBase64(params);

            URI uri = null;
            try {
                uri = new URI(Utils.Companion.getROOT_WSSERVER_PATH() + Utils.Companion.getPARAMETERS() + enc_params);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // The Java-WebSocket client calls these methods on its own thread, not on the thread
            // that called connectToWebSocket.
            mWebSocket = new WebSocketClient(uri, new Draft_17()) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    wificon = true;
                    // The full text is requested before the ping timer starts, so the client gets
                    // the existing paragraphs as soon as the socket opens.
                    requestParagraphs();//pedimos el texto entero
                    Log.i(TAG, "Opened");
                    timerPing();//activamos el ping
                }

                @Override
                public void onMessage(final String message) {
                    Log.i(TAG, "Message " + message);
                    readGson(message);

                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i(TAG, "Closed");
                    wificon = false;
                }

                @Override
                public void onError(Exception ex) {
                    wificon = false;
                    Log.i(TAG, "Error " + ex.getMessage());
                }
            };

            SSLContext sc = null;
            try {
                sc = SSLContext.getInstance("TLS");
                // Passing null key managers, trust managers and random source makes the TLS
                // context use the platform defaults.
                sc.init(null, null, null);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            mWebSocket.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sc));
            // connect() returns right away; the socket only counts as usable once onOpen has set
            // wificon.
            mWebSocket.connect();
        }
    }


    /***
     * Decodifica los gson que recibimos sobre el texto
     * @param message
     */
    private void readGson(String message) {
        Map<String, Object> map = null;
        try {
            // On malformed JSON, map stays null and the message is ignored.
            map = Utils.Companion.jsonToMapObject(message);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (map != null) {
            if (map.containsKey("type")) {
                String type = map.get("type").toString();

                switch (type) {
                    // Both live types reach the client as a one-element list, with the content
                    // shown as "userName: content" unless owner is true. For example, userName "U"
                    // and content "Hola" give "U: Hola", but only "Hola" when owner is true.
                    case "paragraph":
                    case "rparagraph":
                        List<Map<String, Object>> lista = new ArrayList<>();
                        // Without a non-null userName the map is forwarded unchanged, keeping its
                        // original type.
                        if (map.containsKey("userName") && map.get("userName")!= null) {
                            if (type.equals("rparagraph")) {//Cambiamos el tipo a "paragraph"
                                map.remove("rparagraph");
                                // Overwriting the type key is what makes an rparagraph reach the
                                // client as a paragraph.
                                map.put("type", "paragraph");
                            }
                            String content = map.get("content").toString();
                            map.remove("content");

                            String userName = map.get("userName").toString() + ": ";
                            String msg = userName + content;
                            if (map.containsKey("owner")) {
                                // The owner value is cast directly, so it must be a JSON boolean
                                // here.
                                if ((boolean) map.get("owner")) {
                                    msg = content;//solo el texto
                                }
                            }
                            map.put("content", msg);
                        }
                        // Wrapping the single paragraph in a list lets the client handle it with
                        // the same code as the allParagraphs payload.
                        lista.add(map);
                        if (mClient != null) {
                            try {
                                mClient.send(Message.obtain(null, SET_PARAGRAPH, lista));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "allParagraphs":
                        // The content is expected to be a JSON array of paragraph objects, which
                        // the JSON parser returns as a list of maps.
                        List<Map<String, Object>> lparagraphs = (ArrayList) map.get("content");
                        if (mClient != null) {
                            try {
                                mClient.send(Message.obtain(null, SET_PARAGRAPH, lparagraphs));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "end":
                        if (mClient != null) {
                            try {
                                // SALIR tells the client to leave; it is sent before the socket is
                                // closed.
                                mClient.send(Message.obtain(null, SALIR, 0, 0));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Over Bluetooth there is no socket to close.
                        if (wificon)
                            endWebSocket();
                        break;
                }
            }
        }
    }

    /**
     * activamos el ping (cada 2 min)
     */
    public void timerPing() {

        // Each call creates its own Timer; a task cancels its Timer on the first tick after
        // wificon turns false.
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "ping");
                final String json_ping = Utils.Companion.mapToJsonBase64(params);
                if (wificon) {
                    Log.i(TAG, "SENDING PING");
                    mWebSocket.send(json_ping);
                } else
                    timer.cancel();
            }
        };
        // The first ping is sent after 1000 ms and later ones after each further 120000 ms.
        timer.schedule(doAsynchronousTask, 1000, 120000);
    }

    /** Pedimos todos los párrafos*/
    public void requestParagraphs() {
        Map<String, Object> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("userId", userId);
        params.put("type", "requestparagraphs");
        params.put("numorder", numOrder);

        String json = Utils.Companion.mapToJsonBase64(params);

        try {
            // If called before connectToWebSocket, mWebSocket is null; the exception that follows
            // is caught and logged, and no request is sent.
            if (mWebSocket.getConnection().isOpen()) {
                mWebSocket.send(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Envia nuestra pregunta al orador*/
    public void sendQuestion(String msg) {
        // Reached from IncomingHandler on MSG_QUESTION; when the socket is not open, the question
        // is silently dropped.
        Map<String, Object> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("userId", userId);
        params.put("type", "requestquestion");
        params.put("content", msg);

        String json = Utils.Companion.mapToJsonBase64(params);

        try {
            if (mWebSocket.getConnection().isOpen()) {
                mWebSocket.send(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endWebSocket() {
        // Closing is asynchronous; wificon goes back to false only when onClose runs.
        mWebSocket.close();
    }

    ////BLUETOOTH////

    //Nos conectamos al dispositivo de forma bluetooth, iniciamos la conexion
    @RequiresApi(api = 18)
    public void connectToDevice() {
        // connectedDevice must already be set by the caller. An existing GATT is resumed through
        // isConnected, and a new one is opened only when mGatt is null, with autoConnect false so
        // that it makes a direct connection attempt.
        if (!isConnected()) {
            mGatt = connectedDevice.connectGatt(this, false, gattCallback);
            Log.i("SERVICECLIENT", "connectedDevice.connectGatt");
            blecon = true;
        }
        // The cache refresh runs on both the new and the resumed connection paths, and its result
        // is ignored here.
        refreshDeviceCache();//refrescamos las caches de bluetooth
    }

    //refrescamos la cache del bluetooth mediante reflexion
    private boolean refreshDeviceCache() {
        try {
            BluetoothGatt gatt = mGatt;
            // getMethod throws instead of returning null when the hidden method is absent, so that
            // case ends in the catch and returns false, as does a null mGatt.
            Method refresh = gatt.getClass().getMethod("refresh");//se obtiene un metodo refresh
            if (refresh != null) { //Si existe, invocamos el metodo y obtenemos su resultado
                return ((Boolean) refresh.invoke(gatt)).booleanValue();
            }
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    //Si existe se conecta, sino devuelve falso
    @RequiresApi(api = 18)
    private boolean isConnected() {
        // Besides reporting, this resumes the existing GATT by calling connect() and sets blecon,
        // so callers get a side effect and not just a check.
        if (mGatt != null) {
            mGatt.connect();
            Log.i("SERVICECLIENT", "Connect to mGatt");
            blecon = true;
            return true;
        } else {
            return false;
        }

    }

    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        @RequiresApi(api = 18)
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {

            Log.i("SERVICECLIENT", "onConnectionStateChange");
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED: //2
                    Log.i("SERVICECLIENT", "STATE_CONNECTED");
                    // The discovered services come back asynchronously in onServicesDiscovered.
                    gatt.discoverServices(); //descubre los servicios del servidor gatt
                    NUM_INTENTOS = 0;
                    break;
                case BluetoothProfile.STATE_DISCONNECTED: //0
                    Log.i("SERVICECLIENT", "STATE_DISCONNECTED");
                    //Si se pueden realizar más intentos..
                    Log.i("SERVICECLIENT", "Error status: " + status);
                    // Retries happen only for status 133 or 19 while fewer than 15 have been made.
                    // After the fifteenth retry fails, NUM_INTENTOS is 15 and the client gets
                    // SALIR. Any other status, such as 8 after 3 retries, sends REFUSED_CONN.
                    if (NUM_INTENTOS < NUM_MAX_INTENTOS && (status == 133 || status == 19)) { //Si status es 133 o 19, volvemos a realizar otro intento de conexion
                        NUM_INTENTOS++;
                        // The old GATT is closed, so its client slot is freed, and cleared before
                        // connectToDevice, otherwise isConnected would call connect() on the old GATT
                        // instead of opening a new one with connectGatt.
                        if (mGatt != null) mGatt.close();
                        mGatt = null;
                        connectToDevice();
                    } else {
                        if (mClient != null && NUM_INTENTOS >= NUM_MAX_INTENTOS) {//Notificamos al cliente en caso de que ya no se realizen mas intentos de conexion
                            try {
                                mClient.send(Message.obtain(null, SALIR, 0, 0));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else if (mClient != null) {//Notificamos al cliente que la conexion ha sido rechazada
                            try {
                                mClient.send(Message.obtain(null, REFUSED_CONN, 0, 0));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                default:
                    Log.e(TAG, "STATE_OTHER");
            }
        }

        @Override
        @RequiresApi(api = 18)
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("SERVICECLIENT", "onServiceDiscovered Success");
                for(BluetoothGattService service : gatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        Log.i(TAG, "Found Characteristic: " + characteristic.getUuid().toString());
                        Log.i(TAG, "My Characteristic: " + CHARACTERISTIC_TEXT_UUID.toString());

                        // Matching compares UUID strings; the characteristic object is then looked
                        // up again by UUID from the same service.
                        if (characteristic.getUuid().toString().equals(CHARACTERISTIC_TEXT_UUID.toString())) {
                            BluetoothGattCharacteristic textCharacteristic = service.getCharacteristic(CHARACTERISTIC_TEXT_UUID);


                            //MTU
                            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP)
                                gatt.requestMtu(512);

                            //Leer el texto
                            try {
                                // Android's GATT client runs one request at a time, so this 500 ms
                                // pause on the callback thread stands between the MTU request and
                                // the read.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            gatt.readCharacteristic(textCharacteristic);

                            //Notificaciones
                            gatt.setCharacteristicNotification(textCharacteristic, true);
                        }
                    }
                    Log.i(TAG, "onServicesDiscovered UUID: " + service.getUuid().toString());
                }
            } else {
                Log.i("SERVICECLIENT", "onServiceDiscovered not Success");
                Log.i(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        @RequiresApi(api = 18)
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The value read here is only logged; the text itself reaches readPaquet only through
            // notifications.
            Log.i("onCharacteristicRead", characteristic.getUuid().toString());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Below Lollipop, notifications are received but ignored entirely.
            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                super.onCharacteristicChanged(gatt, characteristic);

                Log.i(TAG, "Notificaci\u00f3n recibida. Texto cambiado");
                // The characteristic value is decoded as a string from offset 0.
                String value = characteristic.getStringValue(0);
                Log.i(TAG, "Texto: " + value);
                readPaquet(value);
            }
        }
    };

    /***
     * leemos los paquetes que recibimos por bluetooth del servidor
     * @param s
     */
    private void readPaquet(String s) {
        // The server frames each JSON message as INIT, any number of text chunks, then EOM. For
        // example, INIT, {"type":"e, nd"}, EOM produces readGson("{\"type\":\"end\"}"). Chunks
        // that arrive without a preceding INIT are still appended.
        if (s.equals("INIT")) { //init
            packet = "";
            Log.i("READPAQUET: ","Inicio de paquete");
        }
        else if (s.equals("EOM")) { //eom
            readGson(packet);
            Log.i("Paquete entero: ", packet);
            packet = "";
        } else {
            packet = packet + s;
            Log.i("READPAQUET: ", s);
        }
    }

    /**Desconectamos el bluetooth*/
    @RequiresApi(api = VERSION_CODES.JELLY_BEAN_MR2)
    protected void disconnectBluetooth() {
        if (mGatt != null) {
            // disconnect and close run on a background thread, with a 1000 ms pause between them,
            // so the caller is not blocked.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mGatt.disconnect();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.i(TAG,"Error al conectar");
                    }
                    mGatt.close();
                    mGatt = null;
                    gattCallback = null;
                }
            }).start();
        }
        // This line is logged even when there was no GATT to disconnect.
        Log.i(TAG, "Voy a desconectar");
    }

    /**
     * Establece comunicación con la actividad
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // Only one client is kept, so a later registration replaces the earlier one.
                    mClient = msg.replyTo;
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClient = null;
                    break;
                case MSG_QUESTION:
                    // The question text is taken from msg.obj, which must be non-null.
                    sendQuestion(msg.obj.toString());
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public class MiBinder extends Binder {
        /**
         * Only meaningful for clients in the same process, which receive the service instance
         * itself.
         */
        public ServiceClient getService() {
            return ServiceClient.this;
        }
    }

}
