/*
 * Shows the archive of stored events as a list with pull-to-refresh and an empty-state image and
 * text. Events are read from DataHelper on a GlobalScope coroutine, and the results are posted
 * back to the list's thread, where they go to the presenter before the adapter is refreshed.
 * onAttach requires a host implementing IFragmentArchiveActivityParent, which injects the
 * presenter and adapter before any lifecycle method uses them. Toolbar, option and dialog calls go
 * to that host, while selection, sharing and deleting go to the presenter.
 */
package es.ua.abilityconnect.view.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.adapters.ArchiveAdapter
import es.ua.abilityconnect.model.database.DataHelper
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.utils.ComponentesInterfaz
import es.ua.abilityconnect.presenter.interfaces.IPresenterArchive
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentArchive
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentArchiveActivityParent

import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FragmentArchive : Fragment(), IFragmentArchive {

    @Inject
    lateinit var presenter: IPresenterArchive

    @Inject
    lateinit var mAdapter: ArchiveAdapter
    private lateinit var activityParent: IFragmentArchiveActivityParent

    private var isShowDialogDeleteShareEvents: Boolean = false
    private var salir: Boolean = false
    private var borrar: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_historial, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Flags are restored only after recreation; Bundle.getBoolean yields false for any missing
        // key.
        if (savedInstanceState != null) {

            isShowDialogDeleteShareEvents = savedInstanceState.getBoolean("SHOWAREYOUSUREDIALOG")
            salir = savedInstanceState.getBoolean("SALIR")
            borrar = savedInstanceState.getBoolean("BORRAR")

            if (ComponentesInterfaz.isShowDialogReadingMode)   //Si hay un diálogo abierto mientras cambia la configuración de la pantalla, se vuelve a mostrar
                ComponentesInterfaz.showDialogReadingMode(context, null, false, false,
                        true)

            // The presenter is told directly, so pull-to-refresh is left as it is here, unlike in
            // setMultipleSelectionMode.
            if (presenter.isMultipleSelectionMode())
                presenter.setMultipleSelectionMode(true)

        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is the injected one, so it must already be set by the host's injectFragment
        // call in onAttach.
        getView()!!.findViewById<RecyclerView>(R.id.historial).layoutManager = LinearLayoutManager(context)
        getView()!!.findViewById<RecyclerView>(R.id.historial).adapter = mAdapter
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.azul)
        // A pull reloads the list the same way onResume does.
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {

            showArchive()

            // The Timer fires on its own thread, so the spinner is stopped through post. It stops
            // after 1000 ms whether or not the reload has finished. The task works on this view,
            // which stays valid after the fragment's view is gone, and ends its Timer's thread.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).post {
                        if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                            view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    }
                }
            }, 1000)
        }
    }

    /**
     * The !! throws when the fragment has no view, for example before onCreateView or after the
     * view is destroyed.
     */
    override fun getHistorialView(): RecyclerView = view!!.findViewById(R.id.historial)

    override fun onResume() {
        super.onResume()

        // Reloading on every resume shows events added while another screen was open.
        showArchive()

    }

    override fun setOnRefresh(refresh: Boolean) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = refresh
    }

    /**
     * Reads all events off the main thread, then switches between the list and the empty-state
     * views.
     */
    override fun showArchive() {

        GlobalScope.launch {
            // The view is read once: when the user has left the screen it is null and nothing
            // is loaded or shown.
            val view = view
            if (isActive && view != null) { //Sólo se ejecuta si la corrutina sigue viva

                // The list is cast so the next line can remove from it.
                val events = DataHelper.getInstance(view.context).events as ArrayList<Event>
                // Removes at most one element equal to a newly built Event, as Event's own
                // equality decides.
                events.remove(Event())


                // The coroutine runs on a background dispatcher, so every view change is posted to
                // the RecyclerView's thread.
                view.findViewById<RecyclerView>(R.id.historial).post {
                    view.findViewById<RecyclerView>(R.id.historial).removeAllViews()

                    // With events, for example three, the list is shown, and the image and text
                    // are hidden.
                    if (events.isNotEmpty()) {
                        view.findViewById<RecyclerView>(R.id.historial).visibility =  View.VISIBLE
                        view.findViewById<ImageView>(R.id.storage).visibility = View.GONE
                        view.findViewById<TextView>(R.id.empty_historial).visibility = View.GONE

                        // Items go to the presenter first so the adapter reads the new data when
                        // notified.
                        presenter.setItems(events)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        view.findViewById<RecyclerView>(R.id.historial).visibility = View.INVISIBLE
                        view.findViewById<ImageView>(R.id.storage).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.empty_historial).visibility = View.VISIBLE
                    }
                }
            }

        }
    }

    override fun isMultipleSelectionMode(): Boolean {
        return presenter.isMultipleSelectionMode()
    }

    /**
     * Entering selection mode (true) disables pull-to-refresh, and leaving it (false) enables it
     * again.
     */
    override fun setMultipleSelectionMode(mode: Boolean) {
        setOnRefresh(!mode)
        presenter.setMultipleSelectionMode(mode)
    }

    override fun showDeleteOption(show: Boolean) {
        activityParent.showDeleteOption(show)
    }

    override fun showEditOption(show: Boolean) {
        activityParent.showEditOption(show)
    }

    override fun showMultipleSelectionToolbarMode(show: Boolean) {
        activityParent.showMultipleSelectionToolbarMode(show)
    }

    override fun showShareOption(show: Boolean) {
        activityParent.showShareOption(show)
    }

    override fun shareEvent() {
        presenter.shareEvent()
    }

    /**
     * The count comes from the presenter, whose items are set in showArchive only when the loaded
     * list has events.
     */
    override fun isArchiveEmpty(): Boolean {
        return presenter.getItemsCount() == 0
    }

    override fun getSelectAllCheckBox(): CheckBox {
        return activityParent.getSelectAllCheckBox()
    }

    override fun setToolbarTitle(title: String) {
        activityParent.setToolbarTitle(title)
    }

    override fun setDownAnim() {
        activityParent.setDownAnim()
    }

    override fun setUpAnim() {
        activityParent.setUpAnim()
    }

    override fun configureToolbar() {
        presenter.configureToolbar()
    }

    override fun deleteSelectedItems() {
        presenter.deleteSelectedItems()
    }

    override fun showMessageOKCancel(title: String?, message: String, btnOK: String,
                                     btnCancel: String?, listenerOK: DialogInterface.OnClickListener,
                                     listenerCancel: DialogInterface.OnClickListener) {
        activityParent.showMessageOKCancel(title, message, btnOK, btnCancel, listenerOK,
                listenerCancel)
    }

    companion object {
        fun newInstance(): FragmentArchive {
            return FragmentArchive()
        }
    }

    /**
     * The host activity must implement the parent interface, because it supplies both the
     * injection and every forwarded toolbar and dialog call.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is IFragmentArchiveActivityParent) {
            activityParent = context
            // Injection happens here, so presenter and mAdapter are ready before onActivityCreated
            // and onViewCreated use them.
            activityParent.injectFragment(this)
        } else {
            // A null context fails at the !! with a NullPointerException before this message is
            // built.
            throw RuntimeException(context!!.toString() + " debe implementar activityParent")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
