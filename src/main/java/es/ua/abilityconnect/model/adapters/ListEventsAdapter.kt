package es.ua.abilityconnect.model.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import es.ua.abilityconnect.R
import es.ua.abilityconnect.presenter.interfaces.IPresenterSessions

/**
 * Shows the active sessions of one search mode (Bluetooth LE or Wi-Fi); the presenter holds the
 * list of that mode and binds each row, clicks included.
 */
class ListEventsAdapter(val context: Context, val presenter: IPresenterSessions, val searchMode: Int) :
        RecyclerView.Adapter<ActiveEventsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActiveEventsViewHolder =
            ActiveEventsViewHolder(LayoutInflater.from(context).inflate(R.layout.row_active_events, parent, false))

    override fun onBindViewHolder(holder: ActiveEventsViewHolder, position: Int) {
        // The presenter only shows the lock, so a recycled row is cleared first.
        holder.locked.visibility = View.GONE
        presenter.configureCell(holder, position, searchMode)
    }

    override fun getItemCount(): Int = presenter.getItemsCount(searchMode)
}

// ViewHolder for an active session row
class ActiveEventsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val name: TextView = itemView.findViewById(R.id.name_event)
    val locked: ImageView = itemView.findViewById(R.id.locked_event)
}
