/*
 * Presenter contract that PresenterActivityReceiver implements: service connect and disconnect,
 * question sending, and exit and error dialogs.
 */
package es.ua.abilityconnect.presenter.interfaces

interface IPresenterActivityReceiver {
    fun connect()
    fun disconnect()
    fun sendQuestion(question: String)
    fun showExitDialog()
    fun showClosedServerDialog()
    fun showNotSupportBleDialog()
    fun showNoConnectionDialog(title: String?, message: String)
}
