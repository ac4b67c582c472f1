/*
 * Declares confirmation dialogs for deleting, duplicating and renaming a document, the matching
 * operations keyed by eventId, and saving a titled list of paragraphs.
 */
package es.ua.abilityconnect.presenter.interfaces

import java.util.ArrayList

interface IPresenterArchiveNotebook {
    fun showDialogDeleteDocument()
    fun showDialogDuplicateDocument()
    fun showDialogRenameDocument()
    /**
     * userType may be null, unlike the other arguments.
     */
    fun saveEvent(title: String, userType: String?, eventId: Int, paragraphsList: ArrayList<String>)
    fun duplicateDocument(eventId: Int, title: String)
    fun deleteDocument(eventId: Int)
    fun renameDocument(eventId: Int, title: String)

}
