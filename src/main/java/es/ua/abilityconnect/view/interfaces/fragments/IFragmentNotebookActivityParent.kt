package es.ua.abilityconnect.view.interfaces.fragments

import android.content.Context
import android.content.DialogInterface
import es.ua.abilityconnect.view.fragments.FragmentNotebook
import es.ua.abilityconnect.view.fragments.FragmentTransmitter

/**
 * Interface regarding view for NotebookActivity activity. It allows communication between
 * NotebookActivity and its presenter.
 * In practice, it allows to launch the settings, help and sign in screens, to show a dialog,
 * to show/hide menu options, to save the event and to handle the attached fragment of this
 * activity.
 *
 * @see android.app.Activity
 */
interface IFragmentNotebookActivityParent {

    /**
     * Inject the notebook fragment
     */
    fun injectFragment(fragment: FragmentNotebook)

    /**
     * Inject the transmitter fragment
     */
    fun injectFragment(fragment: FragmentTransmitter)

    /**
     * Launch the settings
     */
    fun launchSettings()

    /**
     * Launch the help activity
     */
    fun launchHelp()

    /**
     * Launch the sign in
     */
    fun launchSignIn()

    /**
     * Show/hide menu option to save notebook
     *
     * @param show True if it must be showed
     */
    fun showSaveOption(show: Boolean)

    /**
     * Show/hide menu option to share/transmit notebook
     *
     * @param show True if it must be showed
     */
    fun showShareNotebookOption(show: Boolean)


    /**
     * Launch animation to show the menu
     */
    fun setDownAnim()

    /**
     * Launch animation to hide the menu
     */
    fun setUpAnim()

    /**
     * Manage the content view to get the maximum space
     *
     * @param status True if it could be full screen
     */
    fun setFullScreen(status: Boolean)

    /**
     * Get the title of current notebook
     *
     * @return The title of event
     */
    fun getDocumentTitle(): String?

    fun setDocumentSubTitle(document_subTitle: String)

    /**
     * Save current event
     *
     * @param paragraphs The paragraphs of current event
     */
    fun saveEvent(paragraphs: ArrayList<String>)

    /**
     * Show a dialog with user options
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
     * Show an alert dialog with the options to show the notebook to someone with low vision
     */
    fun showAccessibilityDialog(view: IFragmentNotebook)

    /**
     * Show a dialog to ask if an user is sure to exit from the current activity while a session is
     * on going
     */
    fun showExitDialog()

    /**
     * Show/hide IMM over edittext
     */
    fun showKeyBoard(show: Boolean, context: Context)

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

}
