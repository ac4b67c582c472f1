/*
 * Shows an editable notebook as a vertical list of EditText paragraphs inside ll_list_paragraphs,
 * with buttons for speech recognition, text to speech, word mode, accessibility and full screen.
 * mListParagraphs mirrors the paragraph texts and mCurrentParagraphIndex follows the focused
 * paragraph, while one shared TextWatcher removes emptied paragraphs, toggles the parent's save
 * and share options, and splits a paragraph on Enter. onAttach must run first: it sets the parent,
 * decides whether that parent is the main activity and calls injectFragment. With the main
 * activity the text is loaded from UserPreferences in onActivityCreated and stored in onPause;
 * with any other parent it is handed to saveEvent in onDestroy.
 */
package es.ua.abilityconnect.view.fragments

import android.Manifest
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
import android.text.Editable
import android.text.TextWatcher
import android.text.method.KeyListener
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.Toast

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.model.utils.UserPreferences
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterNotebook
import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer
import es.ua.abilityconnect.view.interfaces.ISpeechRecognizerView
import es.ua.abilityconnect.view.interfaces.activities.IActivityMain
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebookActivityParent

import java.util.Locale

import javax.inject.Inject

class FragmentNotebook : Fragment(), IFragmentNotebook, ISpeechRecognizerView {

    /**
     * Written to the bundle in onSaveInstanceState and reapplied through setFullScreen in
     * onActivityCreated.
     */
    private var mFullScreen = false
    /**
     * Current text-to-speech state; the TTS button passes its negation to initTTS.
     */
    private var mTTS = false
    private lateinit var activityParent: IFragmentNotebookActivityParent // Actividad padre del fragment
    /**
     * Lateinit and never assigned in this class, so it is only usable after onAttach has called
     * injectFragment.
     */
    @Inject
    lateinit var mSpeechPresenterSpeechRecognizer: IPresenterSpeechRecognizer
    private val TAG = "FragmentNotebook"
    /**
     * Only stored and returned through its setter and getter here; nothing in this class reads it
     * otherwise.
     */
    private var continueMobileData: Boolean = false
    /**
     * Set in onAttach when the context is an IActivityMain; it decides whether text goes to
     * UserPreferences (main) or to saveEvent in onDestroy (others).
     */
    private var isActivityMainParent: Boolean = false
    /**
     * Key listener taken from the most recently created paragraph; createNewParagraph assigns it
     * to the previous last paragraph, and that read only happens once a paragraph exists, so the
     * lateinit is set by then.
     */
    private lateinit var listener: KeyListener
    @Inject lateinit var presenter: IPresenterNotebook
    /**
     * Speech recognition state, saved under "STT"; restoring it only sets the flag and does not
     * restart recognition.
     */
    private var isSpeech: Boolean = false
    /**
     * Updated only by the global layout listener added in isKeyBoardVisibleListener.
     */
    var isSoftKeyBoardVisible = false
    /**
     * Child index in ll_list_paragraphs; -1 means "rebuilding", and createNewParagraph always
     * overwrites it with the new child's index.
     */
    var mCurrentParagraphIndex = 0
    /**
     * Not kept in step with typing: it changes on paragraph creation or removal, setLastParagraph,
     * updateListParagraph and onStop, and the last two replace the list object, so references
     * obtained earlier go stale.
     */
    private var mListParagraphs: ArrayList<String> = ArrayList()
    /**
     * A single watcher is attached to every paragraph. It reads the edited text from s but acts on
     * the paragraph at the current index, so it relies on the edited paragraph being the focused
     * one.
     */
    private val changeListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

