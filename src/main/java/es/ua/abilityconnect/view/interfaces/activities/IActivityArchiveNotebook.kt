package es.ua.abilityconnect.view.interfaces.activities

import android.content.DialogInterface

/**
 * Interface regarding view for ArchiveNotebookActivity activity. It allows communication between
 * ArchiveNotebookActivity and its presenter.
 * In practice, it allows to get the paragraphs, to show a dialog, to set the document title
 * and to finish the activity.
 *
 * @see android.app.Activity
 */
interface IActivityArchiveNotebook {

    /**
     * Get the list of paragraphs as maps
     *
     * @return the paragraph list
     */
    fun getListMapParagraphs(): ArrayList<Map<String, Any>>

    /**
     * Show an alert dialog if files could be renamed or copy
     *
     * @param rename True if it can be rename
     * @param copy True if it can be copy
     */
    fun showArchiveAlertDialog(title: String?,
                               message: String?,
                               titleOK: String,
                               actionOK: DialogInterface.OnClickListener,
                               titleCancel: String,
                               actionCancel: DialogInterface.OnClickListener,
                               titleNeutral: String?,
                               actionNeutral: DialogInterface.OnClickListener?,
                               cancellable: Boolean,
                               dsCancellable: DialogInterface.OnCancelListener,
                               rename: Boolean,
                               copy: Boolean)

    /**
     * Set name of the file as title
     */
    fun setDocumentTitle(title: String)

    /**
     * Finish current activity
     */
    fun finishActivity()

}
