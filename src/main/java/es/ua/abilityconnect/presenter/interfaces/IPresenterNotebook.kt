package es.ua.abilityconnect.presenter.interfaces

interface IPresenterNotebook {
    /**
     * title may be null, so implementations must handle that case.
     */
    fun launchWordMode(title: String?)
    fun play()
    fun playSpeaker()
    fun stopSpeaker()
    fun initTTS(init: Boolean)
    fun onDestroy()
}
