package es.ua.abilityconnect.presenter.interfaces

interface IPresenterNotebook {
    /**
     * word may be null, so implementations must handle that case.
     */
    fun launchWordMode(word: String?)
    fun play()
    fun playSpeaker()
    fun stopSpeaker()
    fun initTTS(init: Boolean)
    fun onDestroy()
}
