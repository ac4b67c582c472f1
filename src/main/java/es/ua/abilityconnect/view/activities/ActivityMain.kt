/*
 * Hosts the app's main screen: a toolbar, tabs and a swipeable pager holding the sessions, archive
 * and notebook fragments, and acts as the parent those fragments call back into. On creation it
 * builds its dependency component, injects the presenter and pager adapter, and adds the three
 * fragments in that order, so the notebook is page 2. It then links pager and tabs both ways. The
 * options menu is shared state reached through mMenu only after onCreateOptionsMenu, so the show
 * methods check it for null, and the edit, save, share and multiple-selection flags are saved in
 * the bundle and reapplied when the menu is rebuilt. Login state decides whether sign-in or exit
 * is visible. Dialogs for saving the notebook as an event and for checking an event password, the
 * latter answered asynchronously, are built here.
 */
package es.ua.abilityconnect.view.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText

import es.ua.abilityconnect.R
import es.ua.abilityconnect.di.BaseApplication
import es.ua.abilityconnect.di.modules.ModuleActivityMain
import es.ua.abilityconnect.di.modules.ModuleFragmentArchive
import es.ua.abilityconnect.di.modules.ModuleFragmentNotebook
import es.ua.abilityconnect.di.modules.ModuleFragmentSessions
import es.ua.abilityconnect.di.scopes.ScopeActivityMain
import es.ua.abilityconnect.di.subcomponents.ComponentActivityMain
import es.ua.abilityconnect.model.adapters.SectionsPagerAdapter
import es.ua.abilityconnect.model.database.DataHelper
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.network.CheckPasswordTask
import es.ua.abilityconnect.model.settingsoptions.CompleteSettingsOptions
import es.ua.abilityconnect.model.utils.ComponentesInterfaz
import es.ua.abilityconnect.model.utils.PageChangeListener
import es.ua.abilityconnect.model.utils.UserPreferences
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterMain
import es.ua.abilityconnect.view.fragments.FragmentArchive
import es.ua.abilityconnect.view.fragments.FragmentNotebook
import es.ua.abilityconnect.view.fragments.FragmentSessions
import es.ua.abilityconnect.view.fragments.FragmentTransmitter
import es.ua.abilityconnect.view.interfaces.activities.IActivityMain
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentArchive
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentArchiveActivityParent
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebookActivityParent
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentSessions
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentSessionsActivityParent

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_main2.*

