package es.ua.abilityconnect.view.interfaces.fragments

import android.content.DialogInterface
import android.widget.CheckBox
import es.ua.abilityconnect.view.fragments.FragmentArchive

/**
 * Interface regarding view for ArchiveActivity activity. It allows communication between
 * ArchiveActivity and its presenter.
 * In practice, it allows to launch the settings, help and sign in screens, to show a dialog,
 * to show/hide menu options and to handle the attached fragment of this activity.
 *
 * @see android.app.Activity
 */
interface IFragmentArchiveActivityParent {

    /**
     * Return true while delete mode is on.
     */
    fun getDeleteMode(): Boolean

    /**
     * Give the activity the archive fragment it hosts, so it can forward calls to that fragment.
     */
    fun injectFragment(fragment: FragmentArchive)

    /**
     * Set new title for the toolbar
     *
     * @param title The title to set
     */
    fun setToolbarTitle(title: String)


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
     * Show/hide menu option to delete archive
     *
     * @param show True if it must be showed
     */
    fun showDeleteOption(show: Boolean)

    /**
     * Show/hide menu option to edit notebook
     *
     * @param show True if it must be showed
     */
    fun showEditOption(show: Boolean)

    /**
     * Show/hide option menu to share notebook
     *
     * @param show True if it must be showed
     */
    fun showShareOption(show: Boolean)

    /**
     * Launch animation to show or hide it
     */
    fun setDownAnim()

    /**
     * Launch animation to show or hide it
     */
    fun setUpAnim()

    /**
     * Show the multiple selection toolbar when show is true, and hide it otherwise.
     */
    fun showMultipleSelectionToolbarMode(show: Boolean)

    /**
     * Return the checkbox that selects all items. It is non-null, so it must exist whenever this
     * is called.
     */
    fun getSelectAllCheckBox(): CheckBox

    /**
     * Show a custom message dialog
     */
    fun showMessageOKCancel(title: String?, message: String,
                            titleOK: String,
                            titleCancel: String?,
                            actionOK: DialogInterface.OnClickListener,
                            actionCancel: DialogInterface.OnClickListener)

    /**
     * Show a dialog to ask if an user is sure to exit from the current activity while a session is
     * on going
     */
    fun showExitDialog()

}
