package es.ua.abilityconnect.presenter.interfaces

import java.util.ArrayList

interface IPresenterArchiveNotebook {
    fun showDialogDeleteDocument()
    fun showDialogDuplicateDocument()
    fun showDialogRenameDocument()
    /**
     * eventType may be null, unlike the other arguments.
     */
    fun saveEvent(initReception: String, eventType: String?, eventId: Int, paragraphsList: ArrayList<String>)
    /**
     * duplicateDocument takes a list position, while delete and rename take an event id.
     */
    fun duplicateDocument(position: Int, title: String)
    fun deleteDocument(eventId: Int)
    fun renameDocument(eventId: Int, title: String)

}
