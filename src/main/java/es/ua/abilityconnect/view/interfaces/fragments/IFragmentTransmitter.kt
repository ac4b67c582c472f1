package es.ua.abilityconnect.view.interfaces.fragments

import es.ua.abilityconnect.model.database.Event

/**
 * Interface regarding view for Transmitter fragment. It allows communication between
 * TransmitterFragment and its presenter.
 * In practice, it allows to show the notebook, to clear the current notebook, to remove a
 * paragraph, to set a new paragraph, to check if the notebook is empty, to get current
 * notebook title, to get text from notebook, to show settings, to finish activity,
 * to enable BLE, to manage the BLE and WIFI connection variables, to hide the imm
 * and to send a paragraph.
 *
 * @see android.app.Fragment
 */
interface IFragmentTransmitter {


    /**
     * Set up the views with the text
     */
    fun prepareTextView()

    /**
     * Set the view in full screen if required with an animation.
     * If not, it reverts the animation
     *
     * @param status The boolean value to know if it should be full screen
     */
    fun setFullScreen(status: Boolean)

    /**
     * Get the current text
     */
    fun getTextNotebook(): ArrayList<String>

    /**
     * Hide IMM over edittext
     */
    fun hideInputMethod()

    /**
     * Add a question
     *
     * @param wordJson Question data
     */
    fun addQuestion(wordJson: Map<String, Any>)

    /**
     * Change counter when a person joins the session
     *
     * @param numSpectators How many people is in the session
     */
    fun changeCounter(numSpectators: Int)

    /**
     * Get current event id
     *
     * @return the event id
     */
    fun getEventId(): Int

    /**
     * Set up newEventID related with the current session
     *
     * @param eventID
     */
    fun setEventId(eventID: Int)

    /**
     * Flag to know if the text must be sent
     */
    var sendText: Boolean

    /**
     * Get sessions title to show it in the toolbar
     *
     * @return Session title
     */
    fun getEventTitle(): String

    /**
     * Get transmitter current event
     *
     * @return The event
     */
    fun getEvent(): Event

    /**
     * Send paragraph
     *
     * @param paragraph Paragraph to send
     * @param numorder Paragraph order
     */
    fun sendParagraph(paragraph: String, numorder: Double)

    /**
     * Remove the last paragraph from the notebook
     */
    fun removeParagraph()

    /**
     * Add a new paragraph to the notebook
     */
    fun setText(paragraph: String, numorder: Double)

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
     * Show a message about no supported BLE
     */
    fun showNotSupportBleDialog()

    /**
     * Enable BLE
     */
    fun enableBle()

    /**
     * Show settings options
     */
    fun showSettingsOptions()

    /**
     * Show a dialog with options to a specific setting
     *
     * @param menuTitle Dialog title
     * @param options Options description
     * @param values Options values
     * @param key Setting key
     * @param defaultValue Default value of the setting
     */
    fun showSettingsItems(menuTitle: String, options: Array<String>, values: Array<String>, key: String, defaultValue: String)


    /**
     * Show a dialog to ask if an user is sure to exit from the current activity while a session is
     * on going
     */
    fun showExitDialog()

    /**
     * Show a dialog in case of No Internet Connection
     *
     * @param mTitleBLE, tittle of the dialog
     * @param mContentBle, message of the dialog
     */
    fun showNoConnectionDialog(mTitleBLE: String, mContentBle: String)

    /**
     * Finish current activity
     */
    fun finishActivity()

    /**
     * Return true once the activity is finishing. Check it before showing dialogs such as
     * showClosedServerDialog, because a dialog needs a window that is still alive.
     */
    fun isFinishingActivity(): Boolean

    /**
     * Show a dialog with a message about the closed server
     */
    fun showClosedServerDialog()

    /**
     * Clear the current session, removing all the data
     */
    fun clearNotebook()


    /**
     * Initialize STT if required
     */
    fun initSTT(initializingSTT: Boolean)

    /**
     * Initialize TTS depending on status, in the same way initSTT does for STT.
     */
    fun initTTS(status: Boolean)

    /**
     * Flag to know if there is any text recognized
     *
     * @return true if there is no text
     */
    fun isTextEmpty(): Boolean

    /**
     * Get index of the current paragraph
     * */
    fun getCurrentParagraphIndex(): Int

    /**
     * Get list of paragraphs in order
     * @return the paragraph list
     */
    fun getListParagraphs(): ArrayList<String>

    /**
     * Create a new paragraph in the notebook. item is nullable, so a paragraph can be created
     * without any text.
     */
    fun createNewParagraph(item: String?)

    /**
     * Get the list of paragraphs as maps
     *
     * @return the paragraph list
     */
    fun getListMapParagraphs(): ArrayList<Map<String, Any>>

    /**
     * Replace the list of paragraphs as maps. It takes the same shape that getListMapParagraphs
     * returns.
     */
    fun setListMapParagraphs(listMapParagraphs: ArrayList<Map<String, Any>>)

}
