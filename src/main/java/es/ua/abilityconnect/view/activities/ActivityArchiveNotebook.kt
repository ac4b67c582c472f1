/*
 * Shows one archived notebook event and lets the user rename, duplicate, delete or share it.
 * onCreate reads the event id, user type and title from the intent, loads that event's paragraphs
 * from the database and hands them to the notebook fragment. Menu choices go to the injected
 * presenter. The dialog builders take their buttons and listeners from the caller, and
 * showArchiveAlertDialog calls the presenter itself when the positive button is pressed. The
 * fragment and activity work both ways: the fragment asks for full screen, the keyboard, saving
 * and share visibility, and the activity reads the fragment's text to share it.
 */
package es.ua.abilityconnect.view.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.ContextThemeWrapper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import es.ua.abilityconnect.R
import es.ua.abilityconnect.di.BaseApplication
import es.ua.abilityconnect.di.modules.ModuleActivityArchiveNotebook
import es.ua.abilityconnect.di.modules.ModuleFragmentNotebook
import es.ua.abilityconnect.di.subcomponents.ComponentActivityArchiveNotebook
import es.ua.abilityconnect.model.database.DataHelper
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.settingsoptions.CompleteSettingsOptions
import es.ua.abilityconnect.model.utils.ComponentesInterfaz
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterArchiveNotebook
import es.ua.abilityconnect.view.fragments.FragmentNotebook
import es.ua.abilityconnect.view.fragments.FragmentTransmitter
import es.ua.abilityconnect.view.interfaces.activities.IActivityArchiveNotebook
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebookActivityParent
import javax.inject.Inject

class ActivityArchiveNotebook : BaseApplication(), IActivityArchiveNotebook, IFragmentNotebookActivityParent {

    /**
     * Built on first access, which is the inject call in onCreate, and scoped to this activity
     * through the module.
     */
    val component: ComponentActivityArchiveNotebook by lazy {
        applicationComponent.plus(ModuleActivityArchiveNotebook(applicationContext, this))
    }

    /**
     * Stays 0 when the intent has no EVENTID, because Bundle.getInt falls back to 0.
     */
    private var eventId: Int = 0
    private var mUserType: String? = null
    /**
     * Must be set from the intent or the saved state before the menu, dialogs or
     * onSaveInstanceState read it.
     */
    private lateinit var mTitle: String
    /**
     * Kept from onCreateOptionsMenu so the share item can be toggled later; while it is null,
     * showShareNotebookOption does nothing.
     */
    private var mMenu: Menu? = null
    @Inject
    lateinit var presenterActivity: IPresenterArchiveNotebook
    /**
     * Decides whether Back leaves full screen or leaves the activity. Only setFullScreen changes
     * it.
     */
    private var isFullScreen: Boolean = false
    private var showSaveOption: Boolean = false
    /**
     * Records the last requested visibility, but only once the menu exists.
     */
    private var showShareNotebookOption: Boolean = false
    /**
     * Replaced by injectFragment, so calls made before that reach this default instance.
     */
    var fragmentNotebook: IFragmentNotebook = FragmentNotebook.newInstance()

    /**
     * Paragraph contents of the current event, in the order the database map list returns them.
     */
    private val mListParagraph = ArrayList<String>()

