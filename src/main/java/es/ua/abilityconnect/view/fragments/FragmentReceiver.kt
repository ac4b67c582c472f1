/*
 * Shows a list of paragraph EditTexts filled from received data, styled from shared preferences
 * (colour scheme, text size, font), and routes toolbar buttons to the hosting activity or the
 * injected presenter. The lifecycle sets the order of calls. onAttach binds the host and passes
 * this fragment to its injectFragment. onCreateView inflates the layout. onActivityCreated
 * restores flags, wires the buttons and finally calls presenter.createEvent(). The TTS and
 * full-screen flags are the only state saved across recreation.
 */
package es.ua.abilityconnect.view.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentReceiver
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentReceiver
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentReceiverActivityParent

import java.util.ArrayList

import javax.inject.Inject

/**
 * The paragraph container ll_list_paragraphs is expected to hold only EditText children; several
 * methods cast each child to EditText without checking.
 */
class FragmentReceiver : Fragment(), IFragmentReceiver {
    /**
     * Must be set before onActivityCreated, which calls presenter.createEvent(); reading a
     * lateinit field before assignment throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: IPresenterFragmentReceiver
    /**
     * Assigned only in onAttach, so every host-delegating method needs the fragment to be attached
     * first.
     */
    private lateinit var activityParent: IFragmentReceiverActivityParent
    /**
     * Saved into and restored from the instance state bundle under "FULLSCREEN".
     */
    private var mFullScreen: Boolean = false
    /**
     * Changed only by initTTS, which is what makes the TTS button toggle; saved under "TTS".
     */
    private var mTTS: Boolean = false // variable para saber el estado del tts desde el fragment

    /**
     * These keys must match the ones read back in onActivityCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("FULLSCREEN", mFullScreen)
        outState.putBoolean("TTS", mTTS)
    }

    /**
     * The inflated layout must contain every id looked up later, such as ll_list_paragraphs,
     * sv_list_paragraphs and tts_editor.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_editor_principal, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Inicializar variables
        if(savedInstanceState != null){
            mTTS = savedInstanceState.getBoolean("TTS")
            mFullScreen = savedInstanceState.getBoolean("FULLSCREEN")
            if(mFullScreen)
                setFullScreen(true)
        }

        // The shared editor layout is cut down to the controls this fragment uses: speech-to-text
        // hidden, send shown.
        requireView().findViewById<ImageView>(R.id.stt_editor).visibility = View.GONE
        requireView().findViewById<View>(R.id.stt_editor_label).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.send_editor).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.send_editor).setOnClickListener { showDialogQuestion() }
        // With text present, initTTS(!mTTS) flips the state; with no text (as isTextEmpty defines
        // it) only a toast appears and mTTS stays as it was.
        requireView().findViewById<ImageView>(R.id.tts_editor).setOnClickListener {
            if(!isTextEmpty()) {
                initTTS(!mTTS)
            } else {
                Toast.makeText(context, getString(R.string.no_text_to_speech), Toast.LENGTH_SHORT).show()
            }
        }
        requireView().findViewById<ImageView>(R.id.word_mode_editor).setOnClickListener { activityParent.changeReadMode(Constants.WORD_MODE) } // pasar a modo lectura (reader_word)
        requireView().findViewById<ImageView>(R.id.accessibility_editor).setOnClickListener { }
        requireView().findViewById<ImageView>(R.id.fullscreen_editor).setOnClickListener {
            setFullScreen(!mFullScreen)
        }
        // Runs on every activity creation, including after a configuration change, so
        // presenter.createEvent() is called again each time.
        setBackgroundColor()
        presenter.createEvent()
    }

    override fun getEvent(): Event = presenter.getEvent()
    override fun getEventTitle(): String = activityParent.getEventTitle()
    override fun getEventId(): Int = activityParent.getEventId()
    /**
     * Looked up on each call rather than cached, so it needs a live view.
     */
    fun getListParagraphsView() : LinearLayout = requireView().findViewById(R.id.ll_list_paragraphs)

    override fun sendQuestion(question: String) {
        activityParent.sendQuestion(question)
    }

