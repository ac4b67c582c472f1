package es.ua.abilityconnect.presenter.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.format.DateFormat
import android.view.View

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.adapters.ArchiveViewHolder
import es.ua.abilityconnect.model.database.DataHelper
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterArchive
import es.ua.abilityconnect.view.activities.ActivityArchiveNotebook
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentArchive

import java.lang.ref.WeakReference

/*
  Presenter del listado de archivo
 */
class PresenterArchive(val context: Context, weak: WeakReference<IFragmentArchive>) : IPresenterArchive {

    // Vista actual
    private val view: IFragmentArchive = weak.get()!!

    // Artículos mostrados
    private var items: ArrayList<Event> = ArrayList()

    @SuppressLint("SetTextI18n")
    override fun configureCell(holder: ArchiveViewHolder, position: Int) {

        // This reads the companion property directly, not the isMultipleSelectionMode() function.
        // Rows bound before a mode change keep their old listeners until the list refreshes.
        if (isMultipleSelectionMode) {

            // Mostrar el checker
            holder.checkBox.visibility = View.VISIBLE

            // Listener de la fila
            holder.background.setOnClickListener {

                // Seleccionar o no, dependiendo del estado actual
                setSelectedCurrentItem(!holder.checkBox.isChecked,position)
                // Configurar la fila
                configureRow(holder, !holder.checkBox.isChecked)
            }

            // Listener del checker
            holder.checkBox.setOnClickListener {

                // Seleccionar o no, dependiendo del estado actual
                setSelectedCurrentItem(holder.checkBox.isChecked,position)
                // Configurar la fila
                configureRow(holder, holder.checkBox.isChecked)
            }

            // Si el evento está seleccionado, mantenerlo seleccionado (cuando se hace scroll se redibuja la lista)
            if(mSelectedItems.contains(items[position])) configureRow(holder,true) else configureRow(holder,false)

        }

        // Modo normal
        else {

            // Configuración inicial
            configureRow(holder,false)

            // Listener de la fila, cambio de actividad e inicio del libro de cuaderno
            holder.background.setOnClickListener {
                val intent = Intent(context, ActivityArchiveNotebook::class.java)
                intent.putExtra("TITLE", items[position].name)
                intent.putExtra("HISTORIAL", true)
                intent.putExtra("BLUETOOTH", false)
                intent.putExtra("WIFI", false)
                intent.putExtra("EVENTID", items[position].eventId)
                intent.putExtra("USERTYPE", items[position].userType)
                intent.putExtra("CURRENT_MODE", Utils.PARAGRAPH_MODE)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run when the context is not an
                // Activity.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                view.setUpAnim()
            }

            // Ocultar el checker
            holder.checkBox.visibility = View.GONE

            // Null, para que si re-renderiza no sea posible seleccionarlo
            holder.checkBox.setOnClickListener(null)

            // Listener de pulsaciones largas en cada fila
            holder.background.setOnLongClickListener {
                // Returning true consumes the long press, so the row's click listener does not
                // fire as well.
                setMultipleSelectionMode(true)
                true
            }
        }

        // Nombre del evento
        holder.title.text = items[position].name

        // Descripción del evento
        holder.description.text = getDate(position) + " - " + getText(position)

        // Tipo de perfil asociado al eventID; a reused row starts from the layout's look
        holder.perfil.setBackgroundResource(R.drawable.rounded_button_grey)
        holder.perfil.text = ""
        if (items[position].userType == null) holder.perfil.text = context.getString(R.string.desconocido)
        else if (items[position].userType == Utils.ESPECTADOR) {
            holder.perfil.setBackgroundResource(R.drawable.rounded_button_grey)
            holder.perfil.text = context.getString(R.string.espectador)
        }
        else if (items[position].userType == Utils.ANFITRION) {
            holder.perfil.setBackgroundResource(R.drawable.rounded_button)
            holder.perfil.text = context.getString(R.string.anfitrion)
        }
        else if (items[position].userType == Utils.EDITOR) {
            holder.perfil.setBackgroundResource(R.drawable.rounded_button_green)
            holder.perfil.text = context.getString(R.string.editor)
        }

    }

