package es.ua.abilityconnect.view.interfaces.activities

import android.content.DialogInterface
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook

/**
 * @see android.app.Activity
 */
interface IActivityTransmitter {

    /**
     * Change counter when a person joins the session
     *
     * @param numSpectators How many people is in the session
     */
    fun changeCounter(numSpectators: Int)

    /**
     * Finish current activity
     */
    fun finishActivity()

    /**
     * Enable BLE
     */
    fun enableBle()

    /**
     * Check if there is BLE connection
     *
     * @return true if there is BLE connection, false otherwise
     */
    fun isBleCon(): Boolean

    /**
     * Return true once the activity is finishing. Check it before showing dialogs or touching
     * views.
     */
    fun isFinishingActivity(): Boolean

    /**
     * Return true if there is a WIFI connection. This is the WIFI counterpart of isBleCon.
     */
    fun isWifiCon(): Boolean

    /**
     * Get the list of paragraphs as maps with String keys and non-null values.
     */
    fun getListMapParagraphs(): ArrayList<Map<String, Any>>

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
     * Show a custom message dialog
     */
    fun showMessageOKCancel(title: String?,
                            message: String,
                            titleOK: String,
                            titleCancel: String?,
                            actionOK: DialogInterface.OnClickListener,
                            actionCancel: DialogInterface.OnClickListener)

}