    /**
     * Keeps the title across recreation. onCreate applies it after the intent title, so the saved
     * title wins.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putString("TITLE", mTitle)
        }
    }

    /**
     * Order matters here. The toolbar must be set before supportActionBar is used, and inject must
     * run before any menu action reaches presenterActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_archive_notebook)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        component.inject(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

//		Obtenemos los datos para el Titulo y el Id del Evento
        if (intent != null)
            if (intent.extras != null) {
                try {
                    eventId = intent.extras!!.getInt("EVENTID")
                    // A missing USERTYPE or TITLE throws on !!, and the catch skips
                    // setDocumentTitle. eventId has already been read by then.
                    mUserType = intent.extras!!.getString("USERTYPE")!!
                    mTitle = intent.extras!!.getString("TITLE")!!

                    setDocumentTitle(mTitle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
//		Obtenemos el lista de parrafos del evento
                val mapParagraphs = Event().getMapParagraphs(DataHelper(applicationContext), eventId)

                // Cleared so the list holds only this event's paragraphs before it is handed to
                // the fragment.
                if (mListParagraph.isNotEmpty())
                    mListParagraph.clear()
                for (map in mapParagraphs)
                    // A map with no "content" key adds the text "null", not an empty string.
                    mListParagraph.add(map["content"].toString())
                fragmentNotebook.setText(mListParagraph)
            }

        // A restored title overrides the intent title.
        if (savedInstanceState != null && savedInstanceState.get("TITLE") != null) {
            mTitle = savedInstanceState.get("TITLE").toString()
            setDocumentTitle(mTitle)
        }
    }

    override fun getListMapParagraphs() = fragmentNotebook.getListMapParagraphs()

    override fun setDownAnim() {
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun setUpAnim() {
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Every item's title is replaced by Utils.menuIconWithText built from a drawable and a label;
     * the menu is then kept for later visibility changes.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_archive_notebook, menu)

        menu.findItem(R.id.rename_option).title = Utils.menuIconWithText(ContextCompat.getDrawable(applicationContext,R.drawable.ic_editor_black),getString(R.string.rename))
        menu.findItem(R.id.duplicate_option).title = Utils.menuIconWithText(ContextCompat.getDrawable(applicationContext,R.drawable.ic_duplicate),getString(R.string.duplicate))
        menu.findItem(R.id.delete_option).title = Utils.menuIconWithText(ContextCompat.getDrawable(applicationContext,R.drawable.ic_delete_forever_black),getString(R.string.delete))

        menu.findItem(R.id.share_notebook).title = Utils.menuIconWithText(ContextCompat.getDrawable(applicationContext,R.drawable.share),getString(R.string.compartir))
        menu.findItem(R.id.ayuda).title = Utils.menuIconWithText(ContextCompat.getDrawable(applicationContext,R.drawable.ic_help),getString(R.string.ayuda))
        menu.findItem(R.id.ajustes).title = Utils.menuIconWithText(ContextCompat.getDrawable(applicationContext,R.drawable.settings),getString(R.string.ajustes))

        mMenu = menu
        return true
    }

    /**
     * Each handled item returns true so the event is consumed; others fall through to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): kotlin.Boolean =
		when (item.itemId) {
			R.id.delete_option -> {
				presenterActivity.showDialogDeleteDocument()
				true
			}
			R.id.rename_option -> {
				presenterActivity.showDialogRenameDocument()
				true
			}
			R.id.duplicate_option -> {
				presenterActivity.showDialogDuplicateDocument()
				true
			}
			R.id.share_notebook -> {
				// Shares the title and the paragraphs shown, one a line
				startActivity(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
						"$mTitle\n\n" + fragmentNotebook.getTextNotebook().joinToString("\n")))
				// Called right after startActivity so the share chooser slides up. Example: title
				// "Trip" with paragraphs "A" and "B" gives "Trip\n\nA\nB".
				setUpAnim()
				true
			}
			R.id.ajustes -> {
				startActivity(Intent(applicationContext, ActivitySettings::class.java)) // Lanzamos el activity de ajustes
				true
			}
			R.id.ayuda -> {
				startActivity(Intent(applicationContext, ActivityHelp::class.java)) // Lanzamos al activity de ayuda
				true
			}
			// The toolbar arrow follows the same path as Back, so it also leaves full screen
			// first.
			android.R.id.home -> {
				onBackPressed()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}

    override fun onBackPressed() {
		// In full screen the first Back only asks the fragment to restore the normal size; a
		// second Back leaves the activity.
		if (isFullScreen)
			fragmentNotebook.setFullScreen(false) //This method restores the Actionbar to see the fragment in its original size
		else {
			super.onBackPressed()
		}
    }

    /**
     * Keeps mTitle, used for sharing and dialogs, in step with the window title.
     */
    override fun setDocumentTitle(title: String) {
        mTitle = title
        this.title = title
    }