    /**
     * Every call ends in configureToolbar(), so rebinding rows in selection mode also refreshes
     * the toolbar title and its options.
     */
    override fun configureRow(archiveViewHolder: ArchiveViewHolder, isChecked: Boolean) {

        if (!isChecked) {

            // Control del estado del fondo de la celda, en caso de ser seleccionado se pinta un color determinado
            archiveViewHolder.background.background = ContextCompat.getDrawable(context, R.drawable.divider_item)
            // Control del CheckBox, si está indicado que está seleccionado se marca habilitado, pero si no se deja deshabilitado
            archiveViewHolder.checkBox.isChecked = false
        }
        else {

            // Control del estado del fondo de la celda, en caso de ser seleccionado se pinta un color determinado
            archiveViewHolder.background.background = ContextCompat.getDrawable(context, R.drawable.delete_event_selected)
            // Control del CheckBox, si está indicado que está seleccionado se marca habilitado, pero si no se deja deshabilitado
            archiveViewHolder.checkBox.isChecked = true
        }

        // Actualizar toolbar
        configureToolbar()
    }

    /**
     * The count is tracked apart from the list, so callers must keep it in step with
     * mSelectedItems.
     */
    override fun setSelectedCurrentItem(selected: Boolean, position: Int) {
        if (selected) {
            mSelectedItems.add(items[position])
            mSelectedItemsCount += 1
        }
        else {
            mSelectedItems.remove(items[position])
            mSelectedItemsCount -= 1
        }
    }

    override fun configureToolbar() {

        // Control del modo de selección múltiple
        if (isMultipleSelectionMode()) {

            // Configuración de la acción de seleccionar todo
            view.getSelectAllCheckBox().setOnClickListener {
                selectAllItems(view.getSelectAllCheckBox().isChecked)
            }

            // Control del conjunto de elementos seleccionados
            when (mSelectedItemsCount) {
                // Sharing is offered only for exactly one selected event, because shareEvent()
                // acts only when the selection size is 1.
                0 -> {
                    view.setToolbarTitle(context.getString(R.string.select_events))
                    view.showDeleteOption(false)
                    view.showShareOption(false)
                }
                1 -> {
                    // The toolbar title shows the number of selected events.
                    view.setToolbarTitle(mSelectedItemsCount.toString())
                    view.showDeleteOption(true)
                    view.showShareOption(true)
                }
                else -> {
                    view.setToolbarTitle(mSelectedItemsCount.toString())
                    view.showDeleteOption(true)
                    view.showShareOption(false)
                }
            }

            // Comprobar si todos los elementos están seleccionados, para activar o desactivar el checkbox "seleccionar todo"
            if (mSelectedItems.size == items.size) {
                view.getSelectAllCheckBox().isChecked = true
            } else if (view.getSelectAllCheckBox().isChecked) {
                view.getSelectAllCheckBox().isChecked = false
            }
        }
    }