@ScopeActivityMain
class ActivityMain : BaseApplication(),
    IActivityMain, IFragmentSessionsActivityParent, IFragmentArchiveActivityParent,
    IFragmentNotebookActivityParent {

    // Built lazily on first access, which is the inject call in onCreate; the module receives this
    // activity and its fragment manager, so it cannot be created before the activity has a
    // context.
    val component: ComponentActivityMain by lazy { applicationComponent.plus(ModuleActivityMain(applicationContext, this,
        supportFragmentManager)) }

    // Starts as a fresh instance, but the injectFragment overloads replace these three fields with
    // whichever fragment asks for injection. Later calls therefore reach the injected instance
    // rather than the one created here.
    var fragmentSessions : IFragmentSessions = FragmentSessions.newInstance()
    var fragmentArchive : IFragmentArchive = FragmentArchive.newInstance()
    var fragmentNotebook : IFragmentNotebook = FragmentNotebook.newInstance()

    // Filled by component.inject in onCreate; any use before that throws an uninitialized-property
    // exception.
    @Inject lateinit var presenter : IPresenterMain
    @Inject lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    // Used as the request code for both the login and the settings activities, so returning from
    // either runs the menu refresh in onActivityResult.
    private var ACTIVITY_LOGIN = 0
    private var isFullScreen = false
    private var deleteMode = false

    var mMenu: Menu? = null
    // Remembered visibility flags for menu items. The show methods set them when mMenu exists,
    // onSaveInstanceState stores them, and onCreateOptionsMenu replays them after the menu is
    // rebuilt.
    private var showEditOption: Boolean = false
    private var showSaveOption: Boolean = false
    private var showShareNotebookOption: Boolean = false
    private var isMultipleSelectionMode: Boolean = false

    override fun getDocumentTitle(): String? {
        return null
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        // These keys must match the ones read in onRestoreInstanceState; a mismatch would silently
        // restore false for that flag.
        outState!!.putBoolean("SHOWEDITOPTION", showEditOption)
        outState.putBoolean("SHOWSAVEOPTION", showSaveOption)
        outState.putBoolean("SHOWSHARENOTEBOOKOPTION", showShareNotebookOption)
        outState.putBoolean("ISMULTIPLESELECTIONMODE", isMultipleSelectionMode)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // getBoolean returns false for a missing key, so a bundle lacking one of these entries
        // hides the related option.
        if (savedInstanceState != null) {
            showEditOption = savedInstanceState.getBoolean("SHOWEDITOPTION")
            showSaveOption = savedInstanceState.getBoolean("SHOWSAVEOPTION")
            showShareNotebookOption = savedInstanceState.getBoolean("SHOWSHARENOTEBOOKOPTION")
            isMultipleSelectionMode = savedInstanceState.getBoolean("ISMULTIPLESELECTIONMODE")
        }
    }

    override fun onResume() {
        super.onResume()

        // The menu exists only after onCreateOptionsMenu. This resync covers a login or logout
        // made on another screen, for example from settings opened through the menu, which returns
        // without a request code.
        if (mMenu != null) {
            if (UserPreferences.isLoggedIn(applicationContext)) {
                mMenu!!.findItem(R.id.exit).isVisible = true
                mMenu!!.findItem(R.id.sign_in).isVisible = false
            } else {
                mMenu!!.findItem(R.id.sign_in).isVisible = true
                mMenu!!.findItem(R.id.exit).isVisible = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)

        // Must come before the lines below, which use the injected adapter and presenter.
        component.inject(this)

        setSupportActionBar(toolbar)

        // Insertion order sets the page index: sessions 0, archive 1, notebook 2. The checks on
        // container.currentItem == 2 elsewhere depend on the notebook being third.
        mSectionsPagerAdapter.addFragment(fragmentSessions as FragmentSessions)
        mSectionsPagerAdapter.addFragment(fragmentArchive as FragmentArchive)
        mSectionsPagerAdapter.addFragment(fragmentNotebook as FragmentNotebook)

        container.adapter = mSectionsPagerAdapter

        // The pager reports page changes to the tabs and to this activity, and the tab listener
        // moves the pager, so swiping and tapping stay in step.
        container.addOnPageChangeListener(PageChangeListener(tabs, this, applicationContext))
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(container))

        presenter.getSupportedLanguages()
    }

    /**
     * Replace the subtitle of the toolbar
     */
    override fun setDocumentSubTitle(subTitle: String) {
        // Throws if no support action bar is set, which onCreate does through setSupportActionBar.
        supportActionBar!!.subtitle = subTitle
    }

    /**
     * Stop the Speech-To-Text
     */
    override fun stopSpeechRecognizer() {
        fragmentNotebook.initSTT(false)
    }

    override fun injectFragment(fragment: FragmentSessions) {
        fragmentSessions = fragment
        // A subcomponent is built for each injection with the fragment as its view, so each
        // fragment gets its own module instance.
        applicationComponent.plus(ModuleFragmentSessions(applicationContext, fragmentSessions)).inject(fragment)
    }

    // Leaves fragmentTransmitter-related state untouched, because this activity holds no
    // transmitter fragment.
    override fun injectFragment(fragment: FragmentTransmitter) {
        // Not necessary here
    }

    override fun injectFragment(fragment: FragmentArchive) {
        fragmentArchive = fragment
        applicationComponent.plus(ModuleFragmentArchive(applicationContext, fragmentArchive)).inject(fragment)
    }

    override fun injectFragment(fragment: FragmentNotebook) {
        fragmentNotebook = fragment
        applicationComponent.plus(ModuleFragmentNotebook(applicationContext, fragment)).inject(fragment)
    }

    override fun getDeleteMode(): Boolean {
        return deleteMode
    }

    override fun isArchiveEmpty(): Boolean {
        // Delegates to whichever archive fragment was last injected; the edit option is shown only
        // when this is false.
        return fragmentArchive.isArchiveEmpty()
    }

    override fun isNotebookEmpty(): Boolean {
        return fragmentNotebook.isTextEmpty()
    }

    /**
     * Log out the user and show the sign in option
     */
    override fun logOut() {
        // Clears the stored login first, so any later isLoggedIn check, including the next
        // onResume, agrees with the menu.
        UserPreferences.logout(applicationContext)
        showSignInOptionMenu(true)
    }

    override fun getSelectAllCheckBox(): CheckBox {
        // The view comes from the activity layout; the archive fragment reaches the select-all box
        // through this method.
        return cb_select_all
    }

    override fun setToolbarTitle(title: String) {
        // Set title to toolbar
        val actionBar = supportActionBar
        actionBar?.title = title
    }

    /**
     * Enter or exit of fullscreen of fragmentNotebook
     */
    override fun setFullScreen(fullScreen: Boolean) {
        // Each branch clears the opposite flag before setting its own; leaving both set would give
        // conflicting window requests.
        if (fullScreen) {
            // Show activity in fullscreen

            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

            toolbar.visibility = View.GONE
            tabs.visibility = View.GONE

        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            toolbar.visibility = View.VISIBLE
            tabs.visibility = View.VISIBLE
        }
        isFullScreen = fullScreen
        // Blocks swiping away from the notebook while it fills the screen. onBackPressed checks
        // isFullScreen to leave this mode first.
        container.disableScroll(fullScreen)
    }

    /**
     * Show archive and hide notebook
     */
    override fun showArchive() {
        fragmentArchive.showArchive()
    }

    /**
     * Show or not the option to share the content of the notebook
     */
    override fun showShareNotebookOption(show: Boolean) {
        if (mMenu != null) {
            // Only the notebook page may show this item. On page 2 any request applies. Elsewhere
            // only hiding applies, so a show request from another page is ignored and the
            // remembered flag keeps its old value.
            if (container.currentItem == 2) {
                showShareNotebookOption = show
                mMenu!!.findItem(R.id.share_notebook).isVisible = show
            } else if(!show) {
                if (container.currentItem < 2) {
                    showShareNotebookOption = show
                    mMenu!!.findItem(R.id.share_notebook).isVisible = show
                }
            }
        }
    }

    /**
     * Show or not the option to save the content of the notebook
     */
    override fun showSaveOption(show: Boolean) {
        if (mMenu != null) {
            // Same rule as the share option: shows take effect only on the notebook page, while
            // hides also apply on pages 0 and 1.
            if (container.currentItem == 2) {
                showSaveOption = show
                mMenu!!.findItem(R.id.save_option).isVisible = show
            } else if(!show) {
                if (container.currentItem < 2) {
                    showSaveOption = show
                    mMenu!!.findItem(R.id.save_option).isVisible = show
                }
            }
        }
    }

    /**
     * Show or not the option to delete events
     */
    override fun showDeleteOption(show: Boolean) {
        if (mMenu != null) {
            // Not remembered in a flag, so this item is not restored when the menu is rebuilt.
            mMenu!!.findItem(R.id.delete_events).isVisible = show
        }
    }

    /**
     * Show or not the option to share event
     */
    override fun showShareOption(show: Boolean) {
        if (mMenu != null) {
            mMenu!!.findItem(R.id.share_event).isVisible = show
        }
    }

    /**
     * Show or not the option to edit events
     */
    override fun showEditOption(show: Boolean) {
        if (mMenu != null) {
            // The flag changes only when the menu exists, so a call made before
            // onCreateOptionsMenu is lost rather than deferred.
            showEditOption = show
            mMenu!!.findItem(R.id.edit_option).isVisible = show
        }
    }

    /**
     * Show or not the option to select all
     */
    override fun showMultipleSelectionToolbarMode(show: Boolean) {
        // The select-all bar takes the place of the tabs while items are being selected.
        if (show) {
            select_all_archive.visibility = View.VISIBLE
            tabs.visibility = View.GONE
        } else {
            select_all_archive.visibility = View.GONE
            tabs.visibility = View.VISIBLE
        }

        // Edit is the entry point into selection mode, so it is hidden while selecting and shown
        // again afterwards, but only when there is something in the archive to edit.
        if (!isArchiveEmpty()) {
            showEditOption(!show)
        }

        // Show the toolbar items when show is false
        if (mMenu != null) {
            mMenu!!.findItem(R.id.ayuda).isVisible = !show
            mMenu!!.findItem(R.id.ajustes).isVisible = !show

            // Only the item that fits the login state is touched. For example, a logged-in user
            // gets exit hidden while selecting and shown afterwards, and sign-in stays hidden
            // throughout.
            if (UserPreferences.isLoggedIn(applicationContext)) {
                mMenu!!.findItem(R.id.exit).isVisible = !show
            } else {
                mMenu!!.findItem(R.id.sign_in).isVisible = !show
            }
        }

        // Disable scroll of container
        isMultipleSelectionMode = show
        // The flag is saved in the bundle, and onCreateOptionsMenu uses it to put the archive back
        // into selection mode after recreation.
        container.disableScroll(show)
    }

    override fun showExitDialog() {
        // Show a dialog to confirm the logout
        val title = getString(R.string.cerrar_sesion_titulo)
        val msg = getString(R.string.cerrar_sesion_mensaje)

        val textPositive = getString(R.string.si)
        val textNegative = getString(R.string.cancelar)

        val listenerPositive = DialogInterface.OnClickListener { _, _ -> logOut() }
        // The negative listener does nothing, so cancelling only closes the dialog and keeps the
        // login.
        val listenerNegative = DialogInterface.OnClickListener { _, _ -> }

        showMessageOKCancel(title, msg, textPositive, textNegative,
            listenerPositive, listenerNegative)
    }

    override fun launchSignIn() {
        val intent = Intent(applicationContext, ActivityLogin::class.java)
        // The result comes back to onActivityResult, which updates sign-in and exit visibility.
        startActivityForResult(intent, ACTIVITY_LOGIN)
        setUpAnim()
    }

    override fun launchSettings() {
        val intent = Intent(applicationContext, ActivitySettings::class.java)
        // Unlike the settings menu item, this path uses a request code, so onActivityResult
        // refreshes the login items when settings closes.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivityForResult(intent, ACTIVITY_LOGIN)
        setUpAnim()
    }

    override fun launchHelp() {
        val intent = Intent(applicationContext, ActivityHelp::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        setUpAnim()
    }

    /* Leave multiple selection or fullscreen before closing the activity */
    override fun onBackPressed() {
        // Back leaves the innermost mode first: multiple selection, then the notebook's
        // fullscreen. Only when neither is active does it close the activity.
        if (fragmentArchive.isMultipleSelectionMode()) {
            fragmentArchive.setMultipleSelectionMode(false)
            select_all_archive.visibility = View.GONE
        } else if (isFullScreen) {
            fragmentNotebook.setFullScreen(false)
        } else {
            super.onBackPressed()
        }
    }

    /* Events for initializing the Menu */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)

        // Set icon ant text of the toolbar to options menu
        val itemHelp = menu.findItem(R.id.ayuda)
        // Each of the four items gets a title built from its icon and text, so overflow entries
        // show both.
        val iconHelp = ContextCompat.getDrawable(applicationContext, R.drawable.ic_help)
        val titleHelp = getString(R.string.ayuda)
        itemHelp.title = Utils.menuIconWithText(iconHelp, titleHelp)

        val itemSettings = menu.findItem(R.id.ajustes)
        val iconSettings = ContextCompat.getDrawable(applicationContext, R.drawable.settings)
        val titleSettings = getString(R.string.ajustes)
        itemSettings.title = Utils.menuIconWithText(iconSettings, titleSettings)

        val itemExit = menu.findItem(R.id.exit)
        val iconExit = ContextCompat.getDrawable(applicationContext, R.drawable.exit_to_app)
        val titleExit = getString(R.string.cerrar_sesion_titulo)
        itemExit.title = Utils.menuIconWithText(iconExit, titleExit)

        val itemSignIn = menu.findItem(R.id.sign_in)
        val iconSignIn = ContextCompat.getDrawable(applicationContext, R.drawable.ic_sign_in)
        val titleSignIn = getString(R.string.iniciar_sesion)
        itemSignIn.title = Utils.menuIconWithText(iconSignIn, titleSignIn)

        // Only the matching item is switched on here; the other keeps the visibility set by the
        // menu resource.
        if (UserPreferences.isLoggedIn(applicationContext)) {
            menu.findItem(R.id.exit).isVisible = true
        } else {
            menu.findItem(R.id.sign_in).isVisible = true
        }

        // Must be stored before the replays below, because the show methods do nothing while mMenu
        // is null.
        mMenu = menu

        // Edit is replayed only when the archive still has content, matching the rule in
        // showMultipleSelectionToolbarMode.
        if (showEditOption && !isArchiveEmpty()) {
            showEditOption(true)
        }

        if (showSaveOption) {
            showSaveOption(true)
        }

        if (showShareNotebookOption) {
            showShareNotebookOption(true)
        }

        // Restores selection mode in the archive fragment once the menu exists, so the fragment's
        // resulting calls can change menu items.
        if (isMultipleSelectionMode) {
            fragmentArchive.setMultipleSelectionMode(true)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks
        when (item.itemId) {
            R.id.ayuda -> {
                // Start activity with help documentation
                val intent = Intent(applicationContext, ActivityHelp::class.java)
                // Started without the task flags used by launchHelp.
                startActivity(intent)
                setUpAnim()
                return true
            }

            R.id.ajustes -> {
                // Launch settings activity
                val intent = Intent(applicationContext, ActivitySettings::class.java)
                // No request code is used here, so onActivityResult is not reached; onResume still
                // resyncs the login items on return.
                startActivity(intent)
                setUpAnim()
                return true
            }

            R.id.sign_in -> {
                launchSignIn()
                return true
            }

            R.id.exit -> {
                showExitDialog()
                return true
            }

            R.id.edit_option -> {
                // Enable multiple selection in the archive
                fragmentArchive.setMultipleSelectionMode(true)
                return true
            }

            R.id.share_event -> {
                // Share the selected event
                fragmentArchive.shareEvent()
                return true
            }

            R.id.delete_events -> {
                // Delete the selected events
                fragmentArchive.deleteSelectedItems()
                return true
            }

            R.id.share_notebook -> {
                // Share content of notebook editor
                presenter.share("", fragmentNotebook.getTextNotebook())
                return true
            }

            R.id.save_option -> {
                // Create dialog to write a title for the content of the notebook
                showDialogWithEditText(this, "", null, Utils.DIALOG_SAVE_MODE)
                return true
            }

            android.R.id.home -> {
                // The toolbar's up button follows the same order as the back key.
                onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }

    }

    /**
     * Show the settings options of the notebook editor
     */
    override fun showAccessibilityDialog(view: IFragmentNotebook) {
        // Opens the editor-mode settings list with the notebook fragment as the view that receives
        // the chosen options.
        ComponentesInterfaz.showSettingsOptions(this, Utils.EDITOR_MODE, CompleteSettingsOptions.getListOptionsSettings(this, false, false), view, null)
    }

    /**
     * Show or hide sign in option menu
     */
    override fun showSignInOptionMenu(show: Boolean) {
        if (mMenu != null) {
            mMenu!!.findItem(R.id.sign_in).isVisible = show
            // Sign-in and exit are always set to opposite states, so exactly one is visible.
            mMenu!!.findItem(R.id.exit).isVisible = !show
        }
    }

    // The answer arrives later through onChecked, not as a return value. The password dialog
    // disables its button until this callback runs.
    override fun checkPassword(eventId: String, pass: String, onChecked: (Boolean) -> Unit) {
        // The task checks on a background thread and hands its result to onPostExecute on the
        // main thread. Only a result equal to 1 counts as a match; null, any other value or a
        // failed request gives false.
        object : CheckPasswordTask() {
            override fun onPostExecute(result: Int?) {
                onChecked(result != null && result == 1)
            }
        }.execute(eventId, pass)
    }

    override fun hideInputMethodNotebook() {
        fragmentNotebook.hideInputMethod()
    }

    override fun showKeyBoard (show: Boolean, context: Context) {
        // toggleSoftInput flips the keyboard state rather than setting it, so each call's effect
        // depends on whether the keyboard is already open.
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (show) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0)
        } else {
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
        }
    }

    /**
     * Extension to establish the maximum size of a editText
     */
    fun EditText.setMaxLength(maxLength: Int) {
        // Replaces any existing input filters with this one length limit. The password dialog uses
        // it to cap input at 4 characters.
        filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }

    override fun setUpAnim() {
        // Must run straight after starting an activity to replace that transition. Each launch
        // method calls it right after startActivity.
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun setDownAnim() {
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    @SuppressLint("InflateParams")
    override fun showDialogWithEditText(context: Context, eventId: String, intent: Intent?, mode: Int) {
        // The builder is wrapped in the dialog theme. This one method serves both password entry
        // and saving the notebook, chosen by mode.
        val alertDialog = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialog))

        // Inflate layout dialog_edittext
        val inflater: LayoutInflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_edittext, null)

        // Write text from user for a title
        val editText = dialogView.findViewById<EditText>(R.id.et_dialog)

        // The password field accepts only digits, is masked, and holds at most 4 characters. Any
        // mode other than the two handled here gets no title and no positive button.
        if (mode == Utils.DIALOG_PASSWORD_MODE) {
            alertDialog.setTitle(getString(R.string.enter_password))
            editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            editText.hint = getString(R.string.prompt_password)
            editText.setMaxLength(4)

            // The empty handler only creates the button. Its real listener is attached after show
            // below, because the builder's own handler would always close the dialog.
            alertDialog.setPositiveButton(getString(R.string.aceptar)) { _, _ -> }

        } else if (mode == Utils.DIALOG_SAVE_MODE) {
            alertDialog.setTitle(getString(R.string.guardar_title))
            editText.hint = getString(R.string.name)

            alertDialog.setPositiveButton(getString(R.string.guardar)) { _, _ -> }
        }

        // Inflate layout
        alertDialog.setView(dialogView)

        alertDialog.setNegativeButton(getString(R.string.cancelar), { _, _ ->
            this.showKeyBoard(false, context)
        })

        // Hides the keyboard when the dialog is dismissed by back or by tapping outside, as well
        // as by Cancel.
        alertDialog.setOnCancelListener {
            this.showKeyBoard(false, context)
        }

        alertDialog.setCancelable(true)
        val dialog = alertDialog.create()
        // getButton returns the positive button only once the dialog is shown, so the listener
        // replacements below must follow this call.
        dialog.show()

        if (mode == Utils.DIALOG_PASSWORD_MODE) {
            // Empty input shows the required-field error, and a wrong password shows the
            // incorrect-password error; both keep the dialog open. Only a password accepted by
            // checkPassword starts the intent, hides the keyboard and dismisses the dialog. The
            // button waits, disabled, for the check's answer.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { button ->
                if (editText.text.toString().length == 0) {
                    editText.error = getString(R.string.error_field_required)
                } else {
                    button.isEnabled = false
                    checkPassword(eventId, editText.text.toString()) { matches ->
                        button.isEnabled = true
                        if (!matches) {
                            editText.error = getString(R.string.error_incorrect_password)
                        } else {
                            startActivity(intent)
                            setUpAnim()
                            this.showKeyBoard(false, context)
                            dialog.dismiss()
                        }
                    }
                }
            }
        } else if (mode == Utils.DIALOG_SAVE_MODE) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // Stays false for empty input, so the dialog remains open showing the
                // required-field error.
                var closeDialog = false

                if (editText.text.toString().isEmpty()) {
                    // Show error
                    editText.error = getString(R.string.error_field_required)
                } else {
                    // To save the event into database
                    // Get current data and time
                    val loc = Locale("es", "ES")
                    // Both formatters use the same pattern and the default time zone. Formatting
                    // then parsing keeps the current time but drops milliseconds: 10:15:30.842
                    // becomes 10:15:30.000. If parsing fails, the untrimmed time is used.
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", loc)
                    val formatterUTC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", loc)

                    var currentDate = Date()
                    try {
                        currentDate = formatterUTC.parse(sdf.format(currentDate))
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }

                    // The new event is owned by the current user with the editor type, named with
                    // the text typed in the dialog.
                    val event = Event(
                        name = editText.text.toString(),
                        timeStart = currentDate,
                        userId = UserPreferences.getUserId(applicationContext),
                        userType = Utils.EDITOR)

                    // Get content of notebook
                    val listParagraphs = fragmentNotebook.getTextNotebook()

                    // Paragraphs of the notebook with their order
                    val listMapParagraphs = ArrayList<HashMap<String, Any>?>()
                    // Post-increment numbers paragraphs from 1.0 in list order. Three paragraphs
                    // get numorder 1.0, 2.0 and 3.0. With no paragraphs the loop adds nothing and
                    // the event is saved with an empty list.
                    var counter = 1.0

                    for (paragraph in listParagraphs) {
                        val data = HashMap<String, Any>()
                        data.put("content", paragraph)
                        data.put("numorder", counter++)
                        listMapParagraphs.add(data)
                    }

                    // Save event into database
                    Event.saveEvent(event, DataHelper.getInstance(applicationContext), listMapParagraphs)

                    // Clear notebook
                    fragmentNotebook.clearNotebook()

                    // Show tab
                    fragmentArchive.showArchive()

                    // Close virtual keyboard
                    this.showKeyBoard(false, context)

                    // The notebook is cleared only after the save call above, so its text is
                    // captured before being discarded.
                    closeDialog = true
                }

                if (closeDialog) {
                    dialog.dismiss()
                }
            }
        }

        // To show the keyboard
        this.showKeyBoard(true, context)
    }

    override fun showMessageOKCancel(title: String?, message: String, btnOK: String, btnCancel:String?, listenerOK: DialogInterface.OnClickListener,
        listenerCancel: DialogInterface.OnClickListener) {

        val alertDialog = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialog))

        // A null title gives a dialog without a title bar.
        if (title != null) {
            alertDialog.setTitle(title)
        }

        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(btnOK, listenerOK)

        // With a null cancel text no negative button is added, and listenerCancel is never used.
        if (btnCancel != null) {
            alertDialog.setNegativeButton(btnCancel, listenerCancel)
        }

        alertDialog.setCancelable(true)
        alertDialog.show()
    }

    override fun saveEvent(listParagraphs: ArrayList<String>) {
        // No necessary for this activity
    }

    /**
     * Method for create an alert dialog with a customize layout. The components can
     * be personalized
     */
    override fun showAlertDialog(title: String, message: String, titleButtonOk: String,
        listenerButtonOk: DialogInterface.OnClickListener, titleButtonCancel: String,
        listenerButtonCancel: DialogInterface.OnClickListener, titleButtonNeutral: String?,
        listenerButtonNeutral: DialogInterface.OnClickListener?, cancellable: Boolean,
        listenerCancellable: DialogInterface.OnCancelListener) {

        val alertDialog = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialog))
            .apply {
                setTitle(title)
                setMessage(message)
            }

        alertDialog.setPositiveButton(titleButtonOk, listenerButtonOk)
        alertDialog.setNegativeButton(titleButtonCancel, listenerButtonCancel)

        // The neutral button is added only when both its text and its listener are given.
        if (titleButtonNeutral != null && listenerButtonNeutral != null) {
            alertDialog.setNeutralButton(titleButtonNeutral, listenerButtonNeutral)
        }

        // Allow if dialog can be closed or not
        alertDialog.setCancelable(cancellable)
        // The cancel listener is attached only when the dialog is cancellable; otherwise back and
        // outside taps cannot close it.
        if (cancellable) {
            alertDialog.setOnCancelListener(listenerCancellable)
        }

        alertDialog.create().apply {
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // This code returns from both sign-in and settings. The result code is not checked; login
        // state is read again instead.
        if (requestCode == ACTIVITY_LOGIN) {
            if (mMenu != null) {
                // Change visibility of menu option
                if (UserPreferences.isLoggedIn(applicationContext)) {
                    // Hide login option menu
                    mMenu!!.findItem(R.id.sign_in).isVisible = false
                    mMenu!!.findItem(R.id.exit).isVisible = true
                } else {
                    // Hide logout option menu
                    mMenu!!.findItem(R.id.sign_in).isVisible = true
                    mMenu!!.findItem(R.id.exit).isVisible = false
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Writes a log line with the MAIN tag on each pause.
        Utils.printLog("MAIN", "TRANSITION")
    }
}
