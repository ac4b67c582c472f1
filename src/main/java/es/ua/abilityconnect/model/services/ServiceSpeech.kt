/*
 * Runs continuous speech recognition inside a service. onCreate builds an Android
 * SpeechRecognizer, and a message handler starts, cancels, restarts or destroys it. A client
 * registers a reply Messenger, and the service sends it partial text, final text, paragraph breaks
 * and error notices through that Messenger. After a final result, and after most errors,
 * launchRoutine waits TIME_WAIT ms and then posts a start message, so listening resumes in a loop.
 * When the intelligent-speech preference is on, counters shared by onResults and setParagraph
 * decide when to ask the client for a new paragraph; a Bluetooth headset helper runs from creation
 * to destruction.
 */
package es.ua.abilityconnect.model.services

import android.app.IntentService
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.preference.PreferenceManager
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

import es.ua.abilityconnect.model.utils.BluetoothHeadSetUtils
import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.model.utils.Utils

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.StringTokenizer

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Servicio encargado de realizar operaciones de reconcimiento del habla.
 *
 * @property mMessenger Canal de comunicación con el ServiceSpeech.
 * @property mClient Canal de comunicación con el SpeechRecognizerPresenter. (NO TOCAR).
 */
class ServiceSpeech : IntentService("INTENTSPEECHSERVICE") {
    private val DEBUG_TAG: String = "SERVICEDEBUG"
    protected lateinit var mSpeechRecognizerIntent: Intent
    protected var mSpeechRecognizer: SpeechRecognizer? = null
    protected lateinit var mAudioManager: AudioManager
    /**
     * Set to true only after startListening succeeds and cleared on cancel; only the cancel branch
     * reads it, so a cancel that arrives while idle does nothing.
     */
    protected var mIsListening: Boolean = false
    /**
     * Set in onCreate when no recognition service exists; the register branch replays it, so a
     * client that registers later still gets the error.
     */
    private var errorRecognizerAvailable: Boolean = false
    var mDestroyed: Boolean = false
    /**
     * Accumulates each non-empty best match followed by a space, and is cleared whenever a new
     * paragraph starts.
     */
    protected var result: String = ""

    var thread: Thread? = null
    /**
     * Paragraph state driven by silence: 0 after a normal result, raised by timeout/no-match
     * errors, and set to 2 after a result-driven paragraph so that errors cannot add another break
     * until the next result.
     */
    private var contador = 0
    /**
     * Counts non-empty final results since the last paragraph; the fourth one triggers a paragraph
     * break.
     */
    private var numComas = 0
    /**
     * Only feeds the log line in launchRoutine.
     */
    private var numThread = 0
    /**
     * Created during field initialisation and attached to the recognizer in onCreate.
     */
    private var recognitionListener: RecognitionListener = SpeechRecognitionListener()
    lateinit var mBluetoothHelper: BluetoothHelper

    /**
     * Returned by onBind so that clients in the same process can reach the service object.
     */
    private val mBinder = MiBinder()
    /**
     * Reply channel to the presenter; while it is null, every outgoing message is silently
     * dropped.
     */
    private var mClient: Messenger? = null

    private val TAG = "SERVICESPEECH"

    /**
     * Every command, including the ones the service posts to itself, passes through this
     * Messenger, so recognizer calls run on the Looper of the thread that built the service. For a
     * service that is the main thread, which SpeechRecognizer requires.
     */
    var mMessenger: Messenger = Messenger(IncomingHandler(this))
    //Variable de debug para controlar tiempo CPU
    var startTime: Long = 0
    //Espera (ms) antes de volver a empezar a escuchar
    var TIME_WAIT: Long = 200