    override fun setDocumentSubTitle(subTitle: String) {
        supportActionBar!!.subtitle = subTitle
    }

    override fun getDocumentTitle(): String {
        return mTitle
    }

    override fun injectFragment(fragment: FragmentTransmitter) {}

    override fun showExitDialog() {}

    /**
     * Replaces the fragment reference and injects the fragment's own dependencies through a
     * subcomponent of the application component.
     */
    override fun injectFragment(fragment: FragmentNotebook) {
        this.fragmentNotebook = fragment
        applicationComponent.plus(ModuleFragmentNotebook(applicationContext,fragment)).inject(fragment)
    }

    override fun launchSignIn() {
        //Nada que hacer
    }

    /**
     * CLEAR_TOP removes activities above an existing settings screen instead of stacking a new
     * one. The menu path at ajustes starts it without flags.
     */
    override fun launchSettings() {
        val intent = Intent(applicationContext, ActivitySettings::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun launchHelp() {
        val intent = Intent(applicationContext, ActivityHelp::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * Adds this activity's title, user type and event id to the fragment's paragraphs before
     * handing them to the presenter.
     */
    override fun saveEvent(listParagraphs: ArrayList<String>) {
        presenterActivity.saveEvent(mTitle, mUserType, eventId, listParagraphs)
    }

    /**
     * FULLSCREEN and FORCE_NOT_FULLSCREEN are swapped as a pair so the other flag cannot override
     * the one just set. The toolbar is hidden or shown to match, and isFullScreen is updated last
     * for onBackPressed.
     */
    override fun setFullScreen(fullScreen: kotlin.Boolean) {
        if (fullScreen) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        }
        isFullScreen = fullScreen
    }

    /**
     * Opens the editor-mode settings options with this activity as the host and the given fragment
     * as the view to update.
     */
    override fun showAccessibilityDialog(view: IFragmentNotebook) {
        ComponentesInterfaz.showSettingsOptions(this, Utils.EDITOR_MODE,
                CompleteSettingsOptions.getListOptionsSettings(this,false,false), view,null)
    }

    override fun showSaveOption(show: kotlin.Boolean) {
        //Nada que hacer
    }

    override fun showShareNotebookOption(show: kotlin.Boolean) {
        mMenu?.run {
            showShareNotebookOption = show
            findItem(R.id.share_notebook).isVisible = show
        }
    }

    override fun showKeyBoard(show: kotlin.Boolean, context: Context) {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show)
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0) // show keyboard
        else
            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0) // hide keyboard
    }

