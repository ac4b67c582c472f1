/*
 * Links a screen to ServiceClient through service binding and a pair of Messengers. connect starts
 * and binds the service; on connection the presenter sends MSG_REGISTER_CLIENT with its own
 * receiving Messenger as replyTo, then either opens the web socket for the view's event and user
 * or, over BLE, has the service connect to the view's device. Replies from the service land in
 * IncomingHandler, which passes paragraphs to the view or opens a no-connection dialog.
 * sendQuestion depends on the outgoing Messenger set during that connection, and disconnect
 * unbinds, stopping the service only when the screen is finishing.
 */
package es.ua.abilityconnect.presenter.presenter

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.os.VibrationEffect
import android.os.Vibrator
import android.preference.PreferenceManager
import android.widget.Toast

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.services.ServiceClient
import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityReceiver
import es.ua.abilityconnect.view.interfaces.activities.IActivityReceiver

import java.lang.ref.WeakReference
import java.util.ArrayList

class PresenterActivityReceiver(val context: Context, weak: WeakReference<IActivityReceiver>) : IPresenterActivityReceiver {
    private val view: IActivityReceiver

    /**
     * Result of bindService; disconnect unbinds only while this is true and then resets it, so a
     * second disconnect does not unbind again.
     */
    private var mIsBound: Boolean = false
    /**
     * Set on connection from ServiceClient.MiBinder, which hands over the service object itself
     * rather than a remote proxy.
     */
    private var mServicio: ServiceClient? = null
    /**
     * Wraps IncomingHandler and is sent as replyTo, which is how the service addresses messages
     * back to this screen.
     */
    internal val mMensajeroReceptor: Messenger
    /**
     * The service's Messenger: null before onServiceConnected and after onServiceDisconnected;
     * sendQuestion needs it set.
     */
    private var mMensajeroEmisor: Messenger? = null

    init {
        // The weak reference is read once and kept as a strong reference, so the view must still
        // exist when the presenter is built, or the !! throws.
        this.view = weak.get()!!
        // Handler() with no arguments uses the Looper of the thread building the presenter, so
        // incoming messages are handled on that thread.
        this.mMensajeroReceptor = Messenger(IncomingHandler(context, this.view))
    }

    private val mServiceConn = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {

            try {
                mServicio = (service as ServiceClient.MiBinder).getService()
                mMensajeroEmisor = Messenger(mServicio!!.getMessengerBinder())

                // Se crea un objeto Message, perteneciente a la API de Messages
                // No se especifica ningún mensaje concreto, lo que se quiere hacer es
                // acordar los emisores de ambas partes.
                val msg = Message.obtain(null, ServiceClient.MSG_REGISTER_CLIENT)

                // Se indica el emisor en el mensaje saliente
                msg.replyTo = mMensajeroReceptor

                mMensajeroEmisor!!.send(msg)
            } catch (e: RemoteException) {
                // En el caso que no se haya podido completar la acción, se
                // notificará en el LogCat.
                e.printStackTrace()
            }

            //IF CONNECTION WIFI, CONNECT TO WEBSOCKET
            if (view.isWifiCon() == true) {
                // Wi-Fi is checked first, so when both flags are true the BLE branch never runs;
                // the event id is sent in its string form.
                mServicio!!.connectToWebSocket(view.getEventId().toString(), view.getUserId_2())

                //IF CONNECTION BLE, CONNECT TO MAC ASSOCIATED TO EVENT
            } else if (view.isBleCon() == true) {
                // A local copy gives the checks and calls below one non-null reference to the
                // service.
                val service = mServicio!!

                // Try to connect to the device upon success
                if (service.mGatt == null) {
                    // The view's device is handed over and a connection started only when the
                    // service has no mGatt yet; a service that already holds one keeps it.
                    service.connectedDevice = view.getConnectedDevice()
                    service.connectToDevice()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Only the outgoing Messenger is cleared; mServicio keeps its old reference and
            // mIsBound stays true, so disconnect still unbinds.
            mMensajeroEmisor = null
        }
    }

    override fun connect() {
        val intent = Intent(context, ServiceClient::class.java)
        // Starting the service before binding keeps it alive after unbindService, until disconnect
        // stops it when the screen finishes.
        context.startService(intent)
        mIsBound = context.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)
    }

    override fun disconnect() {
        // The connection goes with the screen. The service, started in connect, is stopped only
        // when the screen really closes, not when it is recreated.
        if (mIsBound) {
            context.unbindService(mServiceConn)
            mIsBound = false
        }
        if (view.isFinishingActivity()) context.stopService(Intent(context, ServiceClient::class.java))
    }

