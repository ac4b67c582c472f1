package es.ua.abilityconnect.view.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.EditText

import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentReceiver
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentReceiver
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentReceiverActivityParent

import java.util.ArrayList

import javax.inject.Inject

/**
 * Receiver fragment for words.
 */
class FragmentReceiverWord : Fragment(), IFragmentReceiver {

    /**
     * Filled in by the host through injectFragment(this) in onAttach, so reading it before the
     * fragment is attached throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: IPresenterFragmentReceiver

    /**
     * Set only in onAttach. Every method that forwards to the host needs the fragment to be
     * attached first.
     */
    private lateinit var activityParent: IFragmentReceiverActivityParent

    override fun getEvent(): Event = TODO("not implemented")
    override fun getEventId(): Int = TODO("not implemented")
    override fun getEventTitle(): String = TODO("not implemented")
    override fun getTextNotebook(): ArrayList<String> = TODO("not implemented")

    /*
      *  *MÉTODO EN DESARROLLO*
      */
    override fun showDialogQuestion() {
        TODO("not implemented")
    }

    /*
       *  *MÉTODO EN DESARROLLO*
       */
    override fun prepareTextView() {
        TODO("not implemented")
    }

    /*
       *  *MÉTODO EN DESARROLLO*
       */
    override fun isTextEmpty() : Boolean {
        TODO("not implemented")
    }

    /*
       *  *MÉTODO EN DESARROLLO*
       */
    override fun setReceivedParagraphs(listParagraphs: ArrayList<Map<String, Any>>) {
        TODO("not implemented")
    }

    /*
       *  *MÉTODO EN DESARROLLO*
       */
    override fun getListMapParagraphs(): ArrayList<Map<String, Any>> = TODO("not implemented")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity must implement IFragmentReceiverActivityParent. A null context also
        // fails this check and then throws NullPointerException at the !! instead of the
        // RuntimeException.
        if (context is IFragmentReceiverActivityParent) {
            activityParent = context
            // Injection runs here, so presenter can be used from onAttach onward but not earlier.
            activityParent.injectFragment(this)
        } else {
            throw RuntimeException(context!!.toString() + " debe implementar activityParent")
        }
    }

    /*
       *  *MÉTODO EN DESARROLLO*
       */
    override fun sendQuestion(question: String) {
        TODO("not implemented")
    }

    /**
     * Método usado para habilitar/deshabilitar el modo pantalla completa en la aplicación.
     */
    override fun setFullScreen(fullScreen: Boolean) {
        activityParent.setFullScreen(fullScreen)
    }

    /*
       *  *MÉTODO EN DESARROLLO*
       */
    override fun setStyleParagraph(paragraph: EditText): EditText {
        TODO("not implemented")
    }

    /*
       *  *MÉTODO EN DESARROLLO*
       */
    override fun setBackgroundColor() {
        TODO("not implemented")
    }

    /**
     * Método usado para añadir la animación de entrada.
     * Gestiona la interfaz a través de un [activityParent].
     */
    override fun setUpAnim() {
        activityParent.setUpAnim()
    }

    /**
     * Método usado para añadir la animación de salida.
     * Gestiona la interfaz a través de un [activityParent].
     */
    override fun setDownAnim() {
        activityParent.setDownAnim()
    }

    /**
     * Método que establece los ajustes para la inicialización del TTS.
     * Gestiona el modelo a través de un [presenter].
     */
    override fun initTTS(init: Boolean) {
        // Relies on presenter, so this must not be called before onAttach.
        presenter.initTTS(init)
    }
}
