/*
 * Hosts a session screen for one event, which it learns from the launching intent. It hands
 * connection work and most dialogs to an injected presenter. onCreate reads the event title, id,
 * connection flags, user type and Bluetooth device from the extras, then injects the presenter
 * through a lazily built component. Each reader fragment registers through injectFragment, which
 * injects it and then starts the connection. Back presses and onDestroy route through the current
 * fragment or the presenter, so a fragment must register before anything reads fragmentReceiver.
 */
package es.ua.abilityconnect.view.activities

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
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

import es.ua.abilityconnect.R
import es.ua.abilityconnect.di.BaseApplication
import es.ua.abilityconnect.di.modules.ModuleActivityReceiver
import es.ua.abilityconnect.di.modules.ModuleFragmentReceiver
import es.ua.abilityconnect.di.modules.ModuleFragmentReceiverWord
import es.ua.abilityconnect.di.subcomponents.ComponentActivityReceiver
import es.ua.abilityconnect.model.settingsoptions.CompleteSettingsOptions
import es.ua.abilityconnect.model.utils.ComponentesInterfaz
import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.model.utils.UserPreferences
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityReceiver
import es.ua.abilityconnect.view.fragments.FragmentReceiver
import es.ua.abilityconnect.view.fragments.FragmentReceiverWord
import es.ua.abilityconnect.view.interfaces.activities.IActivityReceiver
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentReceiver
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentReceiverActivityParent

import javax.inject.Inject

class ActivityReceiver : BaseApplication(), IActivityReceiver, IFragmentReceiverActivityParent{
    //region Attributes
    @Inject
    lateinit var presenterActivity: IPresenterActivityReceiver

    /**
     * Request code that enableBle passes to startActivityForResult for the system's
     * Bluetooth-enable prompt.
     */
    private var REQUEST_ENABLE_BT = 0

    /**
     * The lateinit fields here are assigned only when the intent carries extras. Reading them
     * without those extras throws UninitializedPropertyAccessException.
     */
    private lateinit var mUserId: String
    private var mEventId: Int = 0
    private lateinit var mTitle: String
    private lateinit var mConnectedDevice: BluetoothDevice
    private var mWifi: Boolean = false
    private var mBluetooth: Boolean = false
    private var isFullScreen = false
    /**
     * Read mode starts as paragraph mode and is carried across recreation under the "CURRENT_MODE"
     * key.
     */
    private var CURRENT_MODE = Constants.PARAGRAPH_MODE
    private lateinit var mUserType: String
    private var mAllowQuestions = false

    /**
     * Set by whichever injectFragment overload ran last. onBackPressed relies on it while full
     * screen.
     */
    lateinit var fragmentReceiver: IFragmentReceiver
    private var mMenu: Menu? = null

    /**
     * getListMapParagraphs returns this same instance, so changes made by a caller are seen here
     * too.
     */
    private var mListMapParagraphs: ArrayList<Map<String, Any>> = arrayListOf()

    /**
     * Built on first access, which is the inject call in onCreate, and reused afterwards.
     */
    val component: ComponentActivityReceiver by lazy {
        getApplicationComponent().plus(ModuleActivityReceiver(applicationContext, this))
    }
    //endregion

