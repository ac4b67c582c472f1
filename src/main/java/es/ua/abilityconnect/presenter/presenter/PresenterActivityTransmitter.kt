/*
 * Presenter for the transmitter screen that shows its confirmation dialogs through the
 * IActivityTransmitter view and opens the settings-options dialog for a notebook fragment. The
 * view is read from the weak reference once, when the presenter is built, and held directly
 * afterward. In each dialog here, the positive button ends the activity and the negative button
 * does nothing. The one exception is the exit dialog when a Wi-Fi link reports no connectivity.
 */
package es.ua.abilityconnect.presenter.presenter

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.settingsoptions.CompleteSettingsOptions
import es.ua.abilityconnect.model.utils.ComponentesInterfaz
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityTransmitter
import es.ua.abilityconnect.view.interfaces.activities.IActivityTransmitter
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook

import java.lang.ref.WeakReference

class PresenterActivityTransmitter(val context: Context,
                                   weak: WeakReference<IActivityTransmitter>) : IPresenterActivityTransmitter{

    /**
     * Resolved once at construction, so if the referent is already cleared this is null and each
     * dialog method below throws at its !! dereference.
     */
    private val view: IActivityTransmitter? = weak.get()

    private var event: Event? = null

    private var eventSaved = false

    override fun showExitDialog() {
        view!!.showMessageOKCancel(null,
                context.getString(R.string.salir_evento), context.getString(R.string.si),
                context.getString(R.string.no), DialogInterface.OnClickListener { _, _ ->
            if (view.isWifiCon()) {
                // Reached only when the view reports Wi-Fi. The activity closes only if
                // Utils.isOnline confirms connectivity; otherwise a toast appears and the screen
                // stays open.
                if (Utils.isOnline(context)) {
                    view.finishActivity()
                } else {
                    Toast.makeText(context, context.getString(R.string.no_hay_conexion_wifi),
                            Toast.LENGTH_LONG).show()
                }
            } else {
                // Without Wi-Fi, exiting needs no online check.
                view.finishActivity()
            }
        }, DialogInterface.OnClickListener { _ , _ -> })
    }

    override fun showClosedServerDialog() {
        view!!.showMessageOKCancel(context.getString(R.string.closed_server_title),
                context.getString(R.string.closed_server), context.getString(R.string.salir),
                context.getString(R.string.cancelar), DialogInterface.OnClickListener { _, _ -> view.finishActivity() },
                DialogInterface.OnClickListener { _, _ -> })
    }

    override fun showNotSupportBleDialog() {
        view!!.showMessageOKCancel(null,
                context.getString(R.string.dispositivo_no_compatible), context.getString(R.string.aceptar),
                null, DialogInterface.OnClickListener { _, _ -> view.finishActivity() },
                DialogInterface.OnClickListener { _, _ -> })
    }

    override fun showNoConnectionDialog(title: String, message: String) {
        // The caller supplies the title and message, and only the accept label comes from
        // resources.
        view!!.showMessageOKCancel(title, message, context.getString(R.string.aceptar),
                null, DialogInterface.OnClickListener { _, _ -> view.finishActivity() },
                DialogInterface.OnClickListener { _, _ -> })
    }

    /**
     * The parameter shadows the view field, so the fragment, not the activity, is passed to
     * showSettingsOptions.
     */
    override fun showAccessibilityDialog(view: IFragmentNotebook) {
        ComponentesInterfaz.showSettingsOptions(context, Utils.EDITOR_MODE,
                CompleteSettingsOptions.getListOptionsSettings(context, false, true), view, null)
    }

}
