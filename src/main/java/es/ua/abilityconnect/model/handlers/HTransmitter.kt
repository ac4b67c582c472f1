/*
 * Routes status messages from the server service to the transmitter screen and its presenter on
 * this handler's thread. The view and presenter are read from their weak references once, at
 * construction, and every message uses those captured objects. Nothing is handled once the view
 * reports its activity finishing. The message code picks the action: update the counter, show a
 * toast and then finish, show a dialog, or pass a question on.
 */
package es.ua.abilityconnect.model.handlers

import android.content.Context
import android.os.Handler
import android.os.Message
import android.widget.Toast

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.services.ServiceServer
import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentTransmitter
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentTransmitter

import java.lang.ref.WeakReference

class HTransmitter(val context: Context, val weak: WeakReference<IFragmentTransmitter>, val weakPresenter: WeakReference<IPresenterFragmentTransmitter>) : Handler() {

    private val view: IFragmentTransmitter?
    private val presenterTransmitter: IPresenterFragmentTransmitter?

    init {
        // Both referents must still be alive when the handler is built, since handleMessage
        // dereferences them with `!!`.
        this.view = this.weak.get()
        this.presenterTransmitter = this.weakPresenter.get()
    }

    override fun handleMessage(msg: Message) {
        if (!view!!.isFinishingActivity()) {
            when (msg.what) {
                // arg1 carries the spectator count.
                ServiceServer.NUM_SPECTATORS -> view.changeCounter(msg.arg1)
                ServiceServer.SERVER_ERROR -> {
                    Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show()
                    view.finishActivity()
                }
                ServiceServer.BLE_NOT_SUPPORTED -> view.showNotSupportBleDialog()
                ServiceServer.SERVER_CLOSED -> view.showClosedServerDialog()
                ServiceServer.MSG_QUESTION -> {
                    // obj must be a map of question fields; the cast is unchecked.
                    val questData = msg.obj as Map<String, Any>
                    presenterTransmitter!!.addQuestion(questData)
                }
                else -> super.handleMessage(msg)
            }
        }
    }
}
