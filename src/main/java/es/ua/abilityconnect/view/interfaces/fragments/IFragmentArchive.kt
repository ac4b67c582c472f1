package es.ua.abilityconnect.view.interfaces.fragments

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox

/**
 * Interface regarding view for Archive fragment. It allows communication between
 * FragmentArchive and its presenter.
 * In practice, it allows to show the notebook list, to delete items,
 * to share them, to edit title and to set the toolbar.
 *
 * As well, this interface allows to launch up and down animations.
 *
 * @see android.app.Fragment
 */
interface IFragmentArchive {

    /**
     * Return true when the archive has no items. The parent activity asks the same question
     * through IActivityMain.
     */
    fun isArchiveEmpty(): Boolean

    /**
     * Show the archive
     */
    fun showArchive()

    /**
     * Return true while the list is in multiple selection mode.
     */
    fun isMultipleSelectionMode(): Boolean

    /**
     * Turn multiple selection mode on or off. deleteSelectedItems and the select-all checkbox work
     * on what is selected in this mode.
     */
    fun setMultipleSelectionMode(multipleSelectionMode : Boolean)

    /**
     * Delete the items currently selected in multiple selection mode.
     */
    fun deleteSelectedItems()

    /**
     * Set toolbar configuration
     */
    fun configureToolbar()

    /**
     * Set new title
     */
    fun setToolbarTitle(titleSearchMode: String)

    /**
     * Show/hide menu option to delete notebook
     *
     * @param show True if it must be showed
     */
    fun showDeleteOption(show: Boolean)

    /**
     * Show/hide menu option to edit title
     *
     * @param show True if it must be showed
     */
    fun showEditOption(show: Boolean)

    /**
     * Show/hide menu option to share the notebook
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
     * Return the RecyclerView with the list of events
     */
    fun getHistorialView(): RecyclerView


    /**
     * Return the checkbox that selects all items. It is non-null, so it must exist whenever this
     * is called.
     */
    fun getSelectAllCheckBox(): CheckBox

    /**
     * Show the multiple selection toolbar when show is true, and hide it otherwise.
     */
    fun showMultipleSelectionToolbarMode(show: Boolean)

    /**
     * Set the refresh state of the list to status.
     */
    fun setOnRefresh(status: Boolean)


    /**
     * Launch an activity to share the notebook
     */
    fun shareEvent()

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