    override fun sendQuestion(question: String) {
        try {
            val msg = Message.obtain(null, ServiceClient.MSG_QUESTION)

            msg.obj = question
            // Requires onServiceConnected to have run, since the !! throws while the outgoing
            // Messenger is null; only RemoteException is caught.
            mMensajeroEmisor!!.send(msg)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun showExitDialog() {
        view.showMessageOKCancel(null, context.getString(R.string.salir_evento), context.getString(R.string.si), context.getString(R.string.no),
                DialogInterface.OnClickListener { dialog, which ->
                    if (view.isWifiCon() == true && Utils.isOnline(context) == false) {
                        // On Wi-Fi with no connectivity, Yes shows this toast and the screen stays
                        // open; otherwise it finishes the screen, and No does nothing.
                        Toast.makeText(context, context.getString(R.string.no_hay_conexion_wifi), Toast.LENGTH_LONG).show()
                    } else {
                        view.finishActivity()
                    }
                },
                DialogInterface.OnClickListener { _, _ ->}
        )
    }

    override fun showClosedServerDialog() {

        // Exit finishes the screen; Cancel does nothing.
        view.showMessageOKCancel(context.getString(R.string.closed_server_title),
                context.getString(R.string.closed_server),
                context.getString(R.string.salir),
                context.getString(R.string.cancelar),
                DialogInterface.OnClickListener { dialog, which ->
                    view.finishActivity()
                },
                DialogInterface.OnClickListener { _, _ ->}
        )
    }

    override fun showNotSupportBleDialog() {
        // Accepting finishes the screen; no negative label is passed.
        view.showMessageOKCancel(null,
                context.getString(R.string.dispositivo_no_compatible),
                context.getString(R.string.aceptar),
                null,
                DialogInterface.OnClickListener { dialog, which ->
                    view.finishActivity()
                },
                DialogInterface.OnClickListener { _, _ ->}
        )
    }

    override fun showNoConnectionDialog(title: String?, message: String) {
        // The title is passed on as given, so a null title reaches showMessageOKCancel the same
        // way as in showExitDialog.
        view.showMessageOKCancel(title,
                message,
                context.getString(R.string.aceptar),
                null,
                DialogInterface.OnClickListener { dialog, which ->
                    view.finishActivity()
                },
                DialogInterface.OnClickListener { _, _ ->}
        )
    }

    /**
     * Being nested in the companion, IncomingHandler has no reference to the presenter and reaches
     * only the context and view passed to it.
     */
    companion object {

        /**
         * Se comenta el funcionamiento básico de este Handler, para implementar
         * la comunicación entre servicios mediante Messengers
         */
        class IncomingHandler(
                val context: Context,
                val view: IActivityReceiver
        ) : Handler() {

            override fun handleMessage(msg: Message) {
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // While the screen is finishing, every message is dropped, unknown ones included,
                // so none reaches super.handleMessage.
                if (view.isFinishingActivity() == true) {
                } else {
                    when (msg.what) {
                        ServiceClient.SET_PARAGRAPH -> {
                            // Only the ArrayList type is checked at runtime; the map key and value
                            // types are not verified here.
                            val receivedParagraphs = msg.obj as ArrayList<Map<String, Any>>

                            //VIBRATION DEVICE IF CONF ALLOW
                            if (PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean(Constants.key_vibrar_al_recibir_texto,
                                                    Constants.default_vibrar_al_recibir_texto)) {
                                // From API 26 a 150 ms one-shot at amplitude 10 on the 1 to 255
                                // scale; older versions use the plain 150 ms call at default
                                // strength.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(150, 10))
                                } else {
                                    vibrator.vibrate(150)
                                }
                            }
                            // The view gets the paragraphs after any vibration, whether or not
                            // vibration is enabled.
                            view.setReceivedParagraphs(receivedParagraphs)
                        }
                        // SALIR and REFUSED_CONN both open the view's no-connection dialog with a
                        // null title and differ only in the string resource.
                        ServiceClient.SALIR -> view.showNoConnectionDialog(null, context.getString(R.string.sesion_cerrada_servidor))
                        ServiceClient.REFUSED_CONN -> view.showNoConnectionDialog(null, context.getString(R.string.refused_conn))
                        else -> super.handleMessage(msg)
                    }
                }
            }
        }
    }
}
