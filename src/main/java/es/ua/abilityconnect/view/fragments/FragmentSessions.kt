/*
 * Shows the sessions screen as two event lists, one for BLE and one for Wifi, and relays user
 * actions and lifecycle changes to the injected presenter. The presenter drives the view by
 * calling showEvents, showMessageErrorSession, hidenMessageErrorSession and setTitleAndDescription
 * with a search mode (BLE or WIFI). Each mode has its own ListEventsAdapter, which holds the
 * presenter, and its own pair of stored title and description strings. Tapping a mode's error
 * label opens a dialog built from the stored strings, and for BLE its positive button can request
 * permission, open location settings or ask to enable Bluetooth. onAttach must run first: it binds
 * the parent activity and calls its injectFragment before any later callback reads presenter.
 */
package es.ua.abilityconnect.view.fragments

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.adapters.ListEventsAdapter
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.utils.Utils.Companion.BLE
import es.ua.abilityconnect.model.utils.Utils.Companion.WIFI
import es.ua.abilityconnect.presenter.interfaces.IPresenterSessions
import es.ua.abilityconnect.view.activities.ActivityNewSession
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentSessions
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentSessionsActivityParent

import java.util.ArrayList

import javax.inject.Inject

/**
 * Implementation of [Fragment] that show and manage the sessions screen.
 */
class FragmentSessions : Fragment(), IFragmentSessions {

    /**
     * Fragment's parent Activity.
     */
    private lateinit var activityParent: IFragmentSessionsActivityParent
    /**
     * Presenter for sessions screen.
     */
    @Inject
    lateinit var presenter: IPresenterSessions

    /**
     * Ble's [ListEventsAdapter] to show sessions.
     */
    private lateinit var mAdapterBLE: ListEventsAdapter

    /**
     * Wifi's [ListEventsAdapter] to show sessions.
     */
    private lateinit var mAdapterWifi: ListEventsAdapter

    /**
     * Current Wifi's message.
     */
    private var titleInfoMessageWifi = ""

    /**
     * Current Wifi's message description.
     */
    private var descriptionInfoMessageWifi = ""
    /**
     * Current Ble's message.
     */
    private var titleInfoMessageBle = ""
    /**
     * Current Ble's message description.
     */
    private var descriptionInfoMessageBle = ""

    /**
     * Request codes for the permission and activity result callbacks.
     */
    private val MY_PERMISSIONS_REQUEST_LOCATION = 1

    /**
     * MY_PERMISSIONS_REQUEST_LOCATION goes to requestPermissions, while REQUEST_ENABLE_BT and
     * INTENTLOCATION are matched in onActivityResult, so each code needs a distinct value.
     */
    private val REQUEST_ENABLE_BT = 2

    private val INTENTLOCATION = 3

    private val REQUEST_LOGIN = 4


    /**
     * The timers restart on every return to the foreground; on the first display this call comes
     * after the one in onViewCreated.
     */
    override fun onResume() {
        presenter.initTimers()
        super.onResume()
    }

    /**
     * Return a new instance of [FragmentSessions].
     *
     * @return new instance of [FragmentSessions]
     */
    companion object {

        /**
         * Takes no arguments and sets no Bundle, so the fragment carries no state of its own from
         * creation.
         */
        fun newInstance(): FragmentSessions {
            return FragmentSessions()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_sesiones, container, false)

    }

