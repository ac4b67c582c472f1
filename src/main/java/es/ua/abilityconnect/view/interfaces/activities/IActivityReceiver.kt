package es.ua.abilityconnect.view.interfaces.activities

import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook

/**
 * Interface regarding view for Receiver activity. It allows communication between
 * ReceiverActivity and its presenter.
 * In practice, it allows to connect with the transmitter, to show some
 * alert dialogs, to enable BLE and to handle the received paragraphs.
 *
 * @see android.app.Activity
 */
interface IActivityReceiver {


    /**
     * Check if there is BLE connection
     *
     * @return true if there is BLE connection, false otherwise
     */
    fun isBleCon(): Boolean

    /**
     * Return true if there is a WIFI connection. This is the WIFI counterpart of isBleCon.
     */
    fun isWifiCon(): Boolean

    /**
     * Return the Bluetooth device currently connected. The return type is non-null, so null cannot
     * be used to signal that no device is connected.
     */
    fun getConnectedDevice(): BluetoothDevice

    /**
     * Return the id of the current event.
     */
    fun getEventId(): Int

    /**
     * The result is a non-null String, so an implementation cannot answer with null.
     */
    fun getUserId_2(): String

    /**
     * Get the list of paragraphs as maps with String keys and non-null values. This is the same
     * shape that setReceivedParagraphs accepts.
     */
    fun getListMapParagraphs(): ArrayList<Map<String, Any>>

    /**
     * Hand over the paragraphs received from the transmitter. They use the same map form that
     * getListMapParagraphs returns.
     */
    fun setReceivedParagraphs(listParagraphs: ArrayList<Map<String, Any>>)

    /**
     * Establish connections with the transmitter
     */
    fun connect()


    /**
     * Show a no connection dialog
     *
     * @param title Title of the dialog
     * @param message Message of the dialog
     */
    fun showNoConnectionDialog(title: String?, message: String)

    /**
     * Show a closed server dialog when user try to connect with the transmitter
     */
    fun showClosedServerDialog()

    /**
     * Finish current activity
     */
    fun finishActivity()

    /**
     * Show a no supported BLE dialog
     */
    fun showNotSupportBleDialog()


    /**
     * Show a dialog with user options
     *
     * @param titleOK, title for button OK
     * @param titleCancel, title for button cancel
     * @param titleNeutral, title for button neutral if is required
     * @param cancellable, true if dialog can be cancelled
     */
    fun showAlertDialog(title: String,
                        message: String,
                        titleOK: String,
                        actionOK: DialogInterface.OnClickListener,
                        titleCancel: String,
                        actionCancel: DialogInterface.OnClickListener,
                        titleNeutral: String?,
                        actionNeutral: DialogInterface.OnClickListener?,
                        cancellable: Boolean,
                        dsCancellable: DialogInterface.OnCancelListener)


    /**
     * Show an alert dialog with the options to show the notebook to someone with low vision
     */
    fun showAccessibilityDialog(view: IFragmentNotebook)

    /**
     * Show a dialog to ask if an user is sure to exit from the current activity while a session is
     * on going
     */
    fun showExitDialog()

    /**
     * Return true once the activity is finishing. Check it before showing a dialog, because a
     * dialog needs a window that is still alive.
     */
    fun isFinishingActivity(): Boolean

    /**
     * Enable BLE
     */
    fun enableBle()

    /**
     * Show a dialog with OK and cancel actions. title and titleCancel may be null, but both
     * listeners are always required.
     */
    fun showMessageOKCancel(title: String?,
                            message: String,
                            titleOK: String,
                            titleCancel: String?,
                            actionOK: DialogInterface.OnClickListener,
                            actionCancel: DialogInterface.OnClickListener)
}
