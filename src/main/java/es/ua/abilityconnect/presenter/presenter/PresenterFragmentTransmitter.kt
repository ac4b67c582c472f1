/*
 * Runs a transmitter screen. It binds to ServiceServer, registers a reply Messenger backed by
 * HTransmitter, and then sends typed paragraphs over a WebSocket, BLE or both, depending on which
 * links the view reports. It also reads the screen's lines aloud with TextToSpeech, one utterance
 * after another. Speech state (listWords, positionSpeech, isPlayingSpeaker) is shared by play, the
 * utterance listener and stopSpeaker, and its steps are posted onto one Handler. connect must run
 * before paragraphs can go out, and closeService unregisters, unbinds and shuts the speech engine.
 */
package es.ua.abilityconnect.presenter.presenter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.widget.Toast

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.handlers.HTransmitter
import es.ua.abilityconnect.model.services.ServiceServer
import es.ua.abilityconnect.model.utils.UserPreferences
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentTransmitter
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentTransmitter

import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The same WeakReference to the view is also handed to HTransmitter in init, so replies from the
 * service reach the same view.
 */
class PresenterFragmentTransmitter(val context: Context, weakReference: WeakReference<IFragmentTransmitter>) : IPresenterFragmentTransmitter {

    /**
     * Resolved once here and then held in a field, so the presenter keeps the view for its own
     * lifetime.
     */
    private val view: IFragmentTransmitter? = weakReference.get()
    /**
     * Records whether bindService succeeded, so closeService only unbinds a connection that was
     * made.
     */
    private var mIsBound: Boolean = false
    private var mServicio: ServiceServer? = null
    private var tts: TextToSpeech? = null
    private var isPlayingSpeaker: Boolean = false
    private val listWords = ArrayList<String>()
    /**
     * Index into listWords of the line being spoken; stopSpeaker resets it to 0.
     */
    private var positionSpeech: Int = 0
    /**
     * Bound to the looper of the thread that builds the presenter; the speaker runnable and every
     * utterance step run there.
     */
    private val handler = Handler()
    /**
     * Used only as a Runnable: play posts it to handler rather than starting it, so it runs on the
     * handler's thread.
     */
    private var speaker: Thread? = null
    /**
     * Carries replies from the service into HTransmitter; it is created in init, before any
     * binding.
     */
    private var mMensajeroReceptor: Messenger? = null
    /**
     * Sends to the service; it is null until onServiceConnected and again after
     * onServiceDisconnected.
     */
    private var mMensajeroEmisor: Messenger? = null


    /**
     * Runs after bindService completes. It takes the service from the local binder and registers
     * mMensajeroReceptor as a client. It then shows the spectator count and starts the links the
     * view has chosen.
     */
    private val mServiceConn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                // The cast only holds for ServiceServer's own MiBinder.
                mServicio = (service as ServiceServer.MiBinder).service
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
            try {
                mMensajeroEmisor = Messenger(mServicio!!.messengerBinder)
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }

            try {
                // 0: registro del cliente en el servicio
                val msg = Message.obtain(null, ServiceServer.MSG_REGISTER_CLIENT)
                // replyTo is how the service knows where to send messages back for this client.
                msg.replyTo = mMensajeroReceptor
                mMensajeroEmisor!!.send(msg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

            view!!.changeCounter(mServicio!!.numEspectators)
            if (view.isWifiCon()) {
                mServicio!!.connectToWebSocket("${view.getEventId()}")
            }
            if (view.isBleCon()) {
                // A null adapter means the BLE server was not yet set up, so a rebind does not
                // initialise it a second time; the event is assigned before initBluetoothServer is
                // called.
                if (mServicio!!.mBluetoothAdapter == null) {
                    mServicio!!.event = view.getEvent()
                    mServicio!!.initBluetoothServer()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mMensajeroEmisor = null
        }
    }

    init {
        mMensajeroReceptor = Messenger(HTransmitter(context, weakReference, WeakReference(this)))
    }

    override fun initTTS(init: Boolean) {
        if (init) {
            playSpeaker()
        } else {
            stopSpeaker()
        }
    }

    /**
     * The lines are copied afresh on each call, so speech follows the text currently on screen.
     * The first call creates the engine, and play then runs from its init callback; later calls
     * play at once.
     */
    override fun playSpeaker() {
        //Obtenemos el texto que hay en pantalla
        listWords.clear()
        for (line in view!!.getTextNotebook()) {
            listWords.add(line)
        }
        //Inicializamos el TTS
        if (tts == null) {
            tts = TextToSpeech(context, TextToSpeech.OnInitListener { initStatus ->
                if (initStatus == TextToSpeech.SUCCESS) {

                    // On API 28 and up, the engine's language is set to the locale of its default
                    // voice, when there is one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        tts!!.defaultVoice?.let { tts!!.language = it.locale }
                    } else {
                        tts!!.defaultLanguage
                    }


                    play()
                } else {
                    Log.e("TTS", "Initilization Failed!")
                    // If the engine fails to start, the view is told that speech is off.
                    view.initTTS(false)
                }
            })
        } else {
            play()
        }
    }

    /**
     * Without lines or an engine, this shows a toast and resets the view. Otherwise the posted
     * runnable sets the listener and speaks the current line with QUEUE_FLUSH, but only when
     * nothing is already playing.
     */
    override fun play() {
        //Reproducimos el documento
        if (!listWords.isEmpty() && tts != null) {
            val params = HashMap<String, String>()
            // Every line shares this id, and the listener does not look at it.
            params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "done"
            speaker = Thread(Runnable {
                tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    // Each finished line advances positionSpeech and queues the next with
                    // QUEUE_ADD, only while playback is active; after the last line the view is
                    // told on the handler's thread.
                    // It comes on another thread, so the step runs on the handler's thread, as
                    // stopSpeaker does, and a line that ends after a stop moves nothing.
                    override fun onDone(utteranceId: String) {
                        //cuando se acaba de decir la palabra de la posicion positionSpeech decimos la siguiente,
                        //o avisamos a la vista si ya no quedan mas.
                        handler.post {
                            // With lines [A, B, C], when A ends the position goes to 1 and B is
                            // queued, then C is queued. After C the position is 3, which is not
                            // below 3, so the view is switched off.
                            if (isPlayingSpeaker) positionSpeech++
                            if (positionSpeech >= listWords.size) {
                                handler.post {
                                    view!!.initTTS(false)
                                }
                                return@post
                            }
                            if (isPlayingSpeaker) tts!!.speak(listWords[positionSpeech], TextToSpeech.QUEUE_ADD, null, "done")
                        }
                    }

                    override fun onError(utteranceId: String?) {
                        // A failed line ends playback as the last one does.
                        handler.post { if (isPlayingSpeaker) view!!.initTTS(false) }
                    }

                    override fun onStart(utteranceId: String) {

                    }
                })

                if (!isPlayingSpeaker) {
                    isPlayingSpeaker = true
                    tts!!.speak(listWords[positionSpeech], TextToSpeech.QUEUE_FLUSH, null, "done")
                }
            })
            handler.post(speaker!!)
        } else {
            Toast.makeText(context, context.getString(R.string.no_text_to_speech), Toast.LENGTH_SHORT).show()
            view!!.initTTS(false)
        }
    }

    /**
     * Clearing the flag first makes any onDone step that is already posted move nothing. It then
     * resets the position, stops the engine and drops the speaker runnable if it has not run yet.
     */
    override fun stopSpeaker() {
        if (isPlayingSpeaker) {
            isPlayingSpeaker = false
            positionSpeech = 0
            if (tts != null) tts!!.stop()
            handler.removeCallbacks(speaker)
        }
    }

    /**
     * Formatting and then parsing with the same pattern cuts the current time to whole seconds;
     * for example, 10:15:30.750 becomes 10:15:30. If parsing fails, the unrounded time is kept.
     */
    override fun createEvent(): Event {
        val currentLocale = Locale("es", "ES")
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", currentLocale)
        val date = Date()
        var dateCurrent: Date
        try {
            dateCurrent = formatter.parse(formatter.format(date))
        } catch (ex: ParseException) {
            ex.printStackTrace()
            dateCurrent = date
        }

        val eventId = view!!.getEventId()
        val eventTitle = view.getEventTitle()
        return Event(eventId, eventTitle, dateCurrent, null, UserPreferences.getUserId(context), Utils.ANFITRION)
    }

    override fun connect() {
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later, not
        // inside this call.
        mIsBound = context.bindService(Intent(context, ServiceServer::class.java), mServiceConn, Context.BIND_AUTO_CREATE)
    }

    /**
     * This sets view.sendText as a side effect, which sendParagraph reads afterwards. It returns
     * true only when the device is online and the socket is open or reopens for the event id; when
     * offline it shows the no-connection dialog.
     */
    override fun isWebSocketEnable(): Boolean {
        view!!.sendText = false
        if (Utils.isOnLine(context)) {
            if (!mServicio!!.isClosed) {
                view.sendText = true
                return true
            } else {
                if (mServicio!!.connectToWebSocket("${view.getEventId()}")) {
                    view.sendText = true
                    return true
                }
            }
        } else {
            view.showNoConnectionDialog(context.getString(R.string.no_hay_conexion_a) + context.getString(R.string.a_wifi4g), context.getString(R.string.no_hay_conexion_wifi))
        }
        return false

    }

    override fun sendParagraph(paragraph: String, numOrder: Double) {
        // sendText starts as true so a BLE-only screen passes the check below. On Wi-Fi,
        // isWebSocketEnable or a failed send can clear it, and then the BLE branch shows the
        // dialog instead of sending.
        view!!.sendText = true
        if (mServicio != null) {
            if (view.isWifiCon()) {
                if (isWebSocketEnable()) {
                    try {
                        mServicio!!.sendDataToWebSocket(paragraph, numOrder)
                    } catch (e: Exception) {
                        view.sendText = false
                        e.printStackTrace()
                    }

                }
            }

            if (view.isBleCon()) {
                if (view.sendText) {
                    // If comprobarBluetooth is false, the paragraph is not sent, and the view is
                    // asked to enable BLE.
                    if (mServicio!!.comprobarBluetooth()) {
                        mServicio!!.sendTextByBLE(paragraph, numOrder)
                    } else {
                        view.sendText = false
                        view.enableBle()
                    }
                } else {
                    view.showNoConnectionDialog(context.getString(R.string.no_hay_conexion_a) + context.getString(R.string.a_wifi4g), context.getString(R.string.no_hay_conexion_wifi))
                }
            }
        }
    }

    /**
     * An owner flag of false marks a question from someone else, which the view lists. True marks
     * this user's own question, which becomes a new paragraph. A map without the flag is only
     * logged.
     */
    override fun addQuestion(map: Map<String, Any>) {
        Utils.printLog("QUESTION", "NumOrder: ${map["numorder"]}, Contenido: ${map["content"]}")
        if (map.containsKey("owner") && !(map["owner"] as Boolean)) {
            //Recibo una pregunta
            view!!.addQuestion(map)
        }
        if (map.containsKey("owner") && map["owner"] as Boolean) {
            //He enviado una pregunta
            view!!.createNewParagraph("${map["content"]}")
        }
    }

    override fun closeService() {
        //Desconectamos el cliente del servicio, para esto enviamos el mensaje de cancelar registro (1) desde el messenger
        //al servicio
        try {
            // The unregister message is sent while the binding is still held, before unbindService
            // below.
            val msg = Message.obtain(null, ServiceServer.MSG_UNREGISTER_CLIENT)
            // Before the service connects, or after it went away, there is no one to tell.
            mMensajeroEmisor?.send(msg)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        // Resetting the flag means a second call does not unbind again.
        if (mIsBound) {
            context.unbindService(mServiceConn)
            mIsBound = false
        }

        // The speech engine's service connection goes with the screen as well.
        stopSpeaker()
        tts?.shutdown()
    }

}
