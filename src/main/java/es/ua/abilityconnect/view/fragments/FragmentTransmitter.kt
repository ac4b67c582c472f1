/*
 * Edits a document as a vertical list of EditText paragraphs inside ll_list_paragraphs and sends
 * each paragraph's text to the presenter under a numorder, which is its 1-based position when it
 * was created. Two lists mirror the views index by index: plain strings, and maps holding type,
 * numorder and content. One TextWatcher shared by all paragraphs decides when text is sent, and it
 * splits the last paragraph when a newline is typed. Speech-to-text and text-to-speech are toggled
 * so that enabling one turns the other off, and dictation locks typing in the last paragraph.
 * Colours, size and font come from the default SharedPreferences each time a paragraph is styled.
 * The paragraphs are rebuilt from saved state in onActivityCreated and renumbered from the views
 * in onStop, and onDestroy saves that list with the event.
 */
package es.ua.abilityconnect.view.fragments

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.text.method.KeyListener
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.adapters.SettingsItemsAdapter
import es.ua.abilityconnect.model.database.DataHelper
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.model.utils.RowSettingsItems
import es.ua.abilityconnect.model.utils.UserPreferences
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentTransmitter
import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer
import es.ua.abilityconnect.view.interfaces.ISpeechRecognizerView
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentTransmitter
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentTransmitterActivityParent

import java.util.Locale

import javax.inject.Inject

class FragmentTransmitter : Fragment(), IFragmentNotebook, IFragmentTransmitter, ISpeechRecognizerView {


    /**
     * Log tag for the Utils.printLog and Log.i calls in this class.
     */
    private val TAG = "FragmentNotebook"

    /**
     * Child index of the focused paragraph in ll_list_paragraphs, which is also its index in both
     * paragraph lists. Each paragraph's focus listener sets it, and so do createNewParagraph (0
     * for a first paragraph) and removeParagraph. Some resets store -1 until a paragraph takes
     * focus.
     */
    private var mCurrentParagraphIndex: Int = 0

    /**
     * Rebuilt on every showSettingsItems call; the item-click listener reads it by adapter
     * position.
     */
    private lateinit var rows: ArrayList<RowSettingsItems>

    /**
     * Plain text of each paragraph, kept index-aligned with the child views and with
     * mListMapParagraphs. createNewParagraph appends to it, removeParagraph removes from it, and
     * updateListParagraph refreshes it from the views.
     */
    private var mListParagraphs = ArrayList<String>()

    /**
     * One map per paragraph with "type", "numorder" (a Double) and "content". The watcher reads
     * numorder from it to tag sent text. It goes into the saved instance state, onStop rebuilds it
     * from the views, and onDestroy saves it with the event.
     */
    private var mListMapParagraphs = ArrayList<Map<String, Any>>()

    /**
     * Backs sendText. While it is false, a newline in the last paragraph does not start a new
     * paragraph.
     */
    private var mSendText: Boolean = false
    /**
     * True while text-to-speech is on; saved under "TTS".
     */
    private var mTTS: Boolean = false
    /**
     * Restored from the "FULLSCREEN" key in onActivityCreated, which then reapplies it through
     * setFullScreen.
     */
    private var mFullScreen: Boolean = false//Indica si el EditText estará en pantalla completa o no.

    @Inject
    lateinit var presenter: IPresenterFragmentTransmitter

    /**
     * Dictation state, saved under "STT". While it is true, new paragraphs are created without a
     * key listener, and the watcher treats changes to the last paragraph as dictated text.
     */
    private var isSpeech: Boolean = false

    @Inject
    lateinit var mSpeechPresenterSpeechRecognizer: IPresenterSpeechRecognizer

    /**
     * Only stored and returned here.
     */
    private var continueMobileData: Boolean = false

    /**
     * Reports the stored continueMobileData flag.
     */
    override fun getContinueMobileData() = continueMobileData

    /**
     * Stores the flag for later reads; nothing else changes here.
     */
    override fun setContinueMobileData(continueMobileData: Boolean) {
        this.continueMobileData = continueMobileData
    }

    /**
     * When true, the last paragraph is sent only on a newline, not on a space. setStyleParagraph
     * reloads it from preferences, and so does the settings switch.
     */
    private var only_enter: Boolean = false
    /**
     * Key listener of the most recently created EditText, captured before dictation can null it.
     * It is given back to a paragraph when dictation stops or when a newer paragraph is appended
     * after it.
     */
    private lateinit var listener: KeyListener

    /**
     * Created in onActivityCreated and saved in onDestroy. As a lateinit, reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var event: Event

    /**
     * Returns the event built in onActivityCreated.
     */
    override fun getEvent() = event

    /**
     * Set in onAttach. Every method that forwards to the host needs onAttach to have run first.
     */
    private lateinit var activityParent: IFragmentTransmitterActivityParent

    /** Indica si el teclado está visible o no.  */
    private var isSoftKeyBoardVisible: Boolean = false

