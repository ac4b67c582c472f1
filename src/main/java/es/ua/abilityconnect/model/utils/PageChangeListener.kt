/*
 * Keeps a TabLayout in step with a pager and, on each page change, sets which options the main
 * activity shows for that page. lastPage holds the previous position, so leaving page 2 for page 1
 * also stops speech recognition.
 */
package es.ua.abilityconnect.model.utils

import android.content.Context
import android.support.design.widget.TabLayout

import es.ua.abilityconnect.view.interfaces.activities.IActivityMain

class PageChangeListener : TabLayout.TabLayoutOnPageChangeListener {

    private var lastPage: Int = 0

    /**
     * Vista de la actividad principal
     */
    val view: IActivityMain

    /**
     * Contexto de la actividad
     */
    val context: Context

    constructor(tabs: TabLayout, view: IActivityMain, context: Context) : super(tabs) {
        this.view = view
        this.context = context
    }

    override fun onPageSelected(position: Int) {
        // The superclass call keeps the selected tab in step with the pager.
        super.onPageSelected(position)
        when (position) {
            0 -> {
                view.showEditOption(false)
                view.showSaveOption(false)
                view.showShareNotebookOption(false)
                view.hideInputMethodNotebook()
                view.setDocumentSubTitle("")
            }
            1 -> {
                // Edit is only turned on here and is not turned off when the archive is empty.
                if (!view.isArchiveEmpty()) {
                    view.showEditOption(true)
                }
                view.showSaveOption(false)
                view.showShareNotebookOption(false)
                view.hideInputMethodNotebook()
                // Moving from 2 to 1 stops the recognizer; moving from 0 to 1 does not.
                if (lastPage == 2)
                    view.stopSpeechRecognizer()
            }
            2 -> {
                view.showEditOption(false)
                // With an empty notebook, save and share keep whatever visibility they had before.
                if (!view.isNotebookEmpty()) {
                    view.showSaveOption(true)
                    view.showShareNotebookOption(true)
                }
            }
        }
        // Set after the switch so that the check above sees the page being left.
        lastPage = position
    }
}