    override fun shareEvent() {

        // Si solo hay un evento seleccionado
        if (mSelectedItems.size == 1){

            // Obtener los párrafos en el evento
            val event = Event()
            val dataHelper = DataHelper(context)
            // The event id must be non-null, otherwise `!!` throws.
            val listParagraph = event.getMapParagraphs(dataHelper, mSelectedItems[0].eventId!!)

            // Obtener el contenido
            var stringText = "${mSelectedItems[0].name}\n\n"
            for (paragraph in listParagraph) {
                // The title is followed by a blank line, then the paragraph contents are joined in
                // list order with no separator.
                stringText += paragraph["content"]
            }

            // Llamada al diálogo de compartir
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, stringText)
            intent.type = "text/plain"
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            view.setUpAnim()
        }
    }

    override fun deleteSelectedItems() {

        // Nothing is deleted until the user confirms in the dialog.
        view.showMessageOKCancel(null,
                context.getString(R.string.estas_seguro),
                context.getString(R.string.delete),
                context.getString(R.string.cancelar),
                DialogInterface.OnClickListener { _, _ ->
                    for (eventToDelete in mSelectedItems) {
                        // Each event is removed both from the shown list and from the database.
                        // Selection mode is turned off only after the loop, because clearing it
                        // empties the list being iterated.
                        items.remove(eventToDelete)
                        Event.deleteEventAndParagraph(context,eventToDelete.eventId!!)
                    }

                    // Desactivación modo de selección múltiple
                    setMultipleSelectionMode(false)
                },
                DialogInterface.OnClickListener { _, _ -> }
        )
    }

    override fun isMultipleSelectionMode(): Boolean {
        return isMultipleSelectionMode
    }

    /**
     * Leaving the mode resets the count, the selection and the select-all box. The flag is set
     * before showArchive() so the rows rebind in the new mode.
     */
    override fun setMultipleSelectionMode(mode: Boolean) {

        if (!mode) {
            view.setToolbarTitle(context.getString(R.string.app_name))
            setSelectedItemsCount(0)
            mSelectedItems.clear()
            view.getSelectAllCheckBox().isChecked = false
            view.showDeleteOption(false)
            view.showShareOption(false)
        } else {
            view.setToolbarTitle(context.getString(R.string.select_events))
            view.getSelectAllCheckBox().setOnClickListener { selectAllItems(view.getSelectAllCheckBox().isChecked) }
        }

        // Indicación de seleccionar eventos
        view.showMultipleSelectionToolbarMode(mode)

        // Flag del estado del modo de selección múltiple, se guarda como estático
        isMultipleSelectionMode = mode

        // Refrescar (notifyDataSetChanged)
        view.showArchive()
    }

    override fun selectAllItems(selectAll: Boolean) {

        // Si hay que seleccionar todos los elementos
        if (selectAll){
            // Copia, para no compartir la lista con los elementos mostrados
            mSelectedItems = ArrayList(items)
            // The count is set to the full list size so that it matches the copied selection.
            mSelectedItemsCount = items.size
        } else {
            mSelectedItems = ArrayList()
            mSelectedItemsCount = 0
            configureToolbar()
        }

        // Refrescar (notifyDataSetChanged)
        view.showArchive()
    }

    override fun getItemsCount(): Int {
        return items.size
    }

    /**
     * This sets only the counter; the selected list is left untouched.
     */
    override fun setSelectedItemsCount(count: Int) {
        mSelectedItemsCount = count
    }

    override fun getSelectedItems(): ArrayList<Event> {
        return mSelectedItems
    }

    override fun setSelectedItems(items: List<Event>) {
        // The argument must really be an ArrayList, otherwise this throws ClassCastException. The
        // same object is kept, so later changes made through either reference are shared.
        mSelectedItems = items as ArrayList<Event>
    }

    override fun setItems(items: List<Event>) {
        // The argument must be an ArrayList. The presenter keeps and mutates that same object, for
        // example when deleting.
        this.items = items as ArrayList<Event>
    }

    override fun getDate(position:Int): String {
        // Three separate format calls build a zero-padded day, a zero-padded month and a
        // four-digit year, joined as dd/MM/yyyy.
        return DateFormat.format("dd", items[position].timeStart) as String + "/"+
                DateFormat.format("MM", items[position].timeStart) as String + "/"+
                DateFormat.format("yyyy", items[position].timeStart) as String
    }

    override fun getText(position:Int): String {

        // Obtener los párrafos en el evento
        val event = Event()
        val dataHelper = DataHelper(context)
        // Each call opens a DataHelper and queries the paragraphs, so every row bind reads from
        // the database.
        val listParagraph = event.getMapParagraphs(dataHelper, items[position].eventId!!)

        // Only the first paragraph is shown. The placeholder string is used when there are no
        // paragraphs or when the first one is empty.
        return if (listParagraph.isNotEmpty()) {
            // Devolver el contenido del primer párrafo de esta lista
            val content = "${listParagraph[0]["content"]}"
            if (content.isNotEmpty()) content else context.getString(R.string.empty)
        } else context.getString(R.string.empty)
    }

    /**
     * These fields live in the companion object, so every PresenterArchive instance shares one
     * selection state and it outlives any single presenter. A recreated presenter starts with
     * whatever mode and selection were left behind.
     */
    companion object {

        // Para el modo de selección múltiple
        private var isMultipleSelectionMode = false
        private var mSelectedItemsCount = 0
        private var mSelectedItems = ArrayList<Event>()
    }
}