    /**
     * The paragraph maps are stored as one Serializable list; onActivityCreated rebuilds the views
     * from it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("FULLSCREEN", mFullScreen)
        outState.putBoolean("STT", isSpeech)
        outState.putBoolean("TTS", mTTS)
        outState.putSerializable("LISTMAPPARAGRAPH", mListMapParagraphs)
    }

    /**
     * WATCHER
     */
    private val changeListener = object : TextWatcher {
        // Last character of the whole text after the change, or null when the text is empty.
        // onTextChanged sets it and afterTextChanged reads it within the same edit.
        var lastChar: Char? = null
        // Computed before each change and read in onTextChanged.
        var isSpeechRecognizer: Boolean = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // True only when dictation is on and the text being changed equals the last
            // paragraph's text. For example, with isSpeech true, editing a last paragraph that
            // reads "hola" gives true. getLastParagraphView creates a paragraph if none exist.
            isSpeechRecognizer = isSpeech && s.toString() == getLastParagraphView()!!.text.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // For example, "hola " gives ' ', and an emptied paragraph gives null.
            lastChar = if (s!!.isNotEmpty()) s[s.length - 1] else null
            // Edits to any paragraph before the last are sent on every change. The last paragraph
            // is sent only when its final character is a space (unless only_enter is set) or a
            // newline. That means word by word, or line by line when only_enter is on. Dictation
            // writes into the last paragraph, so it goes under the last number wherever focus is.
            if (!isSpeechRecognizer && mCurrentParagraphIndex < getLastParagraphIndex()) {
                // numorder is converted through its string form, so a stored 3.0 is sent as 3.0.
                // The value is the number stored when the paragraph was created.
                sendParagraph(s.toString(), mListMapParagraphs[mCurrentParagraphIndex]["numorder"].toString().toDouble())
            } else if (this.lastChar != null && ((!only_enter && this.lastChar == ' ') || this.lastChar == '\n'))
                // The whole text of the last paragraph is sent. For example, with three
                // paragraphs, typing "hola " into the third sends "hola " with 3.0.
                sendParagraph(s.toString(), mListMapParagraphs[getLastParagraphIndex()]["numorder"].toString().toDouble())
        }