    /**
     * The text field is attached only for rename or copy. It starts filled with the current title
     * and the cursor at its end; for delete the dialog only shows the message.
     */
    override fun showArchiveAlertDialog(title: String?, message: String?, titleButtonOk: String, listenerButtonOk: DialogInterface.OnClickListener, titleButtonCancel: String,
                                        listenerButtonCancel: DialogInterface.OnClickListener, titleButtonNeutral: String?, listenerButtonNeutral: DialogInterface.OnClickListener?,
                                        cancellable: kotlin.Boolean, listenerCancellable: DialogInterface.OnCancelListener, rename: kotlin.Boolean, copy: kotlin.Boolean) {
        val alertDialog = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialog))
        if (title != null)
            alertDialog.setTitle(title)
        if (message != null)
            alertDialog.setMessage(message)
        val alertLayout = layoutInflater.inflate(R.layout.dialog_edittext, null)
        val mEditText = alertLayout.findViewById<EditText>(R.id.et_dialog)
        if (mTitle.isNotEmpty())
            mEditText.setText(mTitle)
        mEditText.setSelection(mEditText.text.toString().length)
        if (rename || copy)
                alertDialog.setView(alertLayout)
        alertDialog.setPositiveButton(titleButtonOk, listenerButtonOk)
        alertDialog.setNegativeButton(titleButtonCancel, listenerButtonCancel)
        if (titleButtonNeutral != null && listenerButtonNeutral != null)
            alertDialog.setNeutralButton(titleButtonNeutral, listenerButtonNeutral)
        alertDialog.setCancelable(cancellable)
        if (cancellable)
            alertDialog.setOnCancelListener(listenerCancellable)
        val dialog = alertDialog.create()
        dialog.show()

        // getButton returns the button only after show(). Setting its click listener here replaces
        // the one passed to setPositiveButton, so listenerButtonOk is never called, and the dialog
        // closes only when wantToCloseDialog is true.
        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setOnClickListener {
            val wantToCloseDialog:kotlin.Boolean
            // Rename takes precedence if both flags are true; when neither is set, the positive
            // button deletes the event.
            if (rename) {
                if (mEditText.text.toString().isNotEmpty()) { //Si no esta vacio, renombramos y cerramos la ventana de Rename
                    presenterActivity.renameDocument(eventId, mEditText.text.toString())
                    // Shows the new name at once while the presenter renames the stored event.
                    this@ActivityArchiveNotebook.title = mEditText.text.toString()
                    wantToCloseDialog = true
                } else {
                    //EditText is empty
                    mEditText.error = getString(R.string.error_field_required)
                    wantToCloseDialog = false
                }
            }
            else if (copy) {
                if (mEditText.text.toString().isNotEmpty()) {
                    presenterActivity.duplicateDocument(eventId, mEditText.text.toString())
                    wantToCloseDialog = true
                } else {
                    //EditText is empty
                    mEditText.error = getString(R.string.error_field_required)
                    wantToCloseDialog = false
                }
            }
            else {
                presenterActivity.deleteDocument(eventId)
                wantToCloseDialog = true
            }
            if (wantToCloseDialog)
                dialog.dismiss()
        }
    }

    /**
     * Without btnCancel there is no negative button and listenerCancel is ignored. The dialog can
     * always be dismissed with Back.
     */
    override fun showMessageOKCancel(title: String?, message: String, btnOK: String, btnCancel: String?,
                                     listenerOK: DialogInterface.OnClickListener, listenerCancel: DialogInterface.OnClickListener) {
        val alertDialog = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialog))
        if (title != null)
            alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(btnOK, listenerOK)
        if (btnCancel != null)
            alertDialog.setNegativeButton(btnCancel, listenerCancel)
        alertDialog.setCancelable(true)
        alertDialog.show()
    }

    /**
     * Like showArchiveAlertDialog but without the text field. The default button handling closes
     * the dialog after each listener runs.
     */
    override fun showAlertDialog(title: String, message: String, titleButtonOk: String, listenerButtonOk: DialogInterface.OnClickListener,
                                 titleButtonCancel: String, listenerButtonCancel: DialogInterface.OnClickListener, titleButtonNeutral: String?,
                                 listenerButtonNeutral: DialogInterface.OnClickListener?, cancellable: kotlin.Boolean, listenerCancellable: DialogInterface.OnCancelListener) {
        val alertDialog = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialog))
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(titleButtonOk, listenerButtonOk)
        alertDialog.setNegativeButton(titleButtonCancel, listenerButtonCancel)
        if (titleButtonNeutral != null && listenerButtonNeutral != null)
            alertDialog.setNeutralButton(titleButtonNeutral, listenerButtonNeutral)
        alertDialog.setCancelable(cancellable)
        if (cancellable)
            alertDialog.setOnCancelListener(listenerCancellable)
        alertDialog.create().show()
    }

    override fun finishActivity() {
        finish()
    }

    /**
     * Adds the slide-down transition to every finish, including finishActivity and Back.
     */
    override fun finish() {
        super.finish()
        setDownAnim()
    }
}
