package es.ua.abilityconnect.view.interfaces.fragments

import android.content.DialogInterface
import es.ua.abilityconnect.view.fragments.FragmentTransmitter

/**
 * Interface regarding view for TransmitterActivity activity. It allows communication between
 * TransmitterActivity and its presenter.
 * In practice, it allows to manage the BLE and WIFI connection variables, to launch the
 * settings and help screens, to show some alert dialogs, to change the spectators counter
 * and to handle the attached fragment.
 *
 * @see android.app.Activity
 */
interface IFragmentTransmitterActivityParent {


    /**
     * Check if there is BLE connection
     *
     * @return true if there is BLE connection, false otherwise
     */
    fun isBleCon(): Boolean

    /**
     *
     * Set new BLE connection
     * @param bleCon
     */
    fun setBleCon(bleCon: Boolean)

    /**
     * Return true if there is a WIFI connection. This value is kept together with the BLE flag and
     * is changed through setWifiCon.
     */
    fun isWifiCon(): Boolean

    /**
     * Set up new WIFI connection
     *
     * @param wifiCon
     */
    fun setWifiCon(wifiCon: Boolean)

    /**
     * Inject the transmitter fragment
     */
    fun injectFragment(fragment: FragmentTransmitter)


    /**
     * Launch the settings
     */
    fun launchSettings()

    /**
     * Launch the help activity
     */
    fun launchHelp()

    /**
     * Get the title of current event
     *
     * @return The title of event
     */
    fun getEventTitle(): String


    /**
     * Launch animation to show it
     */
    fun setDownAnim()

    /**
     * Launch animation to hide it
     */
    fun setUpAnim()

    /**
     * Manage the content view to get the maximum space
     */
    fun setFullScreen(status: Boolean)


    /**
     * Show an alert dialog with the options to show the notebook to someone with low vision
     */
    fun showAccessibilityDialog(view: IFragmentNotebook)

    /**
     * Show a dialog with a message about the closed server
     */
    fun showClosedServerDialog()

    /**
     * Show a dialog to ask if an user is sure to exit from the current activity while a session is
     * on going
     */
    fun showExitDialog()

    /**
     * Enable BLE
     */
    fun enableBle()

    /**
     * Show a message about no supported BLE
     */
    fun showNotSupportBleDialog()

    /**
     * Show a dialog with a message about the no internet connection available
     *
     * @param mTitleBLE Title message to show
     * @param mContentBle Content message to show
     */
    fun showNoConnectionDialog(mTitleBLE: String, mContentBle: String)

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
     * Show a custom message dialog
     *
     * @param title, tittle of the dialog
     * @param message, message for the dialog
     * @param btnOK, title for the OK button
     * @param btnCancel, title for cancel button if is required
     * @param listenerOK, listener for OK button
     * @param listenerCancel, listener for cancel button
     */
    fun showMessageOKCancel(title: String?,
                            message: String,
                            btnOK: String,
                            btnCancel: String?,
                            listenerOK: DialogInterface.OnClickListener,
                            listenerCancel: DialogInterface.OnClickListener)

    /**
     * Finish TransmitterActivity
     */
    fun finishActivity()

    /**
     * Return true once TransmitterActivity is finishing. Check it before showing any of the
     * dialogs declared here, because a dialog needs a window that is still alive.
     */
    fun isFinishingActivity(): Boolean

    /**
     * Update the spectators counter with counterDevice.
     */
    fun changeCounter(counterDevice: Int)

    /**
     * Change the subtitle of the toolbar.
     */
    fun setDocumentSubTitle(subTitle: String)

    /**
     * Id of the current event. It is readable and writable, so the activity can hold an id set
     * after the session starts.
     */
    fun getEventId(): Int
    fun setEventId(eventId: Int)
}