        // Three independent steps run after every change to any paragraph.
        override fun afterTextChanged(s: Editable?) {
            // An emptied paragraph sends "" under the current paragraph's number, so the receiver
            // also clears it.
            if (getListParagraphsView() != null && s.toString().isEmpty()) {
                sendParagraph("", mListMapParagraphs[mCurrentParagraphIndex]["numorder"].toString().toDouble())
            }
            // A lone paragraph fills the container, matching the layout createNewParagraph gives a
            // first paragraph.
            if (getListParagraphsView() != null && getListParagraphsView()!!.childCount == 1) {
                getCurrentParagraphView()!!.layoutParams = TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT)
            }
            // A trailing newline ends the paragraph only when the last paragraph has focus and
            // sendText is true.
            if (this.lastChar != null && this.lastChar == '\n') {
                if (getLastParagraphView() != null && getLastParagraphView()!!.isFocused && sendText) {
                    // Drops the final character, which is the newline; for example, "hola\n" is
                    // shown as "hola".
                    val textWithoutEnter = s.toString().substring(0, s.toString().length - 1)//Cogo el texto del paragraph sin el salto de linea
                    // setText runs this watcher again on the trimmed text before the outer call
                    // goes on.
                    getCurrentParagraphView()!!.setText(textWithoutEnter)
                    (mListMapParagraphs[mCurrentParagraphIndex] as HashMap<String, Any>).remove("content")
                    (mListMapParagraphs[mCurrentParagraphIndex] as HashMap<String, Any>).put("content", s.toString())
                    mListParagraphs[mCurrentParagraphIndex] = s.toString()//currentParagraphIndex es el indice del ultimo parrafo


                    // The old last paragraph had focus, so createNewParagraph moves focus to the
                    // new paragraph, and its focus listener updates the index.
                    createNewParagraph("")
                }
            }
        }
    }

    /**
     * Gates the newline split in afterTextChanged.
     */
    override var sendText: Boolean
        get() = mSendText
        set(send) {
            mSendText = send
        }

    /**
     * Returns the live list, not a copy.
     */
    override fun getListMapParagraphs() = mListMapParagraphs

    /**
     * Replaces the list without touching the views, so the caller must keep it aligned with the
     * paragraphs shown.
     */
    override fun setListMapParagraphs(list: ArrayList<Map<String, Any>>) {
            mListMapParagraphs = list
        }

    /**
     * onActivityCreated looks up the views in this layout, so it must contain the ids used there.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_editor_principal, container, false)
    }

    /**
     * Runs in this order: restore the paragraphs, make sure one exists, wire the toolbar icons,
     * apply the background, then create the event and connect.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (savedInstanceState != null) {
            isSpeech = savedInstanceState.getBoolean("STT")
            mTTS = savedInstanceState.getBoolean("TTS")
            mFullScreen = savedInstanceState.getBoolean("FULLSCREEN")
            // setFullScreen needs activityParent and the view, and both exist at this point.
            if (mFullScreen)
                setFullScreen(true)
            if (savedInstanceState.getSerializable("LISTMAPPARAGRAPH") != null) {
                mListMapParagraphs = savedInstanceState.getSerializable("LISTMAPPARAGRAPH") as ArrayList<Map<String, Any>>
            }

            // Copies the list and then clears it, because createNewParagraph and addQuestion
            // append to mListMapParagraphs. Iterating the live list while it grows would throw
            // ConcurrentModificationException.
            if (!mListMapParagraphs.isEmpty()) {
                val savedParagraphs = ArrayList(mListMapParagraphs)
                mListMapParagraphs.clear()
                for (map in savedParagraphs) {
                    // Every saved map needs a "content" entry, or the !! throws.
                    var content: String = map["content"]!!.toString()
                    // Removes the newline the watcher keeps in stored content; for example,
                    // "hola\n" becomes "hola".
                    content = content.replace("\n", "")
                    if (map.containsKey("userName"))//Si el usuario que ha enviado un mensaje se identifica con un nombre es porque es una pregunta
                        addQuestion(map)
                    else
                        createNewParagraph(content)
                }
            }
        }





        // isTextEmpty is true with no paragraphs, so a fresh fragment gets its first, full-height
        // paragraph here.
        if (isTextEmpty())
            createNewParagraph(null)

        //ImageView stt
        val sttImageView = view!!.findViewById<ImageView>(R.id.stt_editor)
        // Each tap flips dictation; initSTT also turns TTS off when dictation starts.
        sttImageView.setOnClickListener { initSTT(!isSpeech) }


        //ImageView tts
        val ttsImageView = view!!.findViewById<ImageView>(R.id.tts_editor)
        // Reading aloud is offered only when isTextEmpty is false; otherwise a toast is shown.
        ttsImageView.setOnClickListener {
            if (!isTextEmpty())
                initTTS(!mTTS)
            else
                Toast.makeText(context, getString(R.string.no_text_to_speech), Toast.LENGTH_SHORT).show()
        }


        // Word mode is hidden together with its label.
        val wordImageView = view!!.findViewById<ImageView>(R.id.word_mode_editor)
        wordImageView.visibility = View.GONE
        view!!.findViewById<View>(R.id.word_mode_editor_label).visibility = View.GONE


        //ImageView Accessibility
        val accessibilityImageView = view!!.findViewById<ImageView>(R.id.accessibility_editor)
        accessibilityImageView.setOnClickListener { showSettingsOptions() }


        //ImageView FullScreen
        val fullScreenImageView = view!!.findViewById<ImageView>(R.id.fullscreen_editor)
        fullScreenImageView.setOnClickListener { setFullScreen(!mFullScreen) }



        /** Configuración del fondo de los textView antes de establecer los estilos  */
        setBackgroundColor()

        // The event must exist before connect, and onDestroy saves this same event.
        event = presenter.createEvent()
        presenter.connect()




    }

    /**
     * Reapplies colours, size and font each time the fragment becomes visible, so preference
     * changes made elsewhere take effect.
     */
    override fun onStart() {
        super.onStart()
        prepareTextView()
    }


    /**
     * This member and the ones that follow up to setUpAnim only forward to the host activity.
     */
    override fun isBleCon() = activityParent.isBleCon()
    override fun setBleCon(ble: Boolean) = activityParent.setBleCon(ble)

    override fun isWifiCon() = activityParent.isWifiCon()
    override fun setWifiCon(wifiCon: Boolean) = activityParent.setWifiCon(wifiCon)


    override fun getEventId() = activityParent.getEventId()
    override fun setEventId(eventId: Int) {
            activityParent.setEventId(eventId)
        }

    override fun enableBle() {
        activityParent.enableBle()
    }

    override fun changeCounter(numSpectators: Int) {
        activityParent.changeCounter(numSpectators)
    }


    override fun getEventTitle() = activityParent.getEventTitle()

    override fun setUpAnim() {
        activityParent.setUpAnim()
    }

    /**
     * Asks the host to change mode, then updates the icon and its content description, which name
     * the opposite action.
     */
    override fun setFullScreen(fullScreen: Boolean) {
        if (fullScreen) {
            activityParent.setFullScreen(true)
            mFullScreen = true
            val iconImageView = view!!.findViewById<ImageView>(R.id.fullscreen_editor)
            iconImageView.contentDescription = getString(R.string.salir_pantalla_completa)
            iconImageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_fullscreen_exit))
        } else {
            activityParent.setFullScreen(false)
            mFullScreen = false
            val iconImageView = view!!.findViewById<ImageView>(R.id.fullscreen_editor)
            iconImageView.contentDescription = getString(R.string.pantalla_completa)
            iconImageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_fullscreen))
        }
    }


    override fun setDownAnim() {
        activityParent.setDownAnim()
    }

    /**
     * Removes the focused paragraph's view and the matching entry in both lists, so indexes stay
     * aligned. At index 0 it removes only if another paragraph remains; a lone paragraph is kept.
     * The remaining maps keep their old numorder values until onStop renumbers them.
     */
    override fun removeParagraph() {
        val paragraphIndex = mCurrentParagraphIndex
        val params = TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT)

        if (paragraphIndex > 0) {
            getListParagraphsView()!!.removeViewAt(paragraphIndex)
            mListParagraphs.removeAt(paragraphIndex)
            mListMapParagraphs.removeAt(paragraphIndex)
            // Focus moves to the paragraph before the removed one; at index 0 the index stays 0,
            // which now points to the former second paragraph.
            mCurrentParagraphIndex = paragraphIndex - 1
            getCurrentParagraphView()!!.requestFocus()

            // Values are in pixels. The same params object is applied again after the branches, so
            // this margin is what remains.
            params.setMargins(0, 80, 0, 0)
            getCurrentParagraphView()!!.layoutParams = params
        } else if (getListParagraphsView() != null && getListParagraphsView()!!.childCount > 1) {
            getListParagraphsView()!!.removeViewAt(paragraphIndex)
            mListParagraphs.removeAt(paragraphIndex)
            mListMapParagraphs.removeAt(paragraphIndex)
            getCurrentParagraphView()!!.requestFocus()
        }
        // Runs in every case, even when nothing was removed, and sets the current paragraph back
        // to wrap-content height.
        getCurrentParagraphView()!!.layoutParams = params
    }


    /**
     * numorder is the paragraph's 1-based position, as a Double.
     */
    override fun sendParagraph(paragraph: String, numorder: Double) {
        presenter.sendParagraph(paragraph, numorder)
    }



    override fun showExitDialog() {
        activityParent.showExitDialog()
    }

    override fun showAlertDialog(title: String, message: String, titleButtonOk: String, listenerButtonOk: DialogInterface.OnClickListener, titleButtonCancel: String, listenerButtonCancel: DialogInterface.OnClickListener, titleButtonNeutral: String?, listenerButtonNeutral: DialogInterface.OnClickListener?, cancellable: Boolean, listenerCancellable: DialogInterface.OnCancelListener) {
        activityParent.showAlertDialog(title, message, titleButtonOk, listenerButtonOk, titleButtonCancel, listenerButtonCancel, titleButtonNeutral, listenerButtonNeutral, cancellable, listenerCancellable)
    }

    override fun showNotSupportBleDialog() {
        activityParent.showNotSupportBleDialog()
    }

    override fun showClosedServerDialog() {
        activityParent.showClosedServerDialog()
    }

    override fun showNoConnectionDialog(title: String, message: String) {
        activityParent.showNoConnectionDialog(title, message)
    }

    /**
     * Builds the settings dialog. Three rows open showSettingsItems with a pair of string arrays
     * and a preference key. The change-mode, speed and vibrate rows are hidden.
     */
    override fun showSettingsOptions() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_settings)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        dialog.findViewById<TableRow>(R.id.dialog_change_mode).visibility = View.GONE

        dialog.findViewById<TableRow>(R.id.dialog_text_color).setBackgroundResource(R.drawable.background_dialog_item)
        dialog.findViewById<TableRow>(R.id.dialog_text_color).setOnClickListener {
            val title = resources.getString(R.string.color_texto_y_fondo)
            val items = resources.getStringArray(R.array.completa_color_texto_fondo_keys)
            val values = resources.getStringArray(R.array.completa_color_texto_fondo_values)
            showSettingsItems(title, items, values, Constants.key_settings_color_text_background, Constants.default_settings_color_text_background)
        }
        dialog.findViewById<TableRow>(R.id.dialog_text_size).setOnClickListener {
            val title = resources.getString(R.string.size_texto)
            val items = resources.getStringArray(R.array.completa_tamanyo_keys)
            val values = resources.getStringArray(R.array.completa_tamanyo_values)
            showSettingsItems(title, items, values, Constants.key_settings_size_text_standard_mode, Constants.default_settings_size_text_standard_mode)
        }
        dialog.findViewById<TableRow>(R.id.dialog_tipo_fuente).setOnClickListener {
            val title = resources.getString(R.string.tipo_fuente)
            val items = resources.getStringArray(R.array.completa_fuente_keys)
            val values = resources.getStringArray(R.array.completa_fuente_values)
            showSettingsItems(title, items, values, Constants.key_settings_type_font, Constants.default_settings_type_font)
        }


        dialog.findViewById<TableRow>(R.id.dialog_velocidad_texto).visibility = View.GONE
        dialog.findViewById<TableRow>(R.id.dialog_vibrar_al_recibir_texto).visibility = View.GONE

        // The send-only-on-Enter switch is offered only with a BLE or Wi-Fi connection.
        if (activityParent.isBleCon() || activityParent.isWifiCon()) {
            val only_enter_switch = dialog.findViewById<Switch>(R.id.switch_enter)
            only_enter_switch.isChecked = sharedPref.getBoolean(Constants.key_enviar_solo_enter, Constants.default_enviar_solo_enter)
            // Writes the preference and then reads it back into only_enter, so the watcher uses
            // the new value at once.
            only_enter_switch.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    sharedPref.edit().putBoolean(Constants.key_enviar_solo_enter, true).apply()
                } else {
                    sharedPref.edit().putBoolean(Constants.key_enviar_solo_enter, false).apply()
                }
                only_enter = sharedPref.getBoolean(Constants.key_enviar_solo_enter, Constants.default_enviar_solo_enter)
            }

        } else {
            dialog.findViewById<TableRow>(R.id.dialog_enviar_solo_enter).visibility = View.GONE
        }


        dialog.show()
    }

    /**
     * items and values are parallel arrays, so values needs an entry for each index of items. A
     * row starts checked when the stored preference equals its value.
     */
    override fun showSettingsItems(titleMenu: String, items: Array<String>, values: Array<String>, key: String, defaultValue: String) {
        val dialogSettingItems = Dialog(requireContext())
        dialogSettingItems.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogSettingItems.setContentView(R.layout.dialog_settings_items)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        (dialogSettingItems.findViewById<View>(R.id.dialog_Title) as TextView).text = titleMenu

        rows = ArrayList()
        for (i in items.indices) {
            val item = RowSettingsItems()
            item.title = items[i]
            item.value = values[i]
            item.key = key
            if (sharedPref.getString(key, defaultValue) == values[i])
                item.setChecked(true)
            rows.add(item)
        }

        val listView = dialogSettingItems.findViewById<View>(R.id.list_items) as RecyclerView
        listView.layoutManager = LinearLayoutManager(requireContext())
        val mAdapter = SettingsItemsAdapter(rows, context, null)
        listView.adapter = mAdapter


        // A second adapter built on the same rows acts as the touch listener. Tapping an unchecked
        // row calls setSetting, redraws the list and restyles every paragraph; tapping a checked
        // row only closes the dialog.
        listView.addOnItemTouchListener(SettingsItemsAdapter(rows, context, object : SettingsItemsAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (!rows[position].isChecked) {
                    rows[position].setSetting(context)
                    mAdapter.notifyDataSetChanged()
                    prepareTextView()
                }
                dialogSettingItems.cancel()
            }

        }))

        dialogSettingItems.show()
    }


    override fun finishActivity() {
        activityParent.finishActivity()
    }

    override fun isFinishingActivity(): Boolean {
        return activityParent.isFinishingActivity()
    }

    /**
     * FUNCTION METHODS STT.
     */
    override fun initSTT(init: Boolean) {
        // Dictation acts only on the last paragraph, the child at childCount - 1.
        val currentParagraph = getListParagraphsView()!!.getChildAt(getListParagraphsView()!!.childCount - 1) as EditText
        if (init) {
            val sharePrefs = PreferenceManager.getDefaultSharedPreferences(context)
            // When no recognizer language is stored, the app language preference is copied in,
            // with "en-EN" as its default.
            if (sharePrefs.getString("settings_language_speechrecognizer", "").isEmpty()) {//Setear defecto
                sharePrefs.edit().putString("settings_language_speechrecognizer", UserPreferences.getSharedPreferenceString(requireContext(), Constants.PREFERENCE_LANGUAGE, "en-EN")).apply()
            }
            // The locale's display name is shown as the document subtitle.
            val locale = Locale.forLanguageTag(sharePrefs.getString("settings_language_speechrecognizer", "en-En"))
            val language = locale.displayName
            activityParent.setDocumentSubTitle(language)
            startSpeech()
            // initTTS(false) does not call initSTT, so the two toggles cannot recurse into each
            // other.
            initTTS(false)
            // Removing the key listener stops typing in the last paragraph, so only dictation
            // writes there.
            currentParagraph.keyListener = null
            currentParagraph.isClickable = false
            currentParagraph.isCursorVisible = false
        } else {
            activityParent.setDocumentSubTitle("")
            stopSpeech()//Ponemos imagen de microfono off accesibility
            // Restores the listener captured in createNewParagraph.
            currentParagraph.keyListener = listener
            currentParagraph.isClickable = true
            currentParagraph.isCursorVisible = true

        }
        // The presenter is told last, after the views show the new state.
        mSpeechPresenterSpeechRecognizer.initSTT(init)

    }

    /**
     * initTTS(true) calls initSTT(false), which only stops dictation, so the two toggles never
     * loop.
     */
    override fun initTTS(init: Boolean) {
        if (view!!.findViewById<ImageView>(R.id.tts_editor) != null) {
            if (init) {
                val iconImageView = view!!.findViewById<ImageView>(R.id.tts_editor)
                iconImageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_volume_up))
                iconImageView.contentDescription = getString(R.string.vol_off)
                mTTS = true
                Toast.makeText(context, getString(R.string.vol_initialized), Toast.LENGTH_SHORT).show()
                initSTT(false)
            } else {
                val iconImageView = view!!.findViewById<ImageView>(R.id.tts_editor)
                iconImageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_volume_off))
                iconImageView.contentDescription = getString(R.string.vol_on)
                mTTS = false
            }
            presenter.initTTS(init)
        }
    }

    /**
     * INTERFAZ NOTEBOOK.
     */

    override fun setText(text: ArrayList<String>) {

    }

    /**
     * Reads the views rather than the lists, so it reflects text the lists have not caught up
     * with.
     */
    override fun getTextNotebook(): ArrayList<String> {
        val listString = ArrayList<String>()
        for (i in 0 until getListParagraphsView()!!.childCount) {
            val paragraph = getListParagraphsView()!!.getChildAt(i) as EditText
            listString.add(paragraph.text.toString())
        }

        return listString
    }

    override fun clearNotebook() {
        // Clears the views and both lists together so indexes stay aligned.
        view!!.findViewById<LinearLayout>(R.id.ll_list_paragraphs).removeAllViews()
        mListParagraphs.clear()
        mListMapParagraphs.clear()
        mCurrentParagraphIndex = -1
        // createNewParagraph sets the index to 0, as the new paragraph is the first one.
        createNewParagraph(null)
    }


    /**
     * Also refreshes only_enter, because setStyleParagraph reads it from preferences.
     */
    override fun prepareTextView() {
        setBackgroundColor()
        for (i in 0 until getListParagraphsView()!!.childCount) {
            val textView = getListParagraphsView()!!.getChildAt(i) as EditText
            setStyleParagraph(textView)
        }


    }

    /**
     * Uses the current paragraph's window token. getCurrentParagraphView creates a paragraph when
     * none exist.
     */
    override fun hideInputMethod() {//Oculta el teclado si está activo
        if (activity != null) {
            val inputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (inputMethodManager.isActive && getCurrentParagraphView() != null) {
                val manager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(getCurrentParagraphView()!!.windowToken, 0)
            }
        }
    }

    /**
     * Side effect: with no paragraphs, it sets the index to -1 and creates one, which sets the
     * index to 0. With the index at -1 and paragraphs present, getChildAt returns null, and so
     * does this method.
     */
    override fun getCurrentParagraphView(): EditText? {
            var currentParagraph: EditText? = null
            if (getListParagraphsView() != null) {
                if (getListParagraphsView()!!.childCount == 0) {
                    mCurrentParagraphIndex = -1
                    createNewParagraph(null)
                }
                currentParagraph = getListParagraphsView()!!.getChildAt(mCurrentParagraphIndex) as EditText?
            }
            return currentParagraph
        }

    /**
     * Same side effect as getCurrentParagraphView; returns the last child regardless of focus.
     */
    override fun getLastParagraphView(): EditText? {//obtenemos el ultimo edit text que es el que esta escribiendo el usuario
            var lastParagraph: EditText? = null
            if (getListParagraphsView() != null) {
                if (getListParagraphsView()!!.childCount == 0) {
                    mCurrentParagraphIndex = -1
                    createNewParagraph(null)
                }
                lastParagraph = getListParagraphsView()!!.getChildAt(getListParagraphsView()!!.childCount - 1) as EditText?
            }
            return lastParagraph
        }

    override fun getListParagraphs() = mListParagraphs

    /**
     * Throws when the fragment has no view, because of view!!.
     */
    override fun getListParagraphsView(): LinearLayout = view!!.findViewById(R.id.ll_list_paragraphs)

    /**
     * Joins every paragraph except the last, each followed by "\n". For example, "a", "b", "c"
     * gives "a\nb\n"; zero or one paragraph gives "".
     */
    override fun getRecognizedText(): String {
            var text = ""
            if (getListParagraphsView() != null) {
                if (getListParagraphsView()!!.childCount > 0) {
                    for (i in 0 until getListParagraphsView()!!.childCount - 1) {
                        text += (getListParagraphsView()!!.getChildAt(i) as EditText).text.toString() + "\n"
                    }
                }
            }
            return text
        }

    /**
     * For example, 3 paragraphs give 2; no paragraphs give 0, the same as one.
     */
    override fun getLastParagraphIndex() = if (getListParagraphsView()!!.childCount > 0) getListParagraphsView()!!.childCount - 1 else 0

    override fun getCurrentParagraphIndex() = mCurrentParagraphIndex

    override fun setCurrentParagraphIndex(currentParagraphIndex: Int) {
            this.mCurrentParagraphIndex = currentParagraphIndex
        }


    /**
     * Changes only mListParagraphs; the view and the map keep their text.
     */
    override fun setLastParagraph(paragraph: String) {
        if (mListParagraphs.size > 0) {
            mListParagraphs[mListParagraphs.size - 1] = paragraph//Se sustituye el parrafo que ha recibido el transmisor
        }
    }


    /**
     * Stops at childCount - 1, so the last paragraph's cursor stays as initSTT or
     * createNewParagraph set it.
     */
    override fun setCursorVisibleEachParagraph(cursorVisible: Boolean) {
        if (getListParagraphsView()!!.childCount > 0) {
            for (i in 0 until getListParagraphsView()!!.childCount - 1) {
                val v = getListParagraphsView()!!.getChildAt(i) as EditText
                v.isCursorVisible = cursorVisible
            }
        }
    }

    /**
     * Reads the colour mode, size and font preferences, and also reloads only_enter. The mode
     * string picks the text and hint colour; an unknown mode keeps the theme colour.
     */
    override fun setStyleParagraph(paragraph: EditText): EditText {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val displayMode = preferences.getString(Constants.key_settings_color_text_background, Constants.default_settings_color_text_background)
        val sizeValue = preferences.getString(Constants.key_settings_size_text_standard_mode, Constants.default_settings_size_text_standard_mode)
        val typeFont = preferences.getString(Constants.key_settings_type_font, Constants.default_settings_type_font)
        only_enter = preferences.getBoolean(Constants.key_enviar_solo_enter, Constants.default_enviar_solo_enter)



        if (displayMode != null) {
            when (displayMode) {
                "negro_blanco" -> {
                    paragraph.setTextColor(ContextCompat.getColor(requireContext(), R.color.vi_negro))
                    paragraph.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.vi_negro))
                }
                "blanco_negro" -> {
                    paragraph.setTextColor(ContextCompat.getColor(requireContext(), R.color.vi_blanco))
                    paragraph.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.vi_blanco))
                }
                "amarillo_azul" -> {
                    paragraph.setTextColor(ContextCompat.getColor(requireContext(), R.color.vi_amarillo))
                    paragraph.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.vi_amarillo))
                }
                "grisoscuro_gris" -> {
                    paragraph.setTextColor(ContextCompat.getColor(requireContext(), R.color.vi_grisoscuro))
                    paragraph.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.vi_grisoscuro))
                }
                "gris_grisoscuro" -> {
                    paragraph.setTextColor(ContextCompat.getColor(requireContext(), R.color.vi_gris))
                    paragraph.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.vi_gris))
                }                else -> {
                }
            }
        }


        // The size preference must hold an integer string; for example, "24" becomes 24f in sp,
        // and a non-numeric value throws NumberFormatException.
        paragraph.textSize = sizeValue.toInt().toFloat()
        // The font preference names an asset file; for example, a value X loads
        // "en/fonts/app/X.ttf". createFromAsset throws if the file is missing.
        paragraph.typeface = Typeface.createFromAsset(requireContext().assets, "en/fonts/app/$typeFont.ttf")
        return paragraph
    }

    /**
     * Sets the scroll view background so it pairs with the text colour from setStyleParagraph; for
     * example, "negro_blanco" gives vi_negro text on vi_blanco.
     */
    override fun setBackgroundColor() {
        if (view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs) != null) {
            val displayMode = PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.key_settings_color_text_background, Constants.default_settings_color_text_background)
            if (displayMode != null) {
                when (displayMode) {
                    "negro_blanco" -> view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.vi_blanco))
                    "blanco_negro" -> view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.vi_negro))
                    "amarillo_azul" -> view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.vi_azul))
                    "gris_grisoscuro" -> view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.vi_grisoscuro))
                    "grisoscuro_gris" -> view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.vi_gris))
                    else -> {
                    }
                }
            }
        }
    }//Coger color seleccionado



    /**
     * Returns false when the fragment is not attached.
     */
    override fun isActivityFinishing(): Boolean {
        return if (activity != null) requireActivity().isFinishing else false
    }

    /**
     * True with no paragraphs, or with exactly one empty paragraph. Two or more paragraphs give
     * false even when all are empty.
     */
    override fun isTextEmpty(): Boolean {
        return if (getListParagraphsView()!!.childCount != 0) {
            getCurrentParagraphView() != null && getListParagraphsView()!!.childCount == 1 && getCurrentParagraphView()!!.text.toString().isEmpty()
        } else true
    }

    /**
     * Registers a new global layout listener on every call, so calling it twice reacts twice.
     * Keyboard height is the root height minus the visible bottom; for example, 2000 px and a
     * bottom of 1200 give 800, which is over 300 (15%), so the keyboard counts as shown.
     */
    override fun isKeyBoardVisibleListener() {//Este método muestra un mensaje por consola si el teclado está o no visible
        getListParagraphsView()!!.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val r = Rect()
                        getListParagraphsView()!!.getWindowVisibleDisplayFrame(r)
                        val screenHeight = getListParagraphsView()!!.rootView.height

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        val keypadHeight = screenHeight - r.bottom
                        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened
                            isSoftKeyBoardVisible = true
                            // Shows or hides the cursor on every paragraph except the last,
                            // following the keyboard.
                            setCursorVisibleEachParagraph(true)
                            Utils.printLog(TAG, "Teclado visible")
                        } else {
                            setCursorVisibleEachParagraph(false)
                            // keyboard is closed
                            isSoftKeyBoardVisible = false
                            Utils.printLog(TAG, "Teclado oculto")
                        }
                    }
                })
    }

    /**
     * Below Android M it returns true. On M and later it returns false whenever RECORD_AUDIO is
     * not granted and requests it; both branches request the same way and differ only in the log.
     * The outcome arrives in onRequestPermissionsResult.
     */
    override fun checkPermissions(): Boolean {
        var result = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permiso de RECORD_AUDIO no esta concedido")
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    result = false
                    Log.i(TAG, "Solicitando permiso")
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), Constants.AUDIO_RECORD_REQUEST_CODE)
                } else {
                    result = false
                    Log.i(TAG, "Solicitando permiso por primera vez")
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), Constants.AUDIO_RECORD_REQUEST_CODE)
                }
            }
        }
        return result
    }


    /**
     * Actualiza el parrafo cuando se inicializa el Speech Recognizer
     */
    override fun updateListParagraph() {
        // Copies each view's text into both lists by index. A failure at one index, such as lists
        // shorter than the views, is printed and that index is skipped.
        for (i in 0 until getListParagraphsView()!!.childCount) {
            try {
                val paragraph = getListParagraphsView()!!.getChildAt(i) as EditText
                val content = paragraph.text.toString()
                mListParagraphs[i] = content
                val map = mListMapParagraphs[i] as HashMap<String, Any>
                map.remove("content")
                map.put("content", content)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Moves only the caret to the end of the last paragraph, and only when that paragraph has
     * focus.
     */
    override fun scrollToBottom() {
        if (getLastParagraphView() != null && getLastParagraphView()!!.isFocused)
            getLastParagraphView()!!.setSelection(getLastParagraphView()!!.text.toString().length)
    }

    /**
     * isSpeech must be true before paragraphs are created during dictation, so that they start
     * locked.
     */
    override fun startSpeech() {
        val iconImageView = requireView().findViewById<ImageView>(R.id.stt_editor)
        iconImageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_mic_black))
        iconImageView.contentDescription = getString(R.string.mic_off)
        isSpeech = true
        updateListParagraph()
        Toast.makeText(context, getString(R.string.mic_initialized), Toast.LENGTH_SHORT).show()

    }

    /**
     * Does not give the key listener back to the paragraph; initSTT(false) does that. The
     * permission denial path calls only this.
     */
    override fun stopSpeech() {
        val iconImageView = requireView().findViewById<ImageView>(R.id.stt_editor)
        iconImageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_mic_off_black))
        iconImageView.contentDescription = getString(R.string.mic_on)
        isSpeech = false
    }

    /**
     * numorder is 1-based; for example, 3.0 writes to child 2. An index past the last paragraph is
     * ignored. setText fires the watcher, which may send the text again under the rules in
     * onTextChanged.
     */
    override fun setText(paragraph: String, numorder: Double) {
        val index = numorder.toInt() - 1
        if (index < getListParagraphsView()!!.childCount) {
            val editText = getListParagraphsView()!!.getChildAt(index) as EditText
            editText.setText(paragraph)
        }
    }

    override fun createNewParagraph(paragraph: String?) {

        Utils.printLog(TAG, "PARRAFO CREADO EN LA INTERFAZ")
        var focusNewParagraph = false
        val editText = EditText(ContextThemeWrapper(context, R.style.EditText))
        val map = HashMap<String, Any>()
        map["type"] = "paragraph"
        // The next 1-based position; for example, with 2 paragraphs the new one gets 3.0.
        map["numorder"] = (getListParagraphsView()!!.childCount + 1).toDouble()//us numorder del parrafo antes de crear un parrafo


        // The string and map are appended together, so index i in both lists matches child i.
        if (paragraph == null) {
            mListParagraphs.add("")
            map["content"] = ""
            mListMapParagraphs.add(map)
        } else {
            editText.setText(paragraph)
            mListParagraphs.add(paragraph)
            map["content"] = paragraph
            mListMapParagraphs.add(map)

        }


        // With paragraphs already present, the new paragraph gets a 40 px top margin. The old last
        // paragraph gets its key listener back and its caret at the end, so during dictation only
        // the newest paragraph stays locked.
        if (getListParagraphsView() != null && getListParagraphsView()!!.childCount > 0) {
            val params = TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 40, 0, 0)
            editText.layoutParams = params

            (getListParagraphsView()!!.getChildAt(getListParagraphsView()!!.childCount - 1) as EditText).apply {
                keyListener = listener
                isClickable = true
                isCursorVisible = true
                if (length() > 0) {
                    setSelection(length())
                }
            }

            // A lone paragraph is shrunk from full height to wrap-content so that both paragraphs
            // fit.
            if (getListParagraphsView()!!.childCount == 1) {
                (getListParagraphsView()!!.getChildAt(getListParagraphsView()!!.childCount - 1) as EditText).layoutParams = TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT)
            }

            // Focus follows to the new paragraph only if the old last paragraph had it.
            if (getLastParagraphView() != null && getLastParagraphView()!!.isFocused)
                focusNewParagraph = true
            else
                focusNewParagraph = false
        } else if (getListParagraphsView() != null && getListParagraphsView()!!.childCount == 0) {
            // The first paragraph fills the whole container and takes focus. Its focus listener is
            // set only after this, so the index is set here.
            editText.layoutParams = TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT)
            editText.requestFocus()
            mCurrentParagraphIndex = 0
        }

        // Captured before the dictation block below nulls the listener, so it holds the EditText's
        // own key listener.
        listener = editText.keyListener
        // The same watcher instance serves every paragraph.
        editText.addTextChangedListener(changeListener)
        editText.gravity = Gravity.TOP
        var editTextNewParagraph = setStyleParagraph(editText)

        // During dictation, the new last paragraph starts locked like the one before it.
        if (isSpeech) {
            editTextNewParagraph!!.keyListener = null
            editTextNewParagraph!!.isClickable = false
            editTextNewParagraph!!.isCursorVisible = false
        }

        getListParagraphsView()!!.addView(editTextNewParagraph)
        // The focus listener goes on the view just added. indexOfChild is computed when focus
        // arrives, so the index stays right after removals shift positions.
        getLastParagraphView()!!.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                mCurrentParagraphIndex = getListParagraphsView()!!.indexOfChild(v)
            }
        }
        // Requested after addView, so the focus listener is already in place and records the
        // index.
        if (focusNewParagraph) {
            editTextNewParagraph.requestFocus()
        }
    }



    /**
     * The host must implement IFragmentTransmitterActivityParent, or this throws; injectFragment
     * is called with this fragment right after it is stored.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is IFragmentTransmitterActivityParent) {
            activityParent = context
            activityParent.injectFragment(this)
        } else {
            throw RuntimeException("${context!!} debe implementar activityParent")
        }
    }

    /**
     * Only grantResults[0] is checked, because one permission is requested. A grant starts the
     * speech service through the presenter; a denial resets the mic icon and isSpeech. Other
     * request codes go to super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == Constants.AUDIO_RECORD_REQUEST_CODE) {
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "El permiso ha sido aceptado")
                mSpeechPresenterSpeechRecognizer.initServiceSpeech()
            } else {
                Log.i(TAG, "El permiso ha sido rechado")
                stopSpeech()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Rebuilds mListMapParagraphs from the views, numbering them 1..n. The new maps hold only
     * "content" and "numorder", without "type" or "userName". If anything throws, the old list
     * stays in place.
     */
    override fun onStop() {
        val listFinal = ArrayList<Map<String, Any>>()
        try {
            for (i in 0 until getListParagraphsView()!!.childCount) {
                val map = HashMap<String, Any>()
                val editText = getListParagraphsView()!!.getChildAt(i) as EditText

                map["content"] = editText.text.toString()
                map["numorder"] = (i + 1).toDouble()

                listFinal.add(map)
            }
            // Replaces the list object, so a list obtained earlier from getListMapParagraphs is no
            // longer the one used.
            mListMapParagraphs = listFinal
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onStop()
    }




    /**
     * Needs event to be set, which happens in onActivityCreated. It saves whatever
     * mListMapParagraphs holds, normally the list rebuilt in onStop.
     */
    override fun onDestroy() {
        Event.saveEvent(event, DataHelper.getInstance(context), mListMapParagraphs)
        mSpeechPresenterSpeechRecognizer.onDestroy()
        presenter.closeService()
        super.onDestroy()
    }

    /**
     * Posted to the view's queue, so it runs after the current work on the main thread. Paragraphs
     * are appended after any already present, and createNewParagraph resets the index from -1 to 0
     * only when the container is empty.
     */
    override fun restoreTextOfListParagraphs(listParagraphs: ArrayList<String>) {
        val runnable = Runnable {
            mCurrentParagraphIndex = -1
            for (paragraph in listParagraphs) {
                createNewParagraph(paragraph)
            }
        }
        getListParagraphsView().post(runnable)
    }

    /**
     * The question, "userName: content", takes the paragraph at its numorder (the server numbers it
     * after the last paragraph sent), or a new one after the last, and can no longer be edited. What
     * was written there and not sent yet moves to a new paragraph below it, where writing goes on.
     */
    override fun addQuestion(map: Map<String, Any>) {
        // numorder must be a Double, or the cast throws; for example, 4.0 gives index 3.
        val index = (map["numorder"] as Double).toInt() - 1
        // Pads with empty paragraphs; for example, with 2 paragraphs and index 3, two are created.
        while (index >= getListParagraphsView().childCount)
            createNewParagraph(null)
        val question = getListParagraphsView().getChildAt(index) as EditText
        val text = question.text.toString()
        // The watcher is removed first, so the question text is not sent back as a paragraph.
        question.removeTextChangedListener(changeListener)
        question.setText("${map["userName"]}: ${map["content"]}")
        createNewParagraph(text)
        // Runs after createNewParagraph, which gives the key listener back to the previous last
        // paragraph, so a question in the last position still ends up read-only.
        question.keyListener = null
    }
}
