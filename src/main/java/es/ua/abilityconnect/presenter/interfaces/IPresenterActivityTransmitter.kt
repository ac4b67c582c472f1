/*
 * Declares five dialog operations; unlike IPresenterActivityReceiver, showNoConnectionDialog takes
 * a non-null title, and showAccessibilityDialog receives an IFragmentNotebook view.
 */
package es.ua.abilityconnect.presenter.interfaces

import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook

interface IPresenterActivityTransmitter {
    fun showExitDialog()
    fun showClosedServerDialog()
    fun showNotSupportBleDialog()
    fun showNoConnectionDialog(title: String, message: String)
    fun showAccessibilityDialog(view: IFragmentNotebook)
}
