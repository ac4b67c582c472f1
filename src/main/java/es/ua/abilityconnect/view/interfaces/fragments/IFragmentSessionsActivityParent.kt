package es.ua.abilityconnect.view.interfaces.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import es.ua.abilityconnect.view.fragments.FragmentSessions

/**
 * Interface regarding view for the activity hosting FragmentSessions. It lets the activity launch
 * the settings, help and sign in screens and show dialogs, including the password dialog.
 */
interface IFragmentSessionsActivityParent {

    /**
     * Inject the session fragment
     */
    fun injectFragment(fragment: FragmentSessions)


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
     * Launch animation to show it
     */
    fun setDownAnim()

    /**
     * Launch animation to hide it
     */
    fun setUpAnim()

    /**
     * Show a dialog to ask if an user is sure to exit from the current activity while a session is
     * on going
     */
    fun showExitDialog()

    /**
     * Show a dialog with an edittext to write a password
     */
    fun showDialogWithEditText(context: Context, eventId: String, intent: Intent?, mode: Int)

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
