/*
 * Declares sending paragraphs with a numeric order, adding questions as key-value maps and
 * checking the web socket; here createEvent returns the Event.
 */
package es.ua.abilityconnect.presenter.interfaces

import es.ua.abilityconnect.model.database.Event

interface IPresenterFragmentTransmitter {
    fun closeService()
    fun sendParagraph(paragraph: String, numOrder: Double)
    fun playSpeaker()
    fun stopSpeaker()
    fun addQuestion(realItem: Map<String, Any>)
    fun initTTS(init: Boolean)
    fun connect()
    fun play()
    fun createEvent(): Event
    fun isWebSocketEnable(): Boolean
}