    /**
     * Configura la vista del editor cuando recibe el texto
     * @param paragraph un EditText del listado de parrafos
     */
    override fun setStyleParagraph(paragraph: EditText): EditText {
        // Preferences are read fresh on every call, so a settings change applies the next time
        // paragraphs are styled.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val colorText = sharedPref.getString(Constants.key_settings_color_text_background, Constants.default_settings_color_text_background)
        val size = sharedPref.getString(Constants.key_settings_size_text_standard_mode, Constants.default_settings_size_text_standard_mode)
        val typefaceName = sharedPref.getString(Constants.key_settings_type_font, Constants.default_settings_type_font)

        // Scheme names are text_background. Text and hint take the first colour, and
        // setBackgroundColor uses the second: "amarillo_azul" gives vi_amarillo text on a vi_azul
        // background. An unknown name leaves the EditText's colours unchanged.
        if(colorText != null) {
            when (colorText) {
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
        }

        // The size is stored as a string in scaled pixels: "18" becomes 18f. A non-integer value
        // throws NumberFormatException.
        paragraph.textSize = Integer.parseInt(size!!).toFloat()

        // Debe ser obligatoriamente un typeface para poder establecerlo por codigo
        val font = Typeface.createFromAsset(context!!.assets, "en/fonts/app/" + typefaceName + ".ttf")
        // The asset path is built from the font preference; createFromAsset fails if no .ttf with
        // that name exists under en/fonts/app.
        paragraph.typeface = font

        // Returns the same instance, so callers can style and use it in one expression, as
        // createNewParagraph does.
        return paragraph
    }

    override fun setBackgroundColor(){
        // Nothing is done when the scroll view is absent; otherwise it gets the second colour of
        // the chosen scheme.
        if (requireView().findViewById<ScrollView>(R.id.sv_list_paragraphs) != null) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            val colorText = sharedPref.getString(Constants.key_settings_color_text_background, Constants.default_settings_color_text_background)

            if(colorText != null) {
                when (colorText) {
                    "amarillo_azul" -> requireView().findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(context!!, R.color.vi_azul))
                    "negro_blanco" -> requireView().findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(context!!, R.color.vi_blanco))
                    "gris_grisoscuro" -> requireView().findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(context!!, R.color.vi_grisoscuro))
                    "blanco_negro" -> requireView().findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(context!!, R.color.vi_negro))
                    "grisoscuro_gris" -> requireView().findViewById<ScrollView>(R.id.sv_list_paragraphs).setBackgroundColor(ContextCompat.getColor(context!!, R.color.vi_gris))
                }
            }
        }
    }

    override fun setFullScreen(fullScreen: Boolean) {
        // The host performs the actual window change.
        activityParent.setFullScreen(fullScreen)
    }

    override fun setUpAnim() {
        activityParent.setUpAnim()
    }

    override fun setDownAnim() {
        activityParent.setDownAnim()
    }

    /**
     * Iniciar o cerrar TTS, al cerrar desactivar el tts desde el modelo
     */
    override fun initTTS(init: Boolean) {
        // When starting, the icon shows volume-up and the content description names the action
        // that would turn it off; a toast appears only on start.
        if (requireView().findViewById<ImageView>(R.id.tts_editor) != null) {
            if(init){
                requireView().findViewById<ImageView>(R.id.tts_editor).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_volume_up))
                requireView().findViewById<ImageView>(R.id.tts_editor).contentDescription = getString(R.string.vol_off)
                mTTS = true
                Toast.makeText(context, getString(R.string.vol_initialized), Toast.LENGTH_SHORT).show()
            } else {
                requireView().findViewById<ImageView>(R.id.tts_editor).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_volume_off))
                requireView().findViewById<ImageView>(R.id.tts_editor).contentDescription = getString(R.string.vol_on)
                mTTS = false
            }
            // The presenter is told on both start and stop, after mTTS has been updated.
            presenter.initTTS(init)
        }
    }

    /**
     * One string per paragraph in display order; with no children, the range 0..-1 is empty and an
     * empty list is returned.
     */
    override fun getTextNotebook(): ArrayList<String> {
        val arrayParagraphs = ArrayList<String>()
        for (i in 0..(getListParagraphsView().childCount-1)) {
            arrayParagraphs.add((getListParagraphsView().getChildAt(i) as EditText).text.toString())
        }
        return arrayParagraphs
    }

    /**
     * Reapplies the current preferences to the background and to every existing paragraph without
     * changing their text.
     */
    override fun prepareTextView() {
        setBackgroundColor()
        for (i in 0 .. (getListParagraphsView().childCount-1)) {
            setStyleParagraph(getListParagraphsView().getChildAt(i) as EditText)
        }
    }

    /**
     * Al abrir la aplicacion o al cambiar de modo solo se setea y no se realiza TTS
     */
    override fun setReceivedParagraphs(listParagraphs: ArrayList<Map<String, Any>>) {
        for (paragraph in listParagraphs){
            val numOrderParagraph = paragraph["numorder"].toString().toDouble().toInt()-1 // Resta 1 pq el array en Json empieza en 0
            // With userName "u" and content "hi" the text is "u: hi"; without userName it is just
            // the content, and a missing content becomes the text "null".
            val content = if(paragraph.containsKey("userName")) { paragraph["userName"].toString() + ": " } else { "" } +
                    paragraph["content"]
            // Existing paragraph views are overwritten. Indices at or past childCount get a new
            // paragraph from createNewParagraph, which shows the content.
            if(numOrderParagraph < getListParagraphsView().childCount) {
                (getListParagraphsView().getChildAt(numOrderParagraph) as EditText).setText(content)
            } else {
                // New paragraphs are always appended at the end, whatever the index: with 2
                // children, numorder 5 (index 4) lands at position 2.
                createNewParagraph().setText(content)
            }
        }
    }

    /**
     * Styled before being added, using a context themed with R.style.EditText; the added view is
     * returned so the caller can set its text.
     */
    fun createNewParagraph(): EditText {
        val paragraph = setStyleParagraph(EditText(ContextThemeWrapper(context, R.style.EditText)))
        getListParagraphsView().addView(paragraph)
        return paragraph
    }

    /**
     * Empty means no paragraphs, or exactly one paragraph with no text; two empty paragraphs count
     * as not empty.
     */
    override fun isTextEmpty(): Boolean {
        if(getListParagraphsView().childCount == 0 || (getListParagraphsView().childCount == 1 && (getListParagraphsView().getChildAt(0) as EditText).text.toString().isEmpty())) {
            return true
        }
        return false
    }
    override fun getListMapParagraphs(): ArrayList<Map<String, Any>> = activityParent.getListMapParagraphs()
    /**
     * Both methods only delegate: paragraph maps come from the host, and the question dialog is
     * handled by the presenter.
     */
    override fun showDialogQuestion() { presenter.showDialogQuestion() }
    /**
     * The host must implement IFragmentReceiverActivityParent or a RuntimeException is thrown; a
     * null context fails earlier at context!!.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is IFragmentReceiverActivityParent) {
            activityParent = context
            // Called right after assignment, so the host receives this fragment before any view is
            // created.
            activityParent.injectFragment(this)
        } else {
            throw RuntimeException(context!!.toString() + " debe implementar activityParent")
        }
    }

    override fun onDestroy() {
        // The presenter is released before the fragment's own super.onDestroy() runs.
        presenter.onDestroy()
        super.onDestroy()
    }
}
