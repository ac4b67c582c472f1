package es.ua.abilityconnect.view.interfaces.fragments

import es.ua.abilityconnect.model.adapters.ListEventsAdapter
import es.ua.abilityconnect.model.database.Event

/**
 * Interface regarding view for Sessions fragment. It allows communication between
 * FragmentSessions and its presenter.
 * In practice, it allows to show the session list, to print an error message,
 * to enable location and to clear the content of some items views.
 *
 * As well, this interface allows to launch up and down animations.
 *
 * @see android.app.Fragment
 */
interface IFragmentSessions {

    /**
     * Show events found depending on the search mode
     *
     * @param searchMode Search mode of the events
     * @param listEvents Events found
     */
    fun showEvents(searchMode:Int, listEvents: ArrayList<Event>)

    /**
     * Show an error message for the given search mode
     */
    fun showMessageErrorSession(searchMode:Int, message: String)

    /**
     * Hide only the error session text view
     */
    fun hidenMessageErrorSession(searchMode:Int)

    /**
     * Clear the item views of the given search mode
     */
    fun clearItemsViews(searchMode:Int)

    /**
     * Launch animation to show it
     */
    fun setDownAnim()

    /**
     * Launch animation to hide it
     */
    fun setUpAnim()


    /**
     * Return the ListEventsAdapter with the list of events
     */
    fun getAdapter(searchMode:Int): ListEventsAdapter

    /**
     * Set the title and description shown for searchMode. searchMode is the same kind of Int
     * value that getAdapter takes.
     */
    fun setTitleAndDescription(title:String,description:String,searchMode:Int)

    /**
     * Return the hosting activity through its IFragmentSessionsActivityParent interface.
     */
    fun getActivityParent(): IFragmentSessionsActivityParent

    /**
     * Ask for location to be enabled.
     */
    fun enableLocation()

    /**
     * Launch the sign in.
     */
    fun launchSignIn()

    /**
     * Attach the click listener for the WIFI option.
     */
    fun setOnClickListenerWifi()

    /**
     * Attach the click listener for the BLE option.
     */
    fun setOnClickListenerBle()

}