    /**
     * Both lists are built here and each adapter gets the presenter and its mode constant, which
     * is how getAdapter can later return the right one; context!! throws if the fragment is not
     * attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // EVENTOS BLE
        // Obtenemos la rcyclerview Ble
        requireView().findViewById<RecyclerView>(R.id.eventos_activos_ble).layoutManager = LinearLayoutManager(activity)
        // Inicializamos su adaptador

        mAdapterBLE = ListEventsAdapter(context!!, presenter, BLE)
        // Asignamos el adaptador a la view
        requireView().findViewById<RecyclerView>(R.id.eventos_activos_ble).adapter = mAdapterBLE


        // EVENTOS WIFI
        // Analogo al Ble
        requireView().findViewById<RecyclerView>(R.id.eventos_activos_internet).layoutManager = LinearLayoutManager(activity)

        mAdapterWifi = ListEventsAdapter(context!!, presenter, WIFI)

        requireView().findViewById<RecyclerView>(R.id.eventos_activos_internet).adapter = mAdapterWifi

        presenter.initTimers()


    }

    /**
     * The listeners are set here, once the view exists; the text label and the info button of a
     * mode both open that mode's dialog.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The new-session screen is started with NEW_TASK and CLEAR_TOP, and the parent then plays
        // its transition animation.
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            val intent = Intent(activity, ActivityNewSession::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            activityParent.setUpAnim()
        }

        requireView().findViewById<TextView>(R.id.errores_ble).setOnClickListener {
            setOnClickListenerBle()
        }

        requireView().findViewById<ImageButton>(R.id.errores_ble_inf).setOnClickListener {
            setOnClickListenerBle()
        }

        requireView().findViewById<TextView>(R.id.errores_wifi).setOnClickListener {
            setOnClickListenerWifi()
        }

        requireView().findViewById<ImageButton>(R.id.errores_wifi_inf).setOnClickListener {
            setOnClickListenerWifi()
        }

        requireView().findViewById<ImageButton>(R.id.errores_wifi_inf).setOnClickListener {
            setOnClickListenerWifi()
        }
    }

    /**
     * Any mode other than BLE is stored as Wifi, so for example searchMode == WIFI fills the two
     * Wifi fields.
     */
    override fun setTitleAndDescription(title: String, description: String, searchMode: Int) {
        if (searchMode == BLE) {
            this.titleInfoMessageBle = title
            this.descriptionInfoMessageBle = description
        } else {
            this.titleInfoMessageWifi = title
            this.descriptionInfoMessageWifi = description
        }
    }

    /**
     * The positive action is chosen by comparing the stored BLE title with localized string
     * resources, so the title passed to setTitleAndDescription must match one of them exactly. Any
     * other title gives a plain accept button that does nothing. For example, a title equal to
     * sessions_location_unable gives an enable_location button, which calls enableLocation; coming
     * back from settings then reaches onActivityResult with INTENTLOCATION and restarts the BLE
     * search.
     */
    override fun setOnClickListenerBle() {
        var messagePositive = getString(R.string.aceptar)
        var onClickListener = DialogInterface.OnClickListener { dialog, which -> }

        if (this.titleInfoMessageBle == getString(R.string.sessions_permissions_unable)) {
            messagePositive = getString(R.string.grant_permissions)
            onClickListener = DialogInterface.OnClickListener { dialog, which ->
                ActivityCompat.requestPermissions(activity!!,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                        MY_PERMISSIONS_REQUEST_LOCATION)
            }
        } else if (this.titleInfoMessageBle == getString(R.string.sessions_location_unable)) {
            messagePositive = getString(R.string.enable_location)
            onClickListener = DialogInterface.OnClickListener { dialog, which ->
                enableLocation()
            }
        } else if (this.titleInfoMessageBle == getString(R.string.sessions_unable_ble)) {
            messagePositive = getString(R.string.enable_ble)
            onClickListener = DialogInterface.OnClickListener { dialog, which ->
                if (!presenter.getBluetoothAdapter().isEnabled) {
                    val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
                    activityParent.setUpAnim()
                }
            }
        }

        // The fourth argument is passed as null, and the negative button has an empty listener, so
        // cancelling only dismisses.
        getActivityParent().showMessageOKCancel(titleInfoMessageBle, descriptionInfoMessageBle, messagePositive,
                null, onClickListener, DialogInterface.OnClickListener { dialog, which -> })
    }

    /**
     * The Wifi dialog has no special cases: its title and description come from
     * setTitleAndDescription and both buttons only dismiss.
     */
    override fun setOnClickListenerWifi() {
        getActivityParent().showMessageOKCancel(titleInfoMessageWifi, descriptionInfoMessageWifi,
                getString(R.string.aceptar), null, DialogInterface.OnClickListener { dialog, which -> },
                DialogInterface.OnClickListener { dialog, which -> })
    }

    override fun getActivityParent(): IFragmentSessionsActivityParent {
        return this.activityParent
    }

    /**
     * Any mode other than BLE gets the Wifi adapter; both adapters are lateinit, so calling this
     * before onViewCreated throws.
     */
    override fun getAdapter(searchMode: Int): ListEventsAdapter {
        return if (searchMode == BLE) {
            this.mAdapterBLE
        } else {
            this.mAdapterWifi
        }
    }

