/*
 * Handles the speech recognition service's messages for the speech recognizer screen, delivered on
 * the Looper of the thread that constructs it. handleMessage first reloads the view's paragraph
 * list and then dispatches on msg.what. Text messages go through setText, which joins the new
 * fragment onto the last paragraph. Other codes restart or stop recognition, show dialogs, or
 * close the current paragraph and open a new one. The view and presenter are held through weak
 * references and dereferenced with !! at each use, so a cleared reference throws inside the try
 * and that message is dropped.
 */
package es.ua.abilityconnect.model.handlers

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer
import es.ua.abilityconnect.view.interfaces.ISpeechRecognizerView

import java.lang.ref.WeakReference

/**
 * Handler de mensajes del servicio de escritura por voz para el presenter de SpeechRecognizer
 */
class HSpeechRecognizerPresenter(val context: Context,
                                 val view: WeakReference<ISpeechRecognizerView>,
                                 val presenterSpeechRecognizer: WeakReference<IPresenterSpeechRecognizer>) : Handler() {
    private val TAG: String = "HandlerSpeechRecognizerPresenter"

    /**
     * Reassigned from the view at the start of every handled message; setText reads and writes its
     * last entry, so it relies on that assignment having happened first.
     */
    private var listParagraphs: ArrayList<String> = ArrayList()

    @SuppressLint("SetTextI18n")
    override fun handleMessage(msg: Message) {
        // Messages that arrive while the activity is finishing, or after its view is gone, are dropped.
        if (view.get()?.isActivityFinishing() == false) {
            // The list and the last paragraph are created before setText runs because setText
            // indexes the last paragraph without checking for an empty list.
            listParagraphs = view.get()!!.getListParagraphs()
            try {
                when (msg.what) {
                    Constants.MSG_SET_TEXT -> { //Mensaje para escribir el texto en pantalla y compartirlo
                        //Si es el primer párrafo, creamos el primer hueco

                        if (listParagraphs.isEmpty()) {
                            view.get()!!.createNewParagraph(null)
                        }
                        // With MSG_SET_TEXT, setText shows the joined text and may also send it.
                        setText(msg, Constants.MSG_SET_TEXT)

                        view.get()!!.scrollToBottom()
                    }
                    Constants.MSG_RECOGNIZED_TEXT -> { //Mensaje para escribir el texto en pantalla *SIN* compartirlo
                        //Si es el primer párrafo, creamos el primer hueco
                        if (listParagraphs.isEmpty()) {
                            view.get()!!.createNewParagraph(null)
                        }
                        setText(msg, Constants.MSG_RECOGNIZED_TEXT)
                        // setText has only stored the joined text in the list, not shown it. If
                        // the view's text is no longer than that stored text, the view is
                        // overwritten. Otherwise the view's longer text replaces the list entry
                        // and the new fragment is lost. For example, a view holding "Hola mundo"
                        // (10 chars) against a stored "Hola mundo, qué tal" (19) shows the stored
                        // text.
                        if (view.get()!!.getLastParagraphView()!!.getText().length <= listParagraphs.get(view.get()!!.getLastParagraphIndex()!!).length) {
                            view.get()!!.getLastParagraphView()!!.setText(listParagraphs.get(view.get()!!.getLastParagraphIndex()!!))
                            view.get()!!.scrollToBottom()
                        }
                        else {
                            listParagraphs.set(view.get()!!.getLastParagraphIndex()!!, view.get()!!.getLastParagraphView()!!.getText().toString())
                        }
                    }

                    Constants.MSG_RECOGNIZER_ERROR_FROM_SERVER -> { //Mensaje para mostrar errores desde el servicio de SpeechRecognizer
                        view.get()!!.showAlertDialog(
                                context.getString(R.string.title_no_internet_connection),
                                context.getString(R.string.message_no_internet_connection),
                                context.getString(R.string.continue_offline),
                                DialogInterface.OnClickListener { di, i ->
                                    presenterSpeechRecognizer.get()!!.sendMessageToServiceSpeech(Constants.MSG_RECOGNIZER_RESTART_LISTENING)
                                },
                                context.getString(R.string.cancelar),
                                DialogInterface.OnClickListener { di, i -> presenterSpeechRecognizer.get()!!.initSTT(false) },
                                context.getString(R.string.download_language),
                                DialogInterface.OnClickListener { di, i -> Utils.openSpeechRecognitionSettings(context) }, false,
                                DialogInterface.OnCancelListener { di -> di.cancel() })
                    }

                    Constants.MSG_RECOGNIZER_INSSUFICIENT_PERMISSIONS -> { //Mensaje para mostrar errores de permisos en el servicio de SpeechRecognizer
                        // Calls initSTT with false and then with true, in that order.
                        presenterSpeechRecognizer.get()!!.initSTT(false)
                        presenterSpeechRecognizer.get()!!.initSTT(true)
                    }

                    Constants.MSG_RECOGNIZER_CREATE_PARAGRAPH -> { //Mensaje para permitir crear un nuevo párrafo
                        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                        val isIntelligent = prefs.getBoolean(Constants.key_settings_speech_intelligent, Constants.default_settings_speech_intelligent)

                        // Works only in intelligent mode and only for a non-empty last paragraph,
                        // so repeated create messages never leave empty paragraphs behind.
                        if (isIntelligent) {
                            if (listParagraphs[view.get()!!.getLastParagraphIndex()!!].isNotEmpty()) {
                                Utils.printLog(TAG, "MENSAJE DE CREAR PARRAFO RECIBIDO")
                                // Trims and ends the paragraph with a period, so "hola mundo "
                                // becomes "hola mundo.". The text is then shown and sent, and a
                                // new paragraph is started.
                                listParagraphs[view.get()!!.getLastParagraphIndex()!!] = "${listParagraphs[view.get()!!.getLastParagraphIndex()!!].trim()}."
                                view.get()!!.getLastParagraphView()!!.setText(listParagraphs[view.get()!!.getLastParagraphIndex()!!].trim())
                                view.get()!!.sendParagraph(listParagraphs[view.get()!!.getLastParagraphIndex()!!].trim(), view.get()!!.getListMapParagraphs()!!.get(view.get()!!.getLastParagraphIndex()!!)["numorder"].toString().toDouble())
                                view.get()!!.createNewParagraph(null)
                            }
                        }
                    }

                    Constants.MSG_ERROR_RECOGNIZER_AVAILABLE -> { //No hay ningun servicio de reconocimiento de voz disponible
                        Utils.printLog(TAG, "No hay seleccionado ningún servicio de reconocimiento de voz")
                        presenterSpeechRecognizer.get()!!.showDialogDownloadGoogleApp()
                        view.get()!!.stopSpeech()
                    }

                    else -> super.handleMessage(msg)
                }
            } catch (e: Exception) {
                // Catches any failure from the branches above, including a null hit by !!, and
                // prints it; the rest of that message's steps are skipped.
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the new text of the last paragraph from the fragment in msg.obj. An empty paragraph
     * takes the fragment with its first character capitalised. After '.', it adds a space and the
     * capitalised fragment. After ',', it adds a space and the fragment. Otherwise, intelligent
     * mode adds ", " and the fragment, e.g. "hola" plus "qué tal" gives "hola, qué tal". Without
     * intelligent mode, a space is added only if the paragraph does not already end in one.
     */
    fun setText(msg: Message, state: Int) {
        val mensaje = if (listParagraphs[view.get()!!.getLastParagraphIndex()!!].isEmpty())
            presenterSpeechRecognizer.get()!!.firstCharToUpperCase(msg.obj.toString())
        else {
            if (listParagraphs[view.get()!!.getLastParagraphIndex()!!].last() == '.') {
                "${listParagraphs[view.get()!!.getLastParagraphIndex()!!]} ${presenterSpeechRecognizer.get()!!.firstCharToUpperCase(msg.obj.toString())}"
            } else if (listParagraphs[view.get()!!.getLastParagraphIndex()!!].last() == ',') {
                "${listParagraphs[view.get()!!.getLastParagraphIndex()!!]} ${msg.obj.toString()}"
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.key_settings_speech_intelligent, Constants.default_settings_speech_intelligent)) {
                    "${listParagraphs[view.get()!!.getLastParagraphIndex()!!]}, ${msg.obj.toString()}"
                } else {
                    if (listParagraphs[view.get()!!.getLastParagraphIndex()!!].last() != ' ') {
                        "${listParagraphs[view.get()!!.getLastParagraphIndex()!!]} ${msg.obj.toString()}"
                    } else {
                        "${listParagraphs[view.get()!!.getLastParagraphIndex()!!]}${msg.obj.toString()}"
                    }
                }
            }
        }
        // MSG_SET_TEXT shows the result, and MSG_RECOGNIZED_TEXT only stores it; any other state
        // builds the text and discards it.
        if (state == Constants.MSG_SET_TEXT) {
            view.get()!!.getLastParagraphView()!!.setText(mensaje)

            // When the send-only-on-enter setting is on, the text is shown but not sent here.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.key_enviar_solo_enter, Constants.default_enviar_solo_enter)) {
                view.get()!!.sendParagraph(mensaje, view.get()!!.getListMapParagraphs()!!.get(view.get()!!.getLastParagraphIndex()!!)["numorder"].toString().toDouble())
            }
        } else if (state == Constants.MSG_RECOGNIZED_TEXT) {
            listParagraphs[view.get()!!.getLastParagraphIndex()!!] = mensaje
        }
    }
}