            // Runs when the edited paragraph has just become empty.
            if (getListParagraphsView() != null && s.toString().isEmpty()) {
                val currentParagraphIndex = getCurrentParagraphIndex()
                // Not the first paragraph: it is removed and focus moves to the previous one.
                // Example: with three paragraphs, emptying index 2 removes it, sets the index to 1
                // and focuses paragraph 1.
                if (currentParagraphIndex > 0) {
                    getListParagraphsView().removeViewAt(currentParagraphIndex)
                    getListParagraphs().removeAt(currentParagraphIndex)
                    setCurrentParagraphIndex(currentParagraphIndex - 1)

                    getCurrentParagraphView()!!.requestFocus()
                    // Gives the newly focused paragraph the 80 px top margin that
                    // createNewParagraph uses for non-first paragraphs.
                    val rTextViewParams = TableLayout.LayoutParams(TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    rTextViewParams.setMargins(0, 80, 0, 0)
                    getCurrentParagraphView()!!.layoutParams = rTextViewParams
                } else {
                    // The first paragraph is removed only if others remain, so the notebook keeps
                    // at least one paragraph. The index stays 0, which now points at the former
                    // second paragraph.
                    if (getListParagraphsView() != null && getListParagraphsView().childCount > 1) {
                        getListParagraphsView().removeViewAt(currentParagraphIndex)
                        getListParagraphs().removeAt(currentParagraphIndex)
                        getCurrentParagraphView()!!.requestFocus()
                    }

                    // Modificar parametro width
                    val rTextViewParams = TableLayout.LayoutParams(TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    // That paragraph is now first, so it gets no top margin.
                    getCurrentParagraphView()!!.layoutParams = rTextViewParams
                }
            }


            // Modificar parametro width
            if (getListParagraphsView() != null && getListParagraphsView().childCount == 1) {
                // A lone paragraph fills the whole list height, as the first paragraph does when
                // it is created.
                getCurrentParagraphView()!!.layoutParams = TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }

            // isTextEmpty is true only with no paragraph or a single empty one, so several blank
            // paragraphs still show the save and share options.
            if (isTextEmpty()) {
                activityParent.showSaveOption(false)
                activityParent.showShareNotebookOption(false)
                // Clearing the stored text means an emptied notebook is not restored on the next
                // start. Only the main notebook's text is stored, as in setText and clearNotebook.
                if (isActivityMainParent)
                    UserPreferences.setEditorText(context!!, ArrayList())
            } else {
                activityParent.showSaveOption(true)
                activityParent.showShareNotebookOption(true)
            }

            // Creamos un parrafo cuando pulsamos intro
            if (PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean(Constants.key_settings_speech_intelligent, Constants.default_settings_speech_intelligent)) {


                // Splits only when the text is longer than one character, ends in a newline and
                // the last paragraph has focus, so Enter elsewhere just inserts a line break.
                // Example: "Hola\n" becomes "Hola" plus a new empty paragraph.
                if (s.toString().length > 1 && s.toString().substring(s.toString().length - 1, s.toString().length) == "\n" && getLastParagraphView() != null && getLastParagraphView()!!.isFocused) {
                    val text = s.toString().substring(0, s.toString().length - 1)

                    // setText re-enters this watcher; the text no longer ends in a newline, so no
                    // further split happens.
                    getCurrentParagraphView()!!.setText(text)
                    // The last paragraph is focused here, so createNewParagraph moves focus to the
                    // new paragraph.
                    this@FragmentNotebook.createNewParagraph("")
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


        }

    }

    /**
     * Only the three mode flags go into the bundle; paragraph text is restored from
     * UserPreferences, and only for the main activity.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Guardar estados
        outState.putBoolean("FULLSCREEN", mFullScreen)
        outState.putBoolean("STT", isSpeech)
        outState.putBoolean("TTS", mTTS)

    }

    /**
     * The layout must contain every id looked up later; most lookups use the result without a null
     * check.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_editor_principal, container, false)
    }

    /**
     * Order: restore flags, wire buttons, apply background, then build paragraphs. The view exists
     * here because onCreateView has already returned it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // Restaurar ultima informacion disponible
        if (savedInstanceState != null) {
            // Reconocimiento de voz
            isSpeech = savedInstanceState.getBoolean("STT")
            // Texto a voz
            mTTS = savedInstanceState.getBoolean("TTS")
            // Pantalla completa
            mFullScreen = savedInstanceState.getBoolean("FULLSCREEN")
            if (mFullScreen) {
                setFullScreen(true)
            }

        }
        // Toggles recognition by passing the opposite of the current state.
        this.view!!.findViewById<ImageView>(R.id.stt_editor).setOnClickListener { initSTT(!isSpeech) }
        this.view!!.findViewById<ImageView>(R.id.tts_editor).setOnClickListener {

            // Comprobamos que hay texto
            if (!isTextEmpty()) {
                initTTS(!mTTS)
            } else {
                Toast.makeText(context, getString(R.string.no_text_to_speech),
                        Toast.LENGTH_SHORT).show()
            }
        }

        // Escuchar eventos de botones
        this.view!!.findViewById<ImageView>(R.id.word_mode_editor).setOnClickListener {

            // Comprobamos que hay texto
            if (!isTextEmpty()) {
                // Passes the parent's document title, or null when it has none.
                val title = if (activityParent.getDocumentTitle() != null) activityParent.getDocumentTitle() else null
                presenter.launchWordMode(title)
            } else {
                Toast.makeText(context, getString(R.string.no_text_to_show),
                        Toast.LENGTH_SHORT).show()
            }
        }
        this.view!!.findViewById<ImageView>(R.id.accessibility_editor).setOnClickListener {
            // Passes this fragment as the argument of the parent's accessibility dialog.
            activityParent.showAccessibilityDialog(this)
        }
        this.view!!.findViewById<ImageView>(R.id.fullscreen_editor).setOnClickListener { setFullScreen(!mFullScreen) }
        // Actualizar colores fondo
        setBackgroundColor()



        // Asignar textos guardados al editor o dejar un parrafo vacio
        if (isActivityMainParent) {
            // Only the main activity restores stored text; the result is dereferenced with !!, so
            // it must not be null. Other parents get their first paragraph from setText,
            // restoreTextOfListParagraphs or the lazy creation in getCurrentParagraphView.
            val listParagraphs = UserPreferences.getEditorText(context!!)
            mListParagraphs.clear()
            if (listParagraphs!!.isNotEmpty()) {
                for (paragraph in listParagraphs) {
                    mListParagraphs.add(paragraph)
                    createNewParagraph(paragraph)
                }
            } else {
                // With nothing stored, one empty paragraph is created so there is always a field
                // to type into.
                createNewParagraph(null)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Restyles every paragraph on each start, so changed colour, size or font settings apply
        // when the user returns.
        prepareTextView()
    }

    /**
     * Returns true on API levels below 23 or when RECORD_AUDIO is granted. Otherwise it requests
     * the permission and returns false, and the result arrives in onRequestPermissionsResult. Both
     * branches send the same request and differ only in the log line.
     */
    override fun checkPermissions(): Boolean {
        var permisoConcedido = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context!!.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permiso de RECORD_AUDIO no esta concedido")
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    // El permiso se rechazo anteriormente
                    Log.i(TAG, "Solicitando permiso")
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), Constants.AUDIO_RECORD_REQUEST_CODE)
                    permisoConcedido = false
                } else {
                    Log.i(TAG, "Solicitando permiso por primera vez")
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), Constants.AUDIO_RECORD_REQUEST_CODE)
                    permisoConcedido = false
                }
            }
        }

        return permisoConcedido

    }

    /**
     * A getter with a side effect: on an empty list it sets the index to -1 and creates a
     * paragraph, adding a view and a "" list entry, so the index ends at 0.
     */
    override fun getCurrentParagraphView(): EditText? {
        if (getListParagraphsView() != null) {
            if (getListParagraphsView().childCount == 0) {
                setCurrentParagraphIndex(-1)
                createNewParagraph(null)
            }
            // getChildAt returns null for an index outside the children, which the nullable cast
            // passes through.
            return getListParagraphsView().getChildAt(getCurrentParagraphIndex()) as EditText?

        } else {
            return null
        }
    }

    /**
     * Same lazy creation as getCurrentParagraphView, but it returns the last child whatever the
     * current index is.
     */
    override fun getLastParagraphView(): EditText? {
        if (getListParagraphsView() != null) {
            if (getListParagraphsView().childCount == 0) {
                setCurrentParagraphIndex(-1)
                createNewParagraph(null)
            }

            return getListParagraphsView().getChildAt(getListParagraphsView().childCount - 1) as EditText?

        } else {
            return null
        }
    }

    override fun getListParagraphs(): ArrayList<String> {
        return mListParagraphs
    }

    override fun getListMapParagraphs(): ArrayList<Map<String, Any>> {
        // Delegates to the speech presenter without touching the views.
        return mSpeechPresenterSpeechRecognizer.getListMapParagraphs()
    }


    /**
     * Looks the view up on every call and throws while the fragment has no view (before
     * onCreateView or after onDestroyView).
     */
    override fun getListParagraphsView() = this.view!!.findViewById<LinearLayout>(R.id.ll_list_paragraphs)

    override fun getRecognizedText(): String {
        var text = ""
        if (getListParagraphsView() != null && getListParagraphsView().childCount > 0) {
            // The range stops at childCount - 1, so the last paragraph is not included. Example:
            // "A", "B", "C" gives "A\nB\n", and one paragraph gives "".
            for (i in 0 until (getListParagraphsView().childCount - 1)) {
                val et = getListParagraphsView().getChildAt(i) as EditText
                text += et.text.toString() + "\n"
            }
        }

        return text
    }

    /**
     * Empty means no paragraph views or exactly one with no text.
     */
    override fun isTextEmpty(): Boolean {
        if (getListParagraphsView().childCount != 0) {
            if (getCurrentParagraphView() != null && getListParagraphsView().childCount == 1 && getCurrentParagraphView()!!.text.toString().isEmpty()) {
                return true
            } else {
                return false
            }
        } else {
            return true
        }
    }

    override fun getContinueMobileData(): Boolean {
        return continueMobileData
    }

    /**
     * Actualiza la variable que indica si se puede procesar voz con datos moviles
     *
     * @param continueMobileData Indica si se puede procesar voz con datos moviles
     */
    override fun setContinueMobileData(continueMobileData: Boolean) {
        this.continueMobileData = continueMobileData
    }

    /**
     * Changes only the string list, not the last EditText, and does nothing when the list is
     * empty.
     */
    override fun setLastParagraph(paragraph: String) {
        if (getListParagraphs().size > 0) {
            getListParagraphs()[getListParagraphs().size - 1] = paragraph
        }
    }

    override fun scrollToBottom() {
        if (getLastParagraphView() != null && getLastParagraphView()!!.isFocused) {
            // Uses the current paragraph's length for the last paragraph's cursor. Both are the
            // same view when the last paragraph has focus, because its focus listener sets the
            // current index.
            getLastParagraphView()!!.setSelection(getCurrentParagraphView()!!.text.toString().length)
        }
    }

    /**
     * Replaces every paragraph with one per entry. The index is set to -1 first, but
     * createNewParagraph overwrites it for each paragraph anyway. An empty list leaves no views
     * until a lazy getter creates one.
     */
    override fun setText(text: ArrayList<String>) {
        this.view!!.findViewById<LinearLayout>(R.id.ll_list_paragraphs).removeAllViews()
        mListParagraphs.clear()
        setCurrentParagraphIndex(-1)

        if (isActivityMainParent) {
            // Stored text is cleared immediately; onPause writes the current text back later.
            UserPreferences.setEditorText(context!!, ArrayList())
        }

        for (p in text) {
            createNewParagraph(p)

        }
    }

    override fun setDownAnim() {
        activityParent.setDownAnim()
    }

    override fun setUpAnim() {
        activityParent.setUpAnim()
    }

    override fun isActivityFinishing(): Boolean {
        return activity!!.isFinishing
    }

    override fun restoreTextOfListParagraphs(listParagraphs: ArrayList<String>) {
        // Posted to the list view's queue, so it runs later on the UI thread. It appends to the
        // existing paragraphs and mListParagraphs without clearing them.
        val r = Runnable {
            setCurrentParagraphIndex(-1)
            for (p in listParagraphs) {
                createNewParagraph(p)
            }
        }
        getListParagraphsView().post(r)
    }

    /**
     * Applies the colour, size and font preferences to one paragraph and returns it, so it can be
     * used inside addView.
     */
    override fun setStyleParagraph(paragraph: EditText): EditText {

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val backgroundColor = preferences.getString(Constants.key_settings_color_text_background, Constants.default_settings_color_text_background)
        val sizeText = preferences.getString(Constants.key_settings_size_text_standard_mode, Constants.default_settings_size_text_standard_mode)
        val fontType = preferences.getString(Constants.key_settings_type_font, Constants.default_settings_type_font)


        // Text colour is the counterpart of setBackgroundColor; for example "amarillo_azul" gives
        // vi_amarillo text on a vi_azul background. An unknown value leaves the colours unchanged.
        when (backgroundColor) {
            "amarillo_azul" -> {
                paragraph.setTextColor(ContextCompat.getColor(context!!, R.color.vi_amarillo))
                paragraph.setHintTextColor(ContextCompat.getColor(context!!, R.color.vi_amarillo))
            }
            "negro_blanco" -> {
                paragraph.setTextColor(ContextCompat.getColor(context!!, R.color.vi_negro))
                paragraph.setHintTextColor(ContextCompat.getColor(context!!, R.color.vi_negro))
            }
            "gris_grisoscuro" -> {
                paragraph.setTextColor(ContextCompat.getColor(context!!, R.color.vi_gris))
                paragraph.setHintTextColor(ContextCompat.getColor(context!!, R.color.vi_gris))
            }
            "blanco_negro" -> {
                paragraph.setTextColor(ContextCompat.getColor(context!!, R.color.vi_blanco))
                paragraph.setHintTextColor(ContextCompat.getColor(context!!, R.color.vi_blanco))
            }
            "grisoscuro_gris" -> {
                paragraph.setTextColor(ContextCompat.getColor(context!!, R.color.vi_grisoscuro))
                paragraph.setHintTextColor(ContextCompat.getColor(context!!, R.color.vi_grisoscuro))
            }
        }
        // Tamaño
        paragraph.textSize = Integer.parseInt(sizeText!!).toFloat()

        // Tipo de letra
        paragraph.typeface = Typeface.createFromAsset(context!!.assets, "en/fonts/app/$fontType.ttf")

        return paragraph
    }


    /**
     * Cambio del color de fondo del editor
     */
    override fun setBackgroundColor() {
        // Colours the scroll view, not the paragraphs; the null check does not cover view!!, which
        // still throws when there is no view.
        if (this.view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs) != null) {
            // Modificar el color del fondo segun la configuracion
            val backgroundColor = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(Constants.key_settings_color_text_background,
                            Constants.default_settings_color_text_background)

            when (backgroundColor) {
                "amarillo_azul" -> this.view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(context!!, R.color.vi_azul))
                "negro_blanco" -> this.view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(context!!, R.color.vi_blanco))
                "gris_grisoscuro" -> this.view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(context!!, R.color.vi_grisoscuro))
                "blanco_negro" -> this.view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(context!!, R.color.vi_negro))
                "grisoscuro_gris" -> this.view!!.findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(context!!, R.color.vi_gris))
            }
        }
    }

    /**
     * Indica si el teclado esta visible o no.
     * Se utiliza para mostrar el cursor solo en el parrafo que se
     * esta editando cuando el usuario oculte el teclado
     *
     * Mostrar cursor de todos los parrafos cuando el teclado aparece porque podemos editar cualquiera
     */
    override fun isKeyBoardVisibleListener() {
        // Each call adds another listener, and the shown code never removes one.
        getListParagraphsView().viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()

            getListParagraphsView().getWindowVisibleDisplayFrame(r)
            val heightDiff = getListParagraphsView().rootView.height - r.bottom

            // The keyboard counts as visible when more than 15% of the root height is hidden.
            // Example: root 2000 px, visible bottom 1100 px, difference 900 > 300, so it is
            // visible.
            if (heightDiff > getListParagraphsView().rootView.height * 0.15) {
                isSoftKeyBoardVisible = true
                setCursorVisibleEachParagraph(true)
                Utils.printLog(TAG, "Teclado visible")
            } else {
                setCursorVisibleEachParagraph(false)
                isSoftKeyBoardVisible = false
                Utils.printLog(TAG, "Teclado oculto")
            }
        }
    }

    /**
     * Rebuilds the list from the views in order and replaces mListParagraphs with a new list
     * object.
     */
    override fun updateListParagraph() {
        val listParagraphs = ArrayList<String>()
        for (i in 0 until getListParagraphsView().childCount) {
            val et = getListParagraphsView().getChildAt(i) as EditText
            listParagraphs.add(et.text.toString())
        }
        this.mListParagraphs = listParagraphs
    }

    override fun startSpeech() {
        this.view!!.findViewById<ImageView>(R.id.stt_editor).setImageDrawable(ContextCompat.getDrawable(context!!,
                R.drawable.ic_mic_black))
        this.view!!.findViewById<ImageView>(R.id.stt_editor).contentDescription = getString(R.string.mic_off)
        isSpeech = true
        // Saves the current paragraph texts into mListParagraphs before recognition starts.
        updateListParagraph()

        Toast.makeText(context, getString(R.string.mic_initialized),
                Toast.LENGTH_SHORT).show()
    }

    override fun stopSpeech() {
        this.view!!.findViewById<ImageView>(R.id.stt_editor).setImageDrawable(ContextCompat.getDrawable(context!!,
                R.drawable.ic_mic_off_black))
        this.view!!.findViewById<ImageView>(R.id.stt_editor).contentDescription = getString(R.string.mic_on)
        isSpeech = false
    }

    override fun sendParagraph(paragraph: String, numorder: Double) {
    }

    override fun createNewParagraph(paragraph: String?) {
        Utils.printLog(TAG, "PARRAFO CREADO EN LA INTERFAZ")

        // The new view is appended at the end, so its index is the child count before it is added.
        setCurrentParagraphIndex(getListParagraphsView().childCount)

        val et = EditText(ContextThemeWrapper(context, R.style.EditText))

        // A null paragraph adds "" to the list and leaves the EditText empty.
        if (paragraph == null) {

            mListParagraphs.add("")


        } else {
            // The text is set before the shared watcher is attached, so loading text does not
            // trigger removal or splitting.
            et.setText(paragraph)
            mListParagraphs.add(paragraph)

        }

        // Not the first paragraph: the new one gets the 80 px top margin, and the previous last
        // paragraph is adjusted below.
        if (getListParagraphsView() != null && getListParagraphsView().childCount > 0) {
            // Modificar Layout params

            val rTextViewParams = TableLayout.LayoutParams(TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            rTextViewParams.setMargins(0, 80, 0, 0)
            et.layoutParams = rTextViewParams

            val parragraph = getListParagraphsView().getChildAt(getListParagraphsView().childCount - 1) as EditText


            // Gives the previous last paragraph the key listener captured from the paragraph
            // created before this one.
            parragraph.keyListener = listener

            // Moves the cursor to the end of the previous paragraph.
            if (parragraph.length() > 0) {
                parragraph.setSelection(parragraph.length())
            }
            // When the previous paragraph was alone it filled the full height; switching it to
            // WRAP_CONTENT lets the new paragraph show below it.
            if (getListParagraphsView().childCount == 1) {
                // Modificar Layout params
                parragraph.layoutParams = TableLayout.LayoutParams(TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            }

            // Focus follows to the new paragraph only if the previous last paragraph had it, as
            // after Enter splitting. Bulk loading does not move focus.
            if (getLastParagraphView() != null && getLastParagraphView()!!.isFocused) {
                et.requestFocus()
            }


        } else if (getListParagraphsView() != null && getListParagraphsView().childCount == 0) {
            // Modificar Layout params
            et.layoutParams = TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            et.requestFocus()
        }

        // Captured for the next call to reuse at the keyListener assignment above.
        listener = et.keyListener

        et.addTextChangedListener(changeListener)

        et.gravity = Gravity.TOP

        getListParagraphsView().addView(setStyleParagraph(et))

        // The current index equals the new child's position here, so this gets the view just
        // added.
        val dynamicET = getListParagraphsView().getChildAt(getCurrentParagraphIndex()) as EditText
        dynamicET.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Keeps the current index on the focused paragraph; indexOfChild is read at focus
                // time, so it stays right after earlier paragraphs are removed.
                setCurrentParagraphIndex(getListParagraphsView().indexOfChild(v))
            }
        }


    }

    override fun getLastParagraphIndex(): Int {
        // Returns 0 both for an empty list and for a single paragraph.
        return if (getListParagraphsView().childCount > 0) {
            getListParagraphsView().childCount - 1

        } else {
            0
        }
    }

    override fun getCurrentParagraphIndex(): Int {
        return mCurrentParagraphIndex
    }

    override fun setCurrentParagraphIndex(index: Int) {
        mCurrentParagraphIndex = index
    }

    override fun setCursorVisibleEachParagraph(cursorVisible: Boolean) {
        if (getListParagraphsView().childCount > 0) {
            // The range stops at childCount - 1, so the last paragraph's cursor is not changed.
            // Example: three paragraphs update indices 0 and 1.
            for (i in 0 until getListParagraphsView().childCount - 1) {
                val et = getListParagraphsView().getChildAt(i) as EditText
                et.isCursorVisible = cursorVisible
            }
        }
    }

    /**
     * Like setText with an empty list, but it always ends with one fresh empty paragraph.
     */
    override fun clearNotebook() {
        this.view!!.findViewById<LinearLayout>(R.id.ll_list_paragraphs).removeAllViews()
        mListParagraphs.clear()
        setCurrentParagraphIndex(-1)
        if (isActivityMainParent)
            UserPreferences.setEditorText(context!!, ArrayList())

        createNewParagraph(null)
    }

    override fun showAlertDialog(title: String, message: String,
                                 titleButtonOk: String, listenerButtonOk: DialogInterface.OnClickListener,
                                 titleButtonCancel: String, listenerButtonCancel: DialogInterface.OnClickListener,
                                 titleButtonNeutral: String?, listenerButtonNeutral: DialogInterface.OnClickListener?,
                                 cancellable: Boolean, listenerCancellable: DialogInterface.OnCancelListener) {
        // Forwards every argument unchanged to the parent activity.
        activityParent.showAlertDialog(title, message, titleButtonOk, listenerButtonOk,
                titleButtonCancel, listenerButtonCancel, titleButtonNeutral, listenerButtonNeutral,
                cancellable, listenerCancellable)
    }

    /**
     * Runs on every onStart, so setting changes reach paragraphs that already exist.
     */
    override fun prepareTextView() {
        // Modificar color
        setBackgroundColor()

        // Modificar color, tamaño y fuente del texto
        for (i in 0 until getListParagraphsView().childCount) {
            val et = getListParagraphsView().getChildAt(i) as EditText
            setStyleParagraph(et)
        }
    }

    /**
     * Obtiene el texto del editor de texto y los almacena en una lista
     *
     * @return Lista de frases del editor de texto
     */
    override fun getTextNotebook(): ArrayList<String> {

        // Reads from the views, not mListParagraphs, so it reflects the latest typing and includes
        // empty paragraphs. Each call returns a new list.
        val text = ArrayList<String>()
        for (i in 0 until getListParagraphsView().childCount) {
            val et = getListParagraphsView().getChildAt(i) as EditText
            text.add(et.text.toString())
        }

        return text
    }

    /**
     * En caso de pulsar el boton del microfono se comienza el reconocimiento de voz,
     * desactivando el TTS
     */
    override fun initSTT(init: Boolean) {
        if (init) {
            // si el idioma no esta seleccionado,
            // establecerlo por el idioma seleccionado en la app
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // If no recognition language is stored, it is seeded from the app language preference,
            // falling back to "en-EN".
            if (preferences.getString("settings_language_speechrecognizer", "").isEmpty()) {
                preferences.edit().putString(
                        "settings_language_speechrecognizer", UserPreferences.getSharedPreferenceString(context!!,
                        Constants.PREFERENCE_LANGUAGE,
                        "en-EN")).apply()
            }

            // Obtener el sistema del locale y modificar el subtitulo de la actividad
            val localeSystem = Locale.forLanguageTag(
                    preferences.getString("settings_language_speechrecognizer", "en-En"))
            val languageString = localeSystem.displayName
            activityParent.setDocumentSubTitle(languageString)

            // Actualizar interfaz
            startSpeech()
            // Starting recognition turns text to speech off. initTTS(false) does not call initSTT,
            // so the two calls do not loop, and the two modes stay exclusive.
            initTTS(false)
        } else {
            // Modificar subtitulo
            activityParent.setDocumentSubTitle("")
            // Actualizar interfaz
            stopSpeech()
        }

        // The presenter is told after the interface has been updated, in both directions.
        mSpeechPresenterSpeechRecognizer.initSTT(init)

    }

    /**
     * Al pulsar el boton de TTS se cambia la imagen del boton del TTS
     * y se desactiva el Speech en caso de estar activo
     *
     * @param init true si se inicializa la lectura por voz, en caso contrario false
     */
    override fun initTTS(init: Boolean) {

        // When the button is missing, nothing changes, including the presenter call at the end.
        if (this.view!!.findViewById<ImageView>(R.id.tts_editor) != null) {
            if (init) {

                this.view!!.findViewById<ImageView>(R.id.tts_editor).setImageDrawable(ContextCompat.getDrawable(context!!,
                        R.drawable.ic_volume_up))
                this.view!!.findViewById<ImageView>(R.id.tts_editor).contentDescription = getString(R.string.vol_off)
                mTTS = true
                Toast.makeText(context, getString(R.string.vol_initialized),
                        Toast.LENGTH_SHORT).show()

                // Detener reconocimiento de voz
                initSTT(false)
            } else {
                this.view!!.findViewById<ImageView>(R.id.tts_editor).setImageDrawable(ContextCompat.getDrawable(context!!,
                        R.drawable.ic_volume_off))
                this.view!!.findViewById<ImageView>(R.id.tts_editor).contentDescription = getString(R.string.vol_on)
                mTTS = false
            }
            presenter.initTTS(init)
        }
    }

    /**
     * Pone toda la aplicacion en pantalla completa o sale de pantalla completa.
     *
     * @param fullScreen true si debe entrar en pantalla completa, false si
     * debe salir de la pantalla completa
     */
    override fun setFullScreen(fullScreen: Boolean) {
        // The parent applies full screen, and the flag is kept so onSaveInstanceState can preserve
        // it across recreation.
        if (fullScreen) {
            activityParent.setFullScreen(true)
            mFullScreen = true

            this.view!!.findViewById<ImageView>(R.id.fullscreen_editor).contentDescription = getString(R.string.salir_pantalla_completa)
            this.view!!.findViewById<ImageView>(R.id.fullscreen_editor).setImageDrawable(ContextCompat.getDrawable(context!!,
                    R.drawable.ic_fullscreen_exit))

        } else {
            activityParent.setFullScreen(false)
            mFullScreen = false

            this.view!!.findViewById<ImageView>(R.id.fullscreen_editor).contentDescription = getString(R.string.pantalla_completa)
            this.view!!.findViewById<ImageView>(R.id.fullscreen_editor).setImageDrawable(ContextCompat.getDrawable(context!!,
                    R.drawable.ic_fullscreen))
        }

    }

    override fun hideInputMethod() {
        if (activity != null) {
            val inputManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (inputManager.isActive) {
                // Uses the current paragraph's window token; on an empty list that getter first
                // creates a paragraph.
                if (getCurrentParagraphView() != null) {
                    (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(getCurrentParagraphView()!!.windowToken, 0)
                }
            }
        }
    }

    /**
     * This must run before any other method uses activityParent. A context that does not implement
     * the parent interface throws RuntimeException, and a null context fails on context!!.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is IFragmentNotebookActivityParent) {
            activityParent = context
            if (context is IActivityMain) {
                isActivityMainParent = true
            }
            // The @Inject fields are not assigned anywhere in this class, so they rely on this
            // call.
            activityParent.injectFragment(this)
        } else {
            throw RuntimeException(context!!.toString() + " debe implementar activityParent")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == Constants.AUDIO_RECORD_REQUEST_CODE) {
            // Only the first result is checked, because checkPermissions requests a single
            // permission. A denial or an empty result resets the mic button.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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

    override fun onPause() {
        // Stores the text whenever at least one paragraph view exists, so one blank paragraph is
        // stored as [""].
        if (isActivityMainParent && getTextNotebook().isNotEmpty()) {
            UserPreferences.setEditorText(context!!, getTextNotebook())
        }
        if (isActivityMainParent) {
            // With the main activity, recognition is shut down on every pause, not only on
            // destroy.
            mSpeechPresenterSpeechRecognizer.onDestroy()
        }
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Copies the text while the view still exists. onDestroyView runs before onDestroy, so
        // onDestroy reads this list instead of the views.
        mListParagraphs = getTextNotebook()
    }

    override fun onDestroy() {
        mSpeechPresenterSpeechRecognizer.onDestroy()
        presenter.onDestroy()

        // Guardar mientras no sea el mainActivity
        if(!isActivityMainParent && getListParagraphs().isNotEmpty()){
            activityParent.saveEvent(getListParagraphs())
        }
        super.onDestroy()
    }

    companion object {

        fun newInstance(): FragmentNotebook {
            // Creates the fragment with no arguments bundle; all of its state comes from the
            // parent and the preferences.
            return FragmentNotebook()
        }
    }
}