    /**
     * Holds the service through a WeakReference, so queued messages do not keep the service
     * reachable.
     */
    class IncomingHandler(target: ServiceSpeech) : Handler() {
        private val TAG = "SERVICESPEECH"
        private val mtarget: WeakReference<ServiceSpeech> = WeakReference(target)
        override fun handleMessage(msg: Message) {
            val speechService = mtarget.get()

            when (msg.what) {
                //From SpeechRecognizerService
                Constants.MSG_REGISTER_CLIENT
                -> {
                    // Stores the client's reply Messenger; all later results go to it.
                    speechService!!.mClient = msg.replyTo
                    // Repeats the unavailability error for this client, because onCreate may have
                    // found it before any client existed.
                    if (speechService.errorRecognizerAvailable) {
                        speechService.sendMessageToSpeechRecognizerPresenter(
                            Constants.MSG_ERROR_RECOGNIZER_AVAILABLE,
                            null
                        )
                    }
                }
                Constants.MSG_UNREGISTER_CLIENT
                -> {
                    speechService!!.mClient = null
                }
                Constants.MSG_RECOGNIZER_START_LISTENING
                -> {
                    // Starting is silently skipped when the recognizer was never created, was
                    // destroyed, or recognition is no longer available.
                    if (speechService!!.mSpeechRecognizer != null && SpeechRecognizer.isRecognitionAvailable(
                            speechService.applicationContext
                        )
                    ) {
                        try {
                            if (speechService.mSpeechRecognizer != null) {
                                Utils.printLog(TAG, "### START ###")
                                speechService.mSpeechRecognizer!!.startListening(speechService.mSpeechRecognizerIntent)
                                speechService.mIsListening = true
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
                Constants.MSG_RECOGNIZER_RESTART_LISTENING
                //RESTART
                -> {
                    // Does not start at once; it goes through the delayed coroutine, which later
                    // posts a start message back to this handler.
                    speechService!!.launchRoutine()
                }
                Constants.MSG_RECOGNIZER_CANCEL
                -> {
                    Utils.printLog(TAG, "--- CANCEL ---")
                    // Cancels only when a listening session is known to be active.
                    if (speechService!!.mIsListening) {
                        if (speechService.mSpeechRecognizer != null) speechService.mSpeechRecognizer!!.cancel()
                        speechService.mIsListening = false
                    }
                }
                Constants.MSG_RECOGNIZER_DESTROY
                //DESTROY
                -> {
                    Utils.printLog(TAG, "??? DESTROY ???")
                    try {
                        // Nulling the recognizer makes later start messages fail the check in the
                        // start branch, so the restart loop ends here.
                        speechService!!.mDestroyed = true
                        if (speechService.mSpeechRecognizer != null) speechService.mSpeechRecognizer!!.destroy()
                        speechService.mSpeechRecognizer = null
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Launches on GlobalScope, so the coroutine is not tied to the service lifecycle. With
     * TIME_WAIT at 200, the start message is posted about 200 ms later, and the start itself runs
     * on the handler thread, not on the coroutine's thread.
     */
    fun launchRoutine() {
        GlobalScope.launch {
            if (isActive) {
                Utils.printLog(TAG, "Hilo $numThread")
                numThread++
                delay(TIME_WAIT)
                sendMessageToServiceSpeech(Constants.MSG_RECOGNIZER_START_LISTENING)
            }
        }
    }

    /**
     * Encapsulamiento de mMessenger.send.
     */
    fun sendMessageToServiceSpeech(id: Int) {
        // The message has no target or payload; the receiving handler uses only its what code.
        val msg = Message.obtain(null, id)

        try {
            mMessenger.send(msg)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    /**
     * Envía un mensaje al SpeechRecognizerPresenter si está registrado.
     */
    fun sendMessageToSpeechRecognizerPresenter(id: Int, data: Any?) {
        // With no registered client the message is dropped without error.
        if (mClient != null) {
            try {
                mClient!!.send(Message.obtain(null, id, data))
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Exposes the command Messenger's binder for clients that talk to the service by messages.
     */
    fun getMessengerBinder(): IBinder {
        return mMessenger.binder
    }

    /**
     * Returns the local MiBinder, not the Messenger binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    /**
     * Creación del servicio, y configurado del SpeechRecognizer y el intent de reconocimiento.
     */
    override fun onCreate() {
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Sets the music stream volume to zero; flag 0 means no volume UI is shown.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        // The headset helper starts before the recognizer exists and whether or not recognition is
        // available.
        connectBluetoothHeadSet()
        // When recognition is unavailable, mSpeechRecognizer stays null and
        // mSpeechRecognizerIntent is never initialised. The start branch checks the recognizer
        // first, so the lateinit intent is never read.
        if (SpeechRecognizer.isRecognitionAvailable(applicationContext)) {
            Utils.printLog(DEBUG_TAG, "CREATE SPEECH RECOGNIZER")
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
            mSpeechRecognizer!!.setRecognitionListener(recognitionListener)
            try {
                mSpeechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                val sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(applicationContext)
                // The language comes from the preference and falls back to "en-EN" when it is
                // unset.
                mSpeechRecognizerIntent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE,
                    sharedPreferences.getString("settings_language_speechrecognizer", "en-EN")
                )
                mSpeechRecognizerIntent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                // Partial results are needed, or onPartialResults would never feed MSG_SET_TEXT.
                mSpeechRecognizerIntent.putExtra(
                    RecognizerIntent.EXTRA_PARTIAL_RESULTS,
                    true
                )//Encarga texto por palabras

            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } else {
            errorRecognizerAvailable = true
        }
        super.onCreate()
    }

    fun connectBluetoothHeadSet() {
        mBluetoothHelper = BluetoothHelper(applicationContext)
        mBluetoothHelper.start()
    }

    fun disconnectBluetoothHeadSet() {
        mBluetoothHelper.stop()
    }

    /**
     * Destrucción del servicio.
     */
    override fun onDestroy() {
        // Releases the recognizer even if a destroy message already did; a null field makes this a
        // no-op.
        mSpeechRecognizer?.destroy()
        mSpeechRecognizer = null
        Utils.printLog(TAG, "onDestroy")
        disconnectBluetoothHeadSet()
        super.onDestroy()
    }


    /**
     * Listener de los eventos del SpeechRecognizer.
     */
    protected inner class SpeechRecognitionListener : RecognitionListener {
        /**
         * Track the longest partial hypothesis of the current utterance; both are reset after each
         * final result and each error.
         */
        private var partialText = ""
        private var partialTextCount = 0
        override fun onReadyForSpeech(params: Bundle) {
            Utils.printLog(TAG, "onReadyForSpeech")
        }

        override fun onBeginningOfSpeech() {
            Utils.printLog(TAG, "onBeginingOfSpeech")
        }

        override fun onRmsChanged(rmsdB: Float) {
        }

        override fun onBufferReceived(buffer: ByteArray) {
            Utils.printLog(TAG, "onBufferReceived")
        }

        override fun onPartialResults(partialResults: Bundle) {
            val listPartiaResults: ArrayList<String>?

            listPartiaResults =
                partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            listPartiaResults!!
                .filter { it.isNotEmpty() }
                .forEach {
                    val tokenizerPartialText = StringTokenizer(it)
                    val count = tokenizerPartialText.countTokens()
                    // Sends a partial only when it has more whitespace-separated tokens than any
                    // earlier one. For example, "hello" (1) is sent, then "hello world" (2) is
                    // sent, but a revised "hello" (1) is not.
                    if (partialTextCount < count) {
                        partialText = it
                        partialTextCount = count
                        sendMessageToSpeechRecognizerPresenter(Constants.MSG_SET_TEXT, it)
                    }
                }
        }

        override fun onEvent(eventType: Int, params: Bundle) {}

        override fun onEndOfSpeech() {
            Utils.printLog(TAG, "onEndOfSpeech")
        }

        override fun onResults(results: Bundle) {
            // Records the time the result arrived, in nanoseconds.
            startTime = System.nanoTime()
            Utils.printLog(TAG, "onResults")
            val matches: ArrayList<String>?
            matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            // Only the top hypothesis is used; an empty one skips appending and paragraph
            // counting, but listening still restarts below.
            if (matches!![0].isNotEmpty()) {
                result += "${matches[0]} "
                Utils.printLog("RESULT", result)
                if (mClient != null) {
                    try {
                        // Sends only the new match, not the accumulated result.
                        mClient!!.send(
                            Message.obtain(
                                null,
                                Constants.MSG_RECOGNIZED_TEXT,
                                matches[0]
                            )
                        )
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }

                }
                val sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(applicationContext)
                val enableSpeechIntelligent = sharedPreferences.getBoolean(
                    Constants.key_settings_speech_intelligent,
                    Constants.default_settings_speech_intelligent
                )
                // Trace: results 1 to 3 set contador to 0. Result 4 resets numComas and result,
                // requests a paragraph and sets contador to 2, which blocks paragraphs from
                // silence until the next result.
                if (enableSpeechIntelligent) {
                    numComas++
                    if (numComas == 4) {
                        numComas = 0
                        contador = 2
                        result = ""
                        sendMessageToSpeechRecognizerPresenter(
                            Constants.MSG_RECOGNIZER_CREATE_PARAGRAPH, null
                        )
                    } else {
                        contador = 0
                    }
                }
            }

            // Every final result restarts listening, whether or not the match was empty.
            launchRoutine()
            partialText = ""
            partialTextCount = 0
        }

        override fun onError(error: Int) {
            // The utterance is over, so the next one's partials are counted afresh.
            partialText = ""
            partialTextCount = 0
            // Handles paragraph logic and any restart.
            getErrorText(error)
        }

        /**
         * Traduce el código de error a texto y vuelve a lanzar la escucha si procede.
         *
         * @return errorMessage
         */
        fun getErrorText(errorCode: Int): String {
            // Permission and server errors stop the loop: they notify the client instead of
            // relaunching.
            var restartListening = true
            var errorMessage = when (errorCode) {
                SpeechRecognizer.ERROR_AUDIO ->
                    "Audio recording error"

                SpeechRecognizer.ERROR_CLIENT ->
                    "Client side error"

                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> {
                    restartListening = false
                    sendMessageToSpeechRecognizerPresenter(
                        Constants.MSG_RECOGNIZER_INSSUFICIENT_PERMISSIONS,
                        null
                    )
                    "Insufficient permissions"
                }

                SpeechRecognizer.ERROR_NETWORK ->
                    "Network error"

                SpeechRecognizer.ERROR_NETWORK_TIMEOUT ->
                    "Network timeout"

                SpeechRecognizer.ERROR_NO_MATCH ->
                    "No match"

                SpeechRecognizer.ERROR_RECOGNIZER_BUSY ->
                    "RecognitionService busy"

                SpeechRecognizer.ERROR_SERVER -> {
                    restartListening = false
                    sendMessageToSpeechRecognizerPresenter(
                        Constants.MSG_RECOGNIZER_ERROR_FROM_SERVER,
                        null
                    )
                    "error from server"
                }

                SpeechRecognizer.ERROR_SPEECH_TIMEOUT ->
                    "No speech input"

                else -> "Didn't understand, please try again."
            }
            // Runs for every error code, but only a speech timeout or no-match changes paragraph
            // state.
            setParagraph(errorCode)
            if (restartListening) launchRoutine()
            return errorMessage
        }


    }

    /**
     * Intents carry no work; recognition is driven only by handler messages.
     */
    override fun onHandleIntent(intent: Intent?) {
    }

    /**
     * Método que genera mediante una bandera un nuevo parrafo.
     */
    private fun setParagraph(errorCode: Int) {
        // The preference is read on each call, so changing the setting takes effect on the next
        // error.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val enableSpeechIntelligent = sharedPreferences.getBoolean(
            Constants.key_settings_speech_intelligent,
            Constants.default_settings_speech_intelligent
        )
        if (enableSpeechIntelligent) {
            // Trace after a normal result, with contador at 0: the first silence error raises it
            // to 1; the second requests a paragraph and raises it to 2. Later errors do nothing
            // until a result resets contador.
            if (contador < 2) {
                if (errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || errorCode == SpeechRecognizer.ERROR_NO_MATCH) {
                    if (contador == 1) {
                        Utils.printLog(TAG, "********* NUEVO PARRAFO *********")
                        result = ""
                        sendMessageToSpeechRecognizerPresenter(
                            Constants.MSG_RECOGNIZER_CREATE_PARAGRAPH,
                            null
                        )
                    }
                    contador++
                    Utils.printLog(TAG, contador.toString())
                }
            }
        }
    }


    /**
     * Lets same-process clients get the running ServiceSpeech instance directly.
     */
    inner class MiBinder : Binder() {
        val service: ServiceSpeech
            get() = this@ServiceSpeech
    }


    /**
     * Each headset and SCO audio callback only writes a log line.
     */
    inner class BluetoothHelper(context: Context) : BluetoothHeadSetUtils(context) {

        override fun onScoAudioDisconnected() {
            Utils.printLog(TAG, "onScoAudioDisconnected")
        }

        override fun onScoAudioConnected() {
            Utils.printLog(TAG, "onScoAudioConnected")
        }

        override fun onHeadsetDisconnected() {
            Utils.printLog(TAG, "onHeadsetDisconnected")
        }

        override fun onHeadsetConnected() {
            Utils.printLog(TAG, "onHeadsetConnected")
        }


    }

}