    //region Activity Life
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onRestoreInstanceState, or the mode is lost on
        // recreation.
        outState.putInt("CURRENT_MODE", CURRENT_MODE)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if(savedInstanceState != null)
            // getInt returns 0 if the key is absent from the bundle.
            CURRENT_MODE = savedInstanceState.getInt("CURRENT_MODE")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receiver)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Injection must happen before any use of presenterActivity, including the disconnect in
        // onDestroy.
        component.inject(this)
        // The toolbar set on the line above is what makes supportActionBar non-null here.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (intent != null && intent.extras != null) {
            // The !! asserts that the launcher supplied the title. A missing title throws a
            // NullPointerException.
            mTitle = intent.extras!!.getString(Constants.TITLE)!!
            // Concatenating with an empty string turns whatever getUserId returns into text,
            // including null as "null".
            mUserId = "" + UserPreferences.getUserId(applicationContext)
            mEventId = intent.extras!!.getInt(Constants.EVENT_ID)
            mBluetooth = intent.extras!!.getBoolean(Constants.BLUETOOTH)
            mWifi = intent.extras!!.getBoolean(Constants.WIFI)
            mUserType = intent.extras!!.getString(Constants.USER_TYPE)!!
            // The device and the question flag are cast directly. An absent extra fails the cast,
            // so both are required.
            mConnectedDevice = intent.extras!!.get(Constants.CONNECTED_DEVICE_BT) as BluetoothDevice
            mAllowQuestions = intent.extras!!.get(Constants.ALLOW_QUESTIONS) as Boolean
        }

        changeReadMode(CURRENT_MODE)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_sesion_creada, menu)

        val ayuda = menu.findItem(R.id.ayuda)
        ayuda.title = Utils.menuIconWithText(ContextCompat.getDrawable(applicationContext, R.drawable.ic_help), getString(R.string.ayuda))
        val ajustes = menu.findItem(R.id.ajustes)
        ajustes.title = Utils.menuIconWithText(ContextCompat.getDrawable(applicationContext, R.drawable.settings), getString(R.string.ajustes))

        // Kept so the menu can be reached after inflation.
        mMenu = menu

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ajustes -> {
                startActivity(Intent(applicationContext, ActivitySettings::class.java))
                // Called right after startActivity so the slide-up transition applies to the
                // activity just launched.
                setUpAnim()
                true
            }
            R.id.ayuda -> {
                startActivity(Intent(applicationContext, ActivityHelp::class.java))
                setUpAnim()
                true
            }
            android.R.id.home -> {
                // The toolbar's up arrow behaves exactly like the system back button.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // The presenter disconnects before the framework tears the activity down.
        presenterActivity.disconnect()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // While full screen, back only asks the fragment to leave full screen. Otherwise it asks
        // the presenter for the exit dialog.
        if(isFullScreen)
            fragmentReceiver.setFullScreen(false)
        else
            presenterActivity.showExitDialog()
    }
    //endregion

    //region Activity Interface
    override fun getEventId(): Int {
        return mEventId
    }

    override fun getEventTitle(): String {
        return mTitle
    }

    override fun getUserId_2(): String {
        return mUserId
    }

    override fun getConnectedDevice(): BluetoothDevice {
        return mConnectedDevice
    }

    override fun showNotSupportBleDialog() {
        presenterActivity.showNotSupportBleDialog()
    }

    override fun showClosedServerDialog() {
        presenterActivity.showClosedServerDialog()
    }

    override fun showNoConnectionDialog(title: String?, message: String) {
        presenterActivity.showNoConnectionDialog(title, message)
    }

    override fun connect() {
        presenterActivity.connect()
    }

    override fun isFinishingActivity(): Boolean {
        return isFinishing
    }

    override fun isWifiCon(): Boolean {
        return mWifi
    }

    override fun isBleCon(): Boolean {
        return mBluetooth
    }

    override fun enableBle() {
        //Enciende el bluetooth
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // Opens the Bluetooth prompt as a new task, clearing any activities above an existing
        // instance of it.
        enableBtIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        setUpAnim()
    }

    override fun finishActivity() {
        finish()
    }

    override fun getListMapParagraphs(): ArrayList<Map<String, Any>> {
        return mListMapParagraphs
    }

    override fun sendQuestion(question: String) {
        presenterActivity.sendQuestion(question)
    }

    /**
     * Two steps are ordered here. The fragment is stored first, then given its own subcomponent
     * and injected, and only then does the connection start, so its dependencies exist when
     * connection events arrive.
     */
    override fun injectFragment(fragment: FragmentReceiver) {
        fragmentReceiver = fragment
        getApplicationComponent().plus(
                ModuleFragmentReceiver(applicationContext, fragment))
                .inject(fragment)
        connect()
    }

    /**
     * Same order as the FragmentReceiver overload, using the word-reader module instead.
     */
    override fun injectFragment(fragment: FragmentReceiverWord) {
        fragmentReceiver = fragment
        getApplicationComponent().plus(
                ModuleFragmentReceiverWord(applicationContext, fragment))
                .inject(fragment)
        connect()
    }

    override fun setReceivedParagraphs(listParagraphs: ArrayList<Map<String, Any>>) {}

    override fun setUpAnim() {
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun setDownAnim() {
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun showExitDialog() {
        presenterActivity.showExitDialog()
    }

    override fun getDocumentTitle() : String {
        return this.mTitle
    }

    override fun changeReadMode(mode: Int) { }

    override fun launchSettings() {
        val ajustesIntent = Intent(applicationContext, ActivitySettings::class.java)
        // Unlike the settings menu item, this launch adds task flags and plays no transition
        // animation.
        ajustesIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(ajustesIntent)
    }

    override fun launchHelp() {
        val ayudaIntent = Intent(applicationContext, ActivityHelp::class.java)
        ayudaIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(ayudaIntent)
    }

    override fun setFullScreen(fullScreen: Boolean) {
        // FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN are swapped so only one is ever set, and
        // the toolbar is hidden or shown with them. For example, setFullScreen(true) clears
        // FORCE_NOT_FULLSCREEN, sets FULLSCREEN and hides the toolbar.
        if (!fullScreen) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        }

        // Recorded last; onBackPressed reads this flag to choose between leaving full screen and
        // the exit dialog.
        isFullScreen = fullScreen
    }

    override fun showAccessibilityDialog(view: IFragmentNotebook) {
        // Opens the shared settings picker in editor mode, passing the fragment as the target
        // view.
        ComponentesInterfaz.showSettingsOptions(this, Utils.EDITOR_MODE, CompleteSettingsOptions.getListOptionsSettings(this, false, false), view, null)
    }

    override fun showMessageOKCancel(title: String?, message: String, btnOK: String, btnCancel: String?, listenerOK: DialogInterface.OnClickListener, listenerCancel: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialog))

        // The title is optional. With a null title the dialog shows only the message.
        title?.let {
            builder.setTitle(title)
        }

        builder.setMessage(message)

        builder.setPositiveButton(btnOK, listenerOK)
        // The negative button appears only when its label is non-null. Otherwise listenerCancel is
        // never attached.
        btnCancel?.let {
            builder.setNegativeButton(btnCancel, listenerCancel)
        }

        // This dialog can always be dismissed with back or an outside tap, with no listener for
        // that case.
        builder.setCancelable(true)
        builder.show()
    }

    override fun showAlertDialog(title: String, message: String, titleButtonOk: String, listenerButtonOk: DialogInterface.OnClickListener, titleButtonCancel: String, listenerButtonCancel: DialogInterface.OnClickListener, titleButtonNeutral: String?, listenerButtonNeutral: DialogInterface.OnClickListener?, cancellable: Boolean, listenerCancellable: DialogInterface.OnCancelListener) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialog))

        builder.setTitle(title)
        builder.setMessage(message)

        builder.setPositiveButton(titleButtonOk, listenerButtonOk)
        builder.setNegativeButton(titleButtonCancel, listenerButtonCancel)

        // The neutral button needs both a label and a listener. If either is null, it is left out.
        if (titleButtonNeutral != null && listenerButtonNeutral != null)
            builder.setNeutralButton(titleButtonNeutral, listenerButtonNeutral)

        builder.setCancelable(cancellable)

        // The cancel listener is attached only when the dialog is cancellable, since otherwise it
        // could never fire.
        if (cancellable)
            builder.setOnCancelListener(listenerCancellable)

        val alert: AlertDialog = builder.create()
        alert.show()
    }
    //endregion
}
