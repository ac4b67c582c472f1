/*
 * Declares speech-to-text control over a bound service: start, stop and restart recognition, send
 * integer message ids, check binding, and return paragraphs as key-value maps.
 */
package es.ua.abilityconnect.presenter.interfaces

import java.util.ArrayList

interface IPresenterSpeechRecognizer {
    fun initServiceSpeech()
    fun initSTT(init: Boolean)
    fun stopSpeechToText()
    fun restartRecognitionSpeech()
    fun sendMessageToServiceSpeech(id: Int)
    fun isBound(): Boolean
    fun getListMapParagraphs(): ArrayList<Map<String, Any>>
    fun firstCharToUpperCase(paragraph: String):String
    fun showDialogDownloadGoogleApp()
    fun onDestroy()
}
