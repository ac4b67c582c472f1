/*
 * Declares a presenter for a list of Event rows bound through ArchiveViewHolder, with cell, text
 * and date lookups by position. It also holds a selection model: a multiple-selection mode,
 * select-all, per-item checks and a selected count. Selection is written through setSelectedItems,
 * setSelectedCurrentItem and selectAllItems, and read back with getSelectedItems.
 */
package es.ua.abilityconnect.presenter.interfaces

import es.ua.abilityconnect.model.adapters.ArchiveViewHolder
import es.ua.abilityconnect.model.database.Event

import java.util.ArrayList

interface IPresenterArchive {
    fun configureToolbar()
    fun configureCell(viewHolder: ArchiveViewHolder, position: Int)
    fun getText(position: Int): String
    fun getDate(position: Int): String
    fun configureRow(viewHolder: ArchiveViewHolder, enable: Boolean)
    fun getSelectedItems(): ArrayList<Event>
    fun shareEvent()
    fun deleteSelectedItems()
    fun setItems(items: List<Event>)
    fun setSelectedItems(selectedItems: List<Event>)
    fun selectAllItems(select: Boolean)
    fun setSelectedCurrentItem(isChecked: Boolean, currentItem: Int)
    fun getItemsCount(): Int
    fun setSelectedItemsCount(count: Int)
    fun setMultipleSelectionMode(enable: Boolean)
    fun isMultipleSelectionMode(): Boolean
}
