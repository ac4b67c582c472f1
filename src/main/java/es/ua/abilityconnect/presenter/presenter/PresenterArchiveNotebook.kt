/*
 * Presenter for the archived-notebook screen that saves the edited event with its numbered
 * paragraphs and carries out rename, duplicate and delete on it. The dialog methods only ask the
 * view to show a dialog; the matching action methods write through the static helpers on Event and
 * then update or close the view. The view is taken once from the weak reference at construction
 * and held for the presenter's lifetime.
 */
package es.ua.abilityconnect.presenter.presenter

import android.content.Context
import android.content.DialogInterface
import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.database.DataHelper
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.utils.UserPreferences
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterArchiveNotebook
import es.ua.abilityconnect.view.interfaces.activities.IActivityArchiveNotebook
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PresenterArchiveNotebook(
    val context: Context, weak: WeakReference<IActivityArchiveNotebook>) :
    IPresenterArchiveNotebook {

    /**
     * The referent must still exist when the presenter is built; a cleared reference makes this
     * throw a NullPointerException.
     */
    private val view: IActivityArchiveNotebook = weak.get()!!

    override fun saveEvent(title: String, userType: String?, eventId: Int, listParagraphs: ArrayList<String>) {
        // Formatting and reparsing the time drops the milliseconds, so 10:15:30.742 becomes
        // 10:15:30.000. If parsing fails, the unrounded time stays, so the later result!! cannot
        // throw.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale("es", "ES"))
        val currentTime = Date()
        var result: Date? = currentTime
        try {
            result = sdf.parse(sdf.format(currentTime))
        } catch (e: ParseException) {
            e.printStackTrace()
        }


        val eventLocal = Event(eventId, title, result!!, null, UserPreferences.getUserId(context), Utils.EDITOR)
        // A null userType leaves the value the Event constructor gave.
        if (userType != null) eventLocal.userType = userType
        // Paragraph order is a Double counted from 1.0 in list order: three paragraphs get 1.0,
        // 2.0 and 3.0. An empty list sends an empty paragraph list.
        var order = 1.0
        val listParagraph = ArrayList<HashMap<String, Any?>>()
        for (paragraph in listParagraphs) {
            val map = HashMap<String, Any?>()
            map["content"] = paragraph
            map["numorder"] = order++
            listParagraph.add(map)
        }

        val helper = DataHelper.getInstance(context)
        eventLocal.eventId = eventId
        eventLocal.updateEvent(eventLocal, helper, listParagraph)
    }

    override fun showDialogRenameDocument() {
        // The three dialog calls differ only in their texts and the last two flags. Their button
        // listeners do nothing here.
        view.showArchiveAlertDialog(context.getString(R.string.rename), null, context.getString(R.string.rename), DialogInterface.OnClickListener { _, _ -> }, context.getString(R.string.cancelar), DialogInterface.OnClickListener { _, _ -> }, null, null, true, DialogInterface.OnCancelListener {  }, true, false)
    }

    override fun showDialogDuplicateDocument() {
        view.showArchiveAlertDialog(context.getString(R.string.duplicate), null, context.getString(R.string.duplicate), DialogInterface.OnClickListener { _, _ -> }, context.getString(R.string.cancelar), DialogInterface.OnClickListener { _, _ -> }, null, null, true, DialogInterface.OnCancelListener {  }, false, true)
    }

    override fun showDialogDeleteDocument() {
        view.showArchiveAlertDialog(null, context.getString(R.string.delete_are_you_sure), context.getString(R.string.delete), DialogInterface.OnClickListener { _, _ -> }, context.getString(R.string.cancelar), DialogInterface.OnClickListener { _, _ -> }, null, null, true, DialogInterface.OnCancelListener {  }, false, false)
    }

    override fun renameDocument(documentId: Int, name: String) {
        Event.renameEvent(context, documentId, name)
        view.setDocumentTitle(name)
    }

    override fun duplicateDocument(documentId: Int, name: String) {
        val helper = DataHelper.getInstance(context)
        // The stored event is loaded and renamed in memory only. It is then saved with the
        // paragraphs the view holds now, not with the stored ones.
        val event = helper.getEventByEventId(documentId)
        event.name = name
        Event.saveEvent(event, DataHelper(context), view.getListMapParagraphs())
    }

    override fun deleteDocument(documentId: Int) {
        // The activity is closed right after deletion, since it no longer has a document to show.
        Event.deleteEventAndParagraph(context, documentId)
        view.finishActivity()
    }
}
