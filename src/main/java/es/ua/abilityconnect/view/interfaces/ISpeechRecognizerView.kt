package es.ua.abilityconnect.view.interfaces

import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout

/**
 * Interface regarding view for SpeechRecognizerActivity activity. It allows
 * communication between SpeechRecognizerActivity and its presenter.
 * <p>
 * All the classes that implements it should be able to start and stop the STT,
 * to manage the permissions required, to handle the paragraphs and
 * to show alert dialogs.
 *
 * @see android.app.Activity
 */

interface ISpeechRecognizerView {


    /**
     * Flag to know if user wants to continue using mobile data when using STT
     */
    fun getContinueMobileData(): Boolean
    fun setContinueMobileData(continueMobileData: Boolean)

    /**
     * Current paragraph index
     */
    fun getCurrentParagraphIndex(): Int
    fun setCurrentParagraphIndex(index: Int)

    /**
     * Get the last paragraph index
     *
     * @return the index of the last paragraph
     */
    fun getLastParagraphIndex(): Int

    /**
     * Get list of paragraphs in order
     * @return the paragraph list
     */
    fun getListParagraphs(): ArrayList<String>

    /**
     * Get the list of paragraphs as maps
     *
     * @return the paragraph list
     */
    fun getListMapParagraphs(): ArrayList<Map<String, Any>>

    /**
     * Get last paragraph view
     *
     * @return the edittext of the last paragraph
     */
    fun getLastParagraphView(): EditText?

    /**
     * Get the layout containing the paragraphs
     *
     * @return LinearLayout containing list of paragraphs
     */
    fun getListParagraphsView(): LinearLayout

    /**
     * Get the EditText of the current paragraph
     * @return current Edittext
     */
    fun getCurrentParagraphView(): EditText?

    /**
     * Flag to know if the activity is finishing
     */
    fun isActivityFinishing(): Boolean

    /**
     * Flag to know if there is any text recognized
     *
     * @return true if there is no text
     */
    fun isTextEmpty(): Boolean

    /**
     * Get the current recognized text
     *
     * @return the text
     */
    fun getRecognizedText(): String

    /**
     * Check if necessary permissions are given.
     *
     * @return true if necessary permissions are available
     */
    fun checkPermissions(): Boolean

    /**
     * Show or hide the cursor in each paragraph
     */
    fun setCursorVisibleEachParagraph(cursorVisible: Boolean)

    /**
     * Restore the paragraph texts from textRecognized, in list order. The list is non-null, so a
     * caller with nothing to restore passes an empty list rather than null.
     */
    fun restoreTextOfListParagraphs(textRecognized: ArrayList<String>)

    /**
     * Create a new paragraph in layout
     */
    fun createNewParagraph(textRecognized: String?)

    /**
     * Scroll to the bottom
     */
    fun scrollToBottom()

    /**
     * Set the text of the last paragraph
     */
    fun setLastParagraph(item: String)

    /**
     * Update the list of paragraphs with the new/modified paragraph
     */
    fun updateListParagraph()

    /**
     * Set the background color
     */
    fun setBackgroundColor()

    /**
     * Apply the paragraph style to the given EditText
     */
    fun setStyleParagraph(item: EditText): EditText


    /**
     * Launch STT
     */
    fun startSpeech()

    /**
     * Cancel STT
     */
    fun stopSpeech()

    /**
     * Check if keyBoard is visible in this listener
     */
    fun isKeyBoardVisibleListener()

    /**
     * Show a dialog with user options
     *
     * @param titleOK, title for button OK
     * @param titleCancel, title for button cancel
     * @param titleNeutral, title for button neutral if is required
     * @param cancellable, true if dialog can be cancelled
     */
    fun showAlertDialog(title: String,
                        message: String,
                        titleOK: String,
                        actionOK: DialogInterface.OnClickListener,
                        titleCancel: String,
                        actionCancel: DialogInterface.OnClickListener,
                        titleNeutral: String?,
                        actionNeutral: DialogInterface.OnClickListener?,
                        cancellable: Boolean,
                        dsCancellable: DialogInterface.OnCancelListener)

    /**
     * Send an unique paragraph
     */
    fun sendParagraph(text: String, numorder: Double)



}
