package es.ua.abilityconnect.view.interfaces.fragments

import android.content.DialogInterface
import es.ua.abilityconnect.view.fragments.FragmentReceiver
import es.ua.abilityconnect.view.fragments.FragmentReceiverWord

/**
 * Interface regarding view for the receiver activity. It hosts either FragmentReceiver or
 * FragmentReceiverWord, and it exposes the event data, read mode, dialogs and questions.
 */
interface IFragmentReceiverActivityParent {

    /**
     * Inject the receiver fragment. The overload is chosen at compile time by the static type of
     * the argument.
     */
    fun injectFragment(fragment: FragmentReceiver)

    /**
     * Inject the word receiver fragment. This is the other overload of injectFragment.
     */
    fun injectFragment(fragment: FragmentReceiverWord)

    /**
     * Return the id of the current event.
     */
    fun getEventId(): Int

    /**
     * Return the title of the current event. It is non-null, unlike getDocumentTitle.
     */
    fun getEventTitle(): String

    /**
     * Get the list of paragraphs as maps with String keys and non-null values.
     */
    fun getListMapParagraphs(): ArrayList<Map<String, Any>>

    /**
     * Return the document title. The result is nullable, so callers must handle null.
     */
    fun getDocumentTitle(): String?

    fun changeReadMode(mode: Int)

    /**
     * Launch animation to show it
     */
    fun setDownAnim()

    /**
     * Launch animation to hide it
     */
    fun setUpAnim()

    /**
     * Manage the content view to get the maximum space
     *
     * @param status True if it could be full screen
     */
    fun setFullScreen(status: Boolean)

    /**
     * Launch the settings
     */
    fun launchSettings()

    /**
     * Launch the help activity
     */
    fun launchHelp()

    /**
     * Show a dialog to ask if an user is sure to exit from the current activity while a session is
     * on going
     */
    fun showExitDialog()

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
     * Show a custom message dialog
     *
     * @param title, tittle of the dialog
     * @param message, message for the dialog
     * @param btnOK, title for the OK button
     * @param btnCancel, title for cancel button if is required
     * @param listenerOK, listener for OK button
     * @param listenerCancel, listener for cancel button
     */
    fun showMessageOKCancel(title: String?,
                            message: String,
                            btnOK: String,
                            btnCancel: String?,
                            listenerOK: DialogInterface.OnClickListener,
                            listenerCancel: DialogInterface.OnClickListener)

    /**
     * Send a question
     */
    fun sendQuestion(question: String)


}
