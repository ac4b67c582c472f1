package es.ua.abilityconnect.model.database

import android.bluetooth.BluetoothDevice
import android.content.Context

import java.util.Date

/**
 * A session or document: as stored in EVENTS, as listed by the server, or as found over Bluetooth
 * LE. Two events are equal when their stored fields are equal.
 */
data class Event(
        var eventId: Int? = null,
        var name: String? = null,
        var timeStart: Date? = null,
        var timeEnd: Date? = null,
        var userId: Int? = null,
        var userType: String? = null) {

    /**
     * The host's device, for events found over Bluetooth LE.
     */
    var device: BluetoothDevice? = null

    /**
     * The server's flags, null when it did not send them.
     */
    var lock: Boolean? = null
    val isLock: Boolean get() = lock == true
    var allowQuestions: Boolean? = null
    val isAllowQuestions: Boolean get() = allowQuestions == true

    /**
     * The stored paragraphs of the event, each a map with "content" and "numorder".
     */
    fun getMapParagraphs(dataHelper: DataHelper, eventId: Int): ArrayList<Map<String, Any>> =
            dataHelper.getMapParagraphsByEventId(eventId)

    /**
     * The stored paragraphs of the event as one text, one paragraph a line.
     */
    fun getTextParagraphs(dataHelper: DataHelper, eventId: Int): String =
            dataHelper.getParagraphsByEventId(eventId).joinToString("\n")

    /**
     * Gives the stored event with event's id the event's name and replaces its paragraphs. An
     * event no longer stored (deleted) gets none.
     */
    fun updateEvent(event: Event, dataHelper: DataHelper, paragraphs: List<Map<String, Any?>?>) {
        if (dataHelper.updateTitleEvent(event.eventId, event.name) == 0) return
        dataHelper.deleteParagraphByEventId(event.eventId)
        insertParagraphs(event.eventId!!, dataHelper, paragraphs)
    }

    companion object {

        /**
         * Stores the event and its paragraphs. An event without an id, or whose id is already
         * stored, gets the next free id; a missing start or end time becomes now.
         */
        fun saveEvent(event: Event, dataHelper: DataHelper, paragraphs: List<Map<String, Any?>?>) {
            val id = event.eventId
            if (id == null || dataHelper.getEventByEventId(id) != null)
                event.eventId = dataHelper.lastEventId + 1
            if (event.timeStart == null) event.timeStart = Date()
            if (event.timeEnd == null) event.timeEnd = Date()
            if (dataHelper.insertEvent(event) != -1L)
                insertParagraphs(event.eventId!!, dataHelper, paragraphs)
        }

        fun deleteEventAndParagraph(context: Context, eventId: Int) {
            DataHelper.getInstance(context).deleteEventAndParagraphs(eventId)
        }

        fun renameEvent(context: Context, eventId: Int, name: String) {
            DataHelper.getInstance(context).updateTitleEvent(eventId, name)
        }

        private fun insertParagraphs(eventId: Int, dataHelper: DataHelper, paragraphs: List<Map<String, Any?>?>) {
            for (paragraph in paragraphs.filterNotNull())
                dataHelper.insertParagraph(paragraph["content"]?.toString() ?: "", eventId,
                        (paragraph["numorder"] as Number).toDouble())
        }
    }
}
