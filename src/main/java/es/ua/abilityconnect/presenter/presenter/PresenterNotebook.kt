/*
 * Reads the notebook's words aloud one utterance at a time and opens the word-mode editor with the
 * same text. playSpeaker copies the words from the view and creates the TextToSpeech engine on
 * first use. play then posts a runnable that speaks the word at positionSpeech. Each finished
 * utterance advances the index and queues the next word; when the list ends, the view is told to
 * stop. stopSpeaker clears the playing flag and the index and halts the engine, so the next play
 * starts again at the first word.
 */
package es.ua.abilityconnect.presenter.presenter

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.widget.Toast

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterNotebook
import es.ua.abilityconnect.view.activities.ActivityEditorWordMode
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook

import java.lang.ref.WeakReference

class PresenterNotebook(val context: Context, view: WeakReference<IFragmentNotebook>) : IPresenterNotebook {

    /**
     * Resolved once at construction; it stays null if the referent is already gone, and the !!
     * uses below then throw.
     */
    private val view: IFragmentNotebook? = view.get()
    private var isPlayingSpeaker = false
    private var positionSpeech = 0
    private var speaker: Thread? = null
    private var tts: TextToSpeech? = null

    private val listWords = ArrayList<String>()
    /**
     * Bound to the looper of the thread that builds the presenter, so the speaker runnable and the
     * onDone steps run there.
     */
    private val handler = Handler()

    override fun initTTS(init: Boolean) {
        if (init) {
            playSpeaker()
        } else {
            stopSpeaker()
        }
    }

    override fun playSpeaker() {
        // The list is refilled on every call, so edits made in the view since the last reading are
        // picked up.
        listWords.clear()
        for (word in view!!.getTextNotebook()) {
            listWords.add(word)
        }

        // The engine is built once and reused; only the call that creates it waits for onInit
        // before play runs.
        if (tts == null) {
            tts = TextToSpeech(context,
                object : TextToSpeech.OnInitListener {
                    override fun onInit(status: Int) {

                        if (status == TextToSpeech.SUCCESS) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                // On P and later, the engine speaks in the locale of its default
                                // voice when it reports one.
                                tts!!.defaultVoice?.let { tts!!.setLanguage(it.locale) }
                            else
                                tts!!.defaultLanguage

                            play()
                        } else {
                            Log.e("TTS", "Initilization Failed!")
                            view.initTTS(false)
                        }
                    }
                })
        } else {
            play()
        }
    }

    override fun play() {
        // With no words or no engine, a short message is shown and the view is told that playback
        // has ended.
        if (listWords.isEmpty() || tts == null) {
            Toast.makeText(context, context.getString(R.string.no_text_to_speech), Toast.LENGTH_SHORT).show()
            view!!.initTTS(false)
        } else {
            val params = HashMap<String, String>()
            params["utteranceId"] = "done"

            // The Thread is never started; it serves only as a Runnable. Posting it runs run on
            // the handler's thread, and keeping the reference lets stopSpeaker remove it while it
            // is still pending.
            speaker = Thread(object : Runnable {
                override fun run() {
                    tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                        override fun onStart(utteranceId: String) {}

                        override fun onDone(utteranceId: String) {
                            // onDone fires once per utterance, on another thread: the step runs
                            // on the handler's thread, as stopSpeaker does, and a word that ends
                            // after a stop no longer moves the position. When the last word
                            // finishes, the view is updated through the handler.
                            handler.post {
                                // For example, with three words the first onDone moves the index
                                // to 1 and queues word 1. After word 2 ends, the index is 3, which
                                // equals the size, so the view is told to stop on a later handler
                                // pass.
                                if (isPlayingSpeaker) positionSpeech++
                                if (positionSpeech >= listWords.size) {
                                    handler.post(object : Runnable {
                                        override fun run() {
                                            view!!.initTTS(false)
                                        }
                                    })
                                } else if (isPlayingSpeaker) {
                                    tts!!.speak(
                                        listWords[positionSpeech],
                                        TextToSpeech.QUEUE_ADD,
                                        null,
                                        "done"
                                    )
                                }
                            }
                        }

                        override fun onError(utteranceId: String?) {
                            // A failed word ends the reading as the last word does.
                            handler.post { if (isPlayingSpeaker) view!!.initTTS(false) }
                        }
                    })

                    // The listener is replaced on every run, but only an idle presenter starts
                    // speaking. It starts from positionSpeech with QUEUE_FLUSH, which drops
                    // anything still queued. A repeated call during a reading leaves it where it
                    // is.
                    if (!isPlayingSpeaker) {
                        isPlayingSpeaker = true
                        tts!!.speak(listWords[positionSpeech], TextToSpeech.QUEUE_FLUSH, null, "done")
                    }
                }
            })
            handler.post(speaker!!)
        }
    }

    override fun stopSpeaker() {
        // Only an active reading is stopped; the index returns to 0, and the cleared flag keeps a
        // late onDone from advancing it.
        if (isPlayingSpeaker) {
            isPlayingSpeaker = false
            positionSpeech = 0

            tts?.stop()

            // Drops the speaker runnable if it has not run yet.
            handler.removeCallbacks(speaker)
        }
    }

    override fun onDestroy() {
        // Releases the engine's service connection once the screen goes away.
        stopSpeaker()
        tts?.shutdown()
    }

    override fun launchWordMode(title: String?) {
        val intentWordMode = Intent(context, ActivityEditorWordMode::class.java)
        // A null title falls back to the unnamed string resource.
        if (title == null) {
            intentWordMode.putExtra("TITLE", context.getString(R.string.unnamed))
        } else {
            intentWordMode.putExtra("TITLE", title)
        }

        var text = ""
        // Every word is followed by one space, so "a" and "b" become "a b ".
        for (word in view!!.getTextNotebook()) { text += "$word " }
        intentWordMode.putExtra("TEXTO", text)
        intentWordMode.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // The shared editor value is cleared before the activity starts, and the view's animation
        // is set up after the start request.
        Utils.EDITOR_WORD_MODE = null
        context.startActivity(intentWordMode)
        view.setUpAnim()

    }
}
