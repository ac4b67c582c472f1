/*
 * Declares voice-list setup, entry saving, language lookup and sharing a title with text lines.
 */
package es.ua.abilityconnect.presenter.interfaces

import java.util.ArrayList

interface IPresenterMain {
    fun setListVoicesTTS()
    fun saveEntries()
    fun getSupportedLanguages()
    fun share(title: String, text: ArrayList<String>)
}
