package es.ua.abilityconnect.view.interfaces.fragments

import android.widget.EditText
import es.ua.abilityconnect.model.database.Event

/**
 * Interface regarding view for Receiver fragment. It allows communication between
 * ReceiverFragment and its presenter.
 * In practice, it allows to show the received paragraphs, to enable TTS and to send
 * questions.
 *
 * @see android.app.Fragment
 */
interface IFragmentReceiver {


    /**
     * Get received event
     *
     * @return event
     */
    fun getEvent(): Event

    /**
     * Set up the views with the text
     */
    fun prepareTextView()

    /**
     * Return the title of the received event. It is non-null.
     */
    fun getEventTitle(): String

    /**
     * Return the id of the received event.
     */
    fun getEventId(): Int

    /**
     * Show the paragraphs received from the transmitter. They are maps with String keys and
     * non-null values, the same form that getListMapParagraphs returns.
     */
    fun setReceivedParagraphs(listParagraphs: ArrayList<Map<String, Any>>)


    /**
     * Send a question
     */
    fun sendQuestion(question: String)


    /**
     * Flag to know if there is any text recognized
     *
     * @return true if there is no text
     */
    fun isTextEmpty(): Boolean

    /**
     * Set the view in full screen if required with an animation.
     * If not, it reverts the animation
     *
     * @param status The boolean value to know if it should be full screen
     */
    fun setFullScreen(status: Boolean)

    /**
     * Get the current text
     *
     * @return the text
     */
    fun getTextNotebook(): ArrayList<String>

    /**
     * Get the list of paragraphs as maps
     */
    fun getListMapParagraphs(): ArrayList<Map<String, Any>>


    /**
     * Launch animation to show the menu
     */
    fun setDownAnim()

    /**
     * Launch animation to hide the menu
     */

    fun setUpAnim()

    /**
     * Set the background color of the notebook view.
     */
    fun setBackgroundColor()

    /**
     * Apply the paragraph style to item and return the styled EditText.
     */
    fun setStyleParagraph(item: EditText): EditText

    /**
     * Show a dialog to write a question
     */
    fun showDialogQuestion()

    /**
     * Initialize TTS depending on status.
     */
    fun initTTS(status: Boolean)


}
