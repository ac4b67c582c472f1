/*
 * Reads the notebook's sections aloud one at a time with Android's TextToSpeech, and builds the
 * spectator event and the dialog that sends a question. initTTS switches reading on or off.
 * playSpeaker copies the view's sections and, on first use, creates the engine, whose async init
 * callback calls play. play posts a runnable to the handler, which registers the progress listener
 * and speaks the current section. Each finished utterance then queues the next one.
 * positionSpeech, isPlayingSpeaker and listWords are shared by these steps and by stopSpeaker,
 * which resets them. createEvent must run before getEvent.
 */
package es.ua.abilityconnect.presenter.presenter

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.preference.PreferenceManager
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.model.utils.UserPreferences
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentReceiver
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentReceiver
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PresenterFragmentReceiver(val context: Context, weak: WeakReference<IFragmentReceiver>) : IPresenterFragmentReceiver {
    /**
     * Throws a NullPointerException if the view's reference is already cleared when the presenter
     * is built.
     */
    private val view: IFragmentReceiver = weak.get()!!
    /**
     * getEvent before createEvent throws UninitializedPropertyAccessException.
     */
    private lateinit var event: Event
    private val listWords: ArrayList<String> = ArrayList()
    /**
     * Bound to the looper of the thread that builds the presenter, so every posted step runs on
     * that thread.
     */
    private val handler: Handler = Handler()
    /**
     * Never started as a thread; it is only posted to the handler as a Runnable and removed from
     * it by stopSpeaker.
     */
    private var speaker: Thread? = null

    /**
     * Index into listWords of the section being spoken. Only stopSpeaker sets it back to 0.
     */
    private var positionSpeech: Int = 0
    private var tts: TextToSpeech? = null
    /**
     * Keeps a second play call from restarting speech while reading is already active.
     */
    private var isPlayingSpeaker: Boolean = false

    override fun initTTS(init: Boolean) {
        if (init) playSpeaker()
        else stopSpeaker()
    }

    override fun playSpeaker() {
        // A snapshot taken here stays fixed for the whole playback, even if the view's text
        // changes.
        listWords.clear()
        for (section in view.getTextNotebook()) listWords.add(section)
        // Engine setup is asynchronous, so on first use play runs from the init callback. Later
        // calls play at once.
        if (tts == null) {
            tts = TextToSpeech(context, TextToSpeech.OnInitListener { status ->
                if (status == TextToSpeech.SUCCESS) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        tts!!.defaultVoice?.let { tts!!.language = it.locale }
                    } else {
                        tts!!.defaultLanguage
                    }
                    play()
                } else {
                    // If the engine fails to start, the view is told to switch reading off.
                    Log.e("TTS", "Initilization Failed!")
                    view.initTTS(false)
                }
            })
        } else {
            play()
        }
    }

    override fun play() {
        // With no sections or no engine, a toast is shown and the view's reading state is switched
        // off.
        if (listWords.isNotEmpty() && tts != null) {
            val params = HashMap<String, String>()
            params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "done"
            speaker = Thread(Runnable {
                tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onDone(utteranceId: String) {
                        // onDone advances one section per finished utterance while playing. With 3
                        // sections, the third onDone makes positionSpeech 3, which reaches size and
                        // ends playback. It comes on another thread, so the step runs on the
                        // handler's thread, as stopSpeaker does.
                        handler.post {
                            if (isPlayingSpeaker) positionSpeech++
                            if (positionSpeech >= listWords.size) {
                                handler.post { view.initTTS(false) }
                            } else if (isPlayingSpeaker) {
                                tts!!.speak(listWords[positionSpeech], TextToSpeech.QUEUE_ADD, null, "done")
                            }
                        }
                    }

                    // A failed section ends playback as the last one does.
                    override fun onError(utteranceId: String?) { handler.post { if (isPlayingSpeaker) view.initTTS(false) } }

                    override fun onStart(utteranceId: String) {}
                })

                // If reading is already active, only the listener is registered again. Otherwise
                // speech starts at positionSpeech, and QUEUE_FLUSH drops anything still queued.
                if (!isPlayingSpeaker) {
                    isPlayingSpeaker = true
                    tts!!.speak(listWords[positionSpeech], TextToSpeech.QUEUE_FLUSH, null, "done")
                }
            })

            // The runnable runs on the handler's thread, not on a new one.
            handler.post(speaker)
        } else {
            Toast.makeText(context, context.getString(R.string.no_text_to_speech), Toast.LENGTH_SHORT).show()
            view.initTTS(false)
        }
    }

    override fun stopSpeaker() {
        // Does nothing unless reading is active. The reset means the next play starts again from
        // the first section.
        if (isPlayingSpeaker) {
            isPlayingSpeaker = false
            positionSpeech = 0
            tts?.stop()
            handler.removeCallbacks(speaker)
        }
    }

    override fun onDestroy() {
        // Releases the engine's service connection once the screen goes away.
        stopSpeaker()
        tts?.shutdown()
    }

    override fun getEvent(): Event {
        return event
    }
    override fun createEvent() {
        // Same timestamp rounding as in saving: milliseconds are dropped, and on a parse failure
        // the unrounded time is kept.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale("es", "ES"))
        val currentTime = Date()
        var result: Date? = currentTime
        try {
            result = sdf.parse(sdf.format(currentTime))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        event = Event(view.getEventId(), view.getEventTitle(), result!!, null, UserPreferences.getUserId(context), Utils.ESPECTADOR)
    }

    override fun showDialogQuestion() {
        // A dialog with no title, whose toolbar back button cancels it.
        val dialog = Dialog(context, R.style.DialogFullWithNotificationBar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialgon_send_question)
        dialog.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { dialog.cancel() }
        val question = dialog.findViewById(R.id.dialog_title_editor) as EditText
        // The question field gets the same text style as the notebook paragraphs.
        view.setStyleParagraph(question)

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val colorTextSelected = sharedPrefs.getString(Constants.key_settings_color_text_background, Constants.default_settings_color_text_background)
        // The stored preference picks the field background; for example "negro_blanco" gives
        // vi_blanco. Any other value leaves the layout's background as it is.
        when (colorTextSelected) {
            "amarillo_azul" -> question.setBackgroundColor(ContextCompat.getColor(context, R.color.vi_azul))
            "negro_blanco" -> question.setBackgroundColor(ContextCompat.getColor(context, R.color.vi_blanco))
            "gris_grisoscuro" -> question.setBackgroundColor(ContextCompat.getColor(context, R.color.vi_grisoscuro))
            "blanco_negro" -> question.setBackgroundColor(ContextCompat.getColor(context, R.color.vi_negro))
            "grisoscuro_gris" -> question.setBackgroundColor(ContextCompat.getColor(context, R.color.vi_gris))
        }

        val button = dialog.findViewById(R.id.btn_ok_dialog) as Button
        button.setOnClickListener {
            // Only a truly empty text is refused, and the dialog stays open; a text of only spaces
            // is sent.
            if (question.text.toString().isEmpty()) Toast.makeText(context, context.getString(R.string.error_question_required), Toast.LENGTH_SHORT).show()
            else {
                view.sendQuestion(question.text.toString())
                // The dialog closes only after the question has been passed to the view.
                dialog.cancel()
            }
        }
        dialog.show()
    }
}
