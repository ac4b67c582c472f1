/*
 * Declares Bluetooth LE scanning, a location check, timers, pause and stop hooks, and separate
 * Bluetooth and Wi-Fi searches, plus handling of Event lists bound through ActiveEventsViewHolder.
 * Every list method except getEvents takes a searchMode argument, so each add, check, count, clear
 * or cell binding names the mode it applies to.
 */
package es.ua.abilityconnect.presenter.interfaces

import android.bluetooth.BluetoothAdapter

import es.ua.abilityconnect.model.adapters.ActiveEventsViewHolder
import es.ua.abilityconnect.model.database.Event

import java.util.ArrayList

interface IPresenterSessions {
    fun scanLeDevice(enable: Boolean)
    fun initTimers()
    fun isLocationEnable(): Boolean
    fun startScan()
    fun setOnPause()
    fun setOnStop()
    fun searchBle()
    fun searchWifi()
    fun getEvents(): ArrayList<Event>
    fun setItems(events: ArrayList<Event>,searchMode: Int)
    fun addListEvents(eventsList: ArrayList<Event>, searchMode: Int)
    fun add(event: Event,searchMode: Int)
    fun containsItem(event: Event, searchMode: Int): Boolean
    fun configureCell(viewHolder: ActiveEventsViewHolder, position: Int,searchMode: Int)
    fun notifyDataSetChanged(searchMode: Int)
    fun clearItems(searchMode: Int)
    fun getItemsCount(searchMode: Int): Int
    fun getBluetoothAdapter(): BluetoothAdapter
}
