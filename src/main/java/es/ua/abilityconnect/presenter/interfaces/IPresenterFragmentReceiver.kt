/*
 * Declares playback, speaker start and stop, event creation and lookup, a question dialog and
 * teardown.
 */
package es.ua.abilityconnect.presenter.interfaces

import es.ua.abilityconnect.model.database.Event

interface IPresenterFragmentReceiver {
    fun play()
    fun createEvent()
    fun getEvent(): Event
    fun playSpeaker()
    fun stopSpeaker()
    fun initTTS(init: Boolean)
    fun showDialogQuestion()
    fun onDestroy()
}
