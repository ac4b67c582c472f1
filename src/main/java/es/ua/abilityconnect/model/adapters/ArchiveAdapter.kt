/*
 * Binds a RecyclerView list to an IPresenterArchive. The adapter only inflates row_archive rows
 * and hands each holder and position to presenter.configureCell, and it takes the row count from
 * the presenter too, so the list's contents and each row's state live in the presenter.
 * ArchiveViewHolder looks up a row's five views once, when the row is created, so binding does not
 * search the layout again.
 */
package es.ua.abilityconnect.model.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import es.ua.abilityconnect.R
import es.ua.abilityconnect.presenter.interfaces.IPresenterArchive

/**
 * Shows the archive's events; the presenter holds the list and binds each row, clicks included.
 */
class ArchiveAdapter(val context: Context, val presenter: IPresenterArchive) : RecyclerView.Adapter<ArchiveViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArchiveViewHolder =
            ArchiveViewHolder(LayoutInflater.from(context).inflate(R.layout.row_archive, parent, false))

    /**
     * Nothing is reset here before the presenter binds, so any view that configureCell leaves
     * untouched keeps its value from the row's previous position.
     */
    override fun onBindViewHolder(holder: ArchiveViewHolder, position: Int) {
        presenter.configureCell(holder, position)
    }

    override fun getItemCount(): Int = presenter.getItemsCount()
}

// ViewHolder for an archive row
class ArchiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val checkBox: CheckBox = itemView.findViewById(R.id.checkBoxArchive)
    val background: View = itemView.findViewById(R.id.row_archive)
    val title: TextView = itemView.findViewById(R.id.title_archive)
    val description: TextView = itemView.findViewById(R.id.description_archive)
    val perfil: TextView = itemView.findViewById(R.id.perfil_archive)
}
