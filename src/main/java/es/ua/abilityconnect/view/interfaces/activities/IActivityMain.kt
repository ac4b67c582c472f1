package es.ua.abilityconnect.view.interfaces.activities

import android.content.Context

/**
 * Interface regarding view for MainActivity activity. It allows communication between
 * MainActivity and its presenter.
 * In practice, it allows to show/hide menu options, to hide the imm, to stop STT,
 * to log out and to show the archive.
 *
 * @see android.app.Activity
 */
interface IActivityMain {

    /**
     * Show option menu if is a registered user
     *
     * @param show True if it must be showed
     */
    fun showSignInOptionMenu(show: Boolean)

    /**
     * Check password for the given titleeventcode and hand onChecked true, on the main thread,
     * when the check passes. Both arguments are non-null Strings, so an absent value has to be
     * passed as a string, not as null.
     */
    fun checkPassword(titleeventcode: String, password: String, onChecked: (Boolean) -> Unit)

    /**
     * Change the subtitle of the toolbar
     *
     * @param subTitle New subtitle
     */
    fun setDocumentSubTitle(subTitle: String)

    /**
     * Logout the current user session
     */
    fun logOut()

    /**
     * Stop STT
     */
    fun stopSpeechRecognizer()

    /**
     * Hide IMM over the notebook edittext
     */
    fun hideInputMethodNotebook()

    /**
     * Show/hide IMM over edittext
     */
    fun showKeyBoard(show: Boolean, context: Context)

    /**
     * Show/hide option menu to save notebook
     *
     * @param show True if it must be showed
     */
    fun showSaveOption(show: Boolean)

    /**
     * Show/hide option menu to edit notebook
     *
     * @param show True if it must be showed
     */
    fun showEditOption(show: Boolean)

    /**
     * Show/hide option menu to share notebook
     *
     * @param show True if it must be showed
     */
    fun showShareNotebookOption(show: Boolean)

    /**
     * Show the archive
     */
    fun showArchive()

    /**
     * Return true when the archive holds nothing. IFragmentArchive declares the same query.
     */
    fun isArchiveEmpty(): Boolean

    /**
     * Return true when the notebook holds no content.
     */
    fun isNotebookEmpty(): Boolean

}