    /**
     * An empty list is ignored, which leaves the current rows and any error message as they are. A
     * non-empty list hides the error, drops the old row views, hands the events to the presenter
     * and refreshes.
     */
    override fun showEvents(searchMode: Int, listEvents: ArrayList<Event>) {

        if (!listEvents.isEmpty()) {
            hidenMessageErrorSession(searchMode)
            clearItemsViews(searchMode)
            presenter.addListEvents(listEvents, searchMode)
            presenter.notifyDataSetChanged(searchMode)
        }
    }


    /**
     * The list is emptied both in the view and in the presenter's data before the message appears.
     * With a mode that is neither WIFI nor BLE the list is still cleared but no message is shown.
     */
    override fun showMessageErrorSession(searchMode: Int, message: String) {
        clearItemsViews(searchMode)
        presenter.clearItems(searchMode)
        presenter.notifyDataSetChanged(searchMode)

        if (searchMode == WIFI && requireView().findViewById<TextView>(R.id.errores_wifi) != null) {
            requireView().findViewById<TextView>(R.id.errores_wifi).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.errores_wifi).text = message
            requireView().findViewById<ImageButton>(R.id.errores_wifi_inf).visibility = View.VISIBLE
        } else if (searchMode == BLE && requireView().findViewById<TextView>(R.id.errores_ble) != null) {
            requireView().findViewById<TextView>(R.id.errores_ble).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.errores_ble).text = message
            requireView().findViewById<ImageButton>(R.id.errores_ble_inf).visibility = View.VISIBLE
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden label and button take no layout space.
     */
    override fun hidenMessageErrorSession(searchMode: Int) {
        if (searchMode == WIFI && requireView().findViewById<TextView>(R.id.errores_wifi) != null) {
            requireView().findViewById<TextView>(R.id.errores_wifi).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.errores_wifi_inf).visibility = View.GONE
        } else if (searchMode == BLE && requireView().findViewById<TextView>(R.id.errores_ble) != null) {
            requireView().findViewById<TextView>(R.id.errores_ble).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.errores_ble_inf).visibility = View.GONE
        }
    }

    /**
     * Opens the system location settings for a result, so the return is caught in onActivityResult
     * under INTENTLOCATION.
     */
    override fun enableLocation() {
        val intent: Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, INTENTLOCATION)
        activityParent.setUpAnim()
    }

    /**
     * This method and the two animation methods below only forward to the parent activity.
     */
    override fun launchSignIn() {
        activityParent.launchSignIn()
    }


    override fun setDownAnim() {
        activityParent.setDownAnim()
    }

    override fun setUpAnim() {
        activityParent.setUpAnim()
    }

    /**
     * Row views are removed only when both recycler views are found, and then only in the list of
     * the given mode; any mode other than WIFI clears the BLE list.
     */
    override fun clearItemsViews(searchMode: Int) {
        if (requireView().findViewById<RecyclerView>(R.id.eventos_activos_internet) != null && requireView().findViewById<RecyclerView>(R.id.eventos_activos_ble) != null) {
            if (WIFI == searchMode) {
                requireView().findViewById<RecyclerView>(R.id.eventos_activos_internet).removeAllViews()
            } else {
                requireView().findViewById<RecyclerView>(R.id.eventos_activos_ble).removeAllViews()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Enabling Bluetooth restarts the BLE search on RESULT_OK. The location settings screen
        // always returns RESULT_CANCELED, so returning from it restarts the search in any case.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            presenter.searchBle()
        }

        if (requestCode == INTENTLOCATION) {
            presenter.searchBle()
        }

        if (requestCode == REQUEST_LOGIN) {

        }
    }

    /**
     * A host activity that does not implement IFragmentSessionsActivityParent makes attach fail
     * with a RuntimeException. Binding activityParent here comes before every callback that uses
     * it or presenter.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is IFragmentSessionsActivityParent) {
            this.activityParent = context
            this.activityParent.injectFragment(this)
        } else {
            throw RuntimeException(context!!.toString() +
                    " debe implementar activityParent")
        }
    }

    /**
     * The presenter is told after the framework's own pause handling, so it can stop work while
     * the screen is in the background.
     */
    override fun onPause() {
        super.onPause()
        presenter.setOnPause()
    }

    /**
     * Like onPause, the presenter hears of the stop only after super.onStop has run.
     */
    override fun onStop() {
        super.onStop()
        presenter.setOnStop()
    }

}
