/*
 * Runs the transmitter screen for one event. onCreate reads the title, Bluetooth and Wi-Fi flags
 * and event id from the launching intent, then injects the presenter through a lazily built
 * subcomponent. The fragment later registers through injectFragment, and from then on paragraph
 * requests and leaving full screen are forwarded to it. Exit, Bluetooth and connection dialogs are
 * delegated to the presenter, while showMessageOKCancel and showAlertDialog build themed
 * AlertDialogs directly. The options menu carries help, settings and a spectator counter that
 * changeCounter rewrites.
 */
package es.ua.abilityconnect.view.activities

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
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
import android.widget.FrameLayout
import android.widget.TextView

import es.ua.abilityconnect.R
import es.ua.abilityconnect.di.BaseApplication
import es.ua.abilityconnect.di.modules.ModuleActivityTransmitter
import es.ua.abilityconnect.di.modules.ModuleFragmentNotebookTransmitter
import es.ua.abilityconnect.di.subcomponents.ComponentActivityTransmitter
import es.ua.abilityconnect.model.settingsoptions.CompleteSettingsOptions
import es.ua.abilityconnect.model.utils.ComponentesInterfaz
import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityTransmitter
import es.ua.abilityconnect.view.fragments.FragmentTransmitter
import es.ua.abilityconnect.view.interfaces.activities.IActivityTransmitter
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentTransmitter
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentTransmitterActivityParent

import javax.inject.Inject

class ActivityTransmitter : BaseApplication(), IActivityTransmitter, IFragmentTransmitterActivityParent {
    private var bleCon: Boolean = false
    private var wifiCon: Boolean = false
    private var eventId: Int = 0
    /**
     * Assigned only when the intent has extras, so getEventTitle throws an uninitialized-property
     * error if the activity was started without them.
     */
    private lateinit var mTitle: String
    private var mMenu: Menu? = null
    /**
     * Request code for the Bluetooth enable request: the same value is passed in enableBle and
     * matched in onActivityResult.
     */
    private var REQUEST_ENABLE_BT: Int = 0

    @Inject
    lateinit var presenterActivity: IPresenterActivityTransmitter
    /**
     * Mirrors the last value given to setFullScreen, so onBackPressed can leave full screen
     * instead of opening the exit dialog.
     */
    private var isFullScreen: Boolean = false
    /**
     * Set only in injectFragment, so getListMapParagraphs and the full-screen back path need the
     * fragment to have registered first.
     */
    lateinit var fragmentTransmitter: IFragmentTransmitter

    /**
     * Built on first access, which is the inject call in onCreate, and binds this activity into
     * ModuleActivityTransmitter.
     */
    val component: ComponentActivityTransmitter by lazy {
        applicationComponent.plus(ModuleActivityTransmitter(applicationContext, this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transmitter)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // presenterActivity is usable only after this call, so nothing before it may touch the
        // presenter.
        component.inject(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (intent != null) {
            if (intent.extras != null) {
                // A missing TITULO extra throws here because of the non-null assertion, while
                // absent boolean and int extras silently default to false and 0.
                mTitle = intent.extras!!.getString("TITULO")!!
                supportActionBar!!.title = mTitle
                bleCon = intent.extras!!.getBoolean(Constants.BLUETOOTH)
                wifiCon = intent.extras!!.getBoolean(Constants.WIFI)
                eventId = intent.extras!!.getInt("eventId")
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_sesion_creada, menu)

        //Ayuda
        menu.findItem(R.id.ayuda).title = Utils.menuIconWithText(ContextCompat.getDrawable(applicationContext, R.drawable.ic_help),
                getString(R.string.ayuda))
        //Ajustes
        menu.findItem(R.id.ajustes).title = Utils.menuIconWithText(ContextCompat.getDrawable(applicationContext, R.drawable.settings),
                getString(R.string.ajustes))
        // The menu is kept so changeCounter can reach the counter item later; calls made before
        // the menu exists do nothing, hence the explicit 0 here.
        mMenu = menu
        changeCounter(0)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.ajustes -> {
                startActivity(Intent(applicationContext, ActivitySettings::class.java))
                setUpAnim()
                true
            }
            R.id.ayuda -> {
                startActivity(Intent(applicationContext, ActivityHelp::class.java))
                setUpAnim()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun enableBle() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        setUpAnim()
    }

    override fun changeCounter(numSpectators: Int) {
        try {
            if (mMenu != null) {
                val item = mMenu!!.findItem(R.id.contador)
                // The action view is re-inflated on every call, so the TextView written below is
                // always a fresh one; any failure, such as the item or view not being found, is
                // printed and swallowed.
                item.setActionView(R.layout.action_view_people)
                val v = item.actionView as FrameLayout
                v.findViewById<TextView>(R.id.espectadores).text = numSpectators.toString()
            }
        } catch (emp: Exception) {
            emp.printStackTrace()
        }
    }

    override fun setDocumentSubTitle(subTitle: String) {
        supportActionBar!!.subtitle = subTitle
    }

    override fun getListMapParagraphs(): ArrayList<Map<String, Any>> {
        return fragmentTransmitter.getListMapParagraphs()
    }

    override fun isFinishingActivity(): Boolean {
        return isFinishing
    }

    override fun finishActivity() {
        this.finish()
    }

    override fun onBackPressed() {
        // With isFullScreen true, back only restores the normal window; the exit dialog appears on
        // a later back press.
        if (isFullScreen) {
            fragmentTransmitter.setFullScreen(false)
        } else {
            showExitDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a refused enable request produces the no-connection dialog, whose title joins two
        // strings; a granted request is not acted on here.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            val title = getString(R.string.no_hay_conexion_a) + getString(R.string.bluetooth)
            val message = getString(R.string.no_hay_conexion_BLE)
            presenterActivity.showNoConnectionDialog(title, message)
        }
    }

    override fun injectFragment(fragment: FragmentTransmitter) {
        // Stored before injection so the activity can forward calls to the fragment; the fragment
        // gets its own subcomponent built from ModuleFragmentNotebookTransmitter.
        fragmentTransmitter = fragment
        applicationComponent.plus(ModuleFragmentNotebookTransmitter(applicationContext, fragment)).inject(fragment)
    }

    override fun isWifiCon(): Boolean {
        return wifiCon
    }

    override fun isBleCon(): Boolean {
        return bleCon
    }

    override fun setWifiCon(con: Boolean) {
        wifiCon = con
    }

    override fun setBleCon(con: Boolean) {
        bleCon = con
    }

    override fun setEventId(eventId: Int) {
        this.eventId = eventId
    }

    override fun setDownAnim() {
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun setUpAnim() {
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun getEventTitle(): String {
        return mTitle
    }

    override fun getEventId(): Int {
        return eventId
    }

    override fun launchSettings() {
        val intent = Intent(applicationContext, ActivitySettings::class.java)
        // Unlike the menu path, these flags start the activity in a new task if needed and, if
        // ActivitySettings already sits in the task, clear the activities above it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        setUpAnim()
    }

    override fun launchHelp() {
        val intent = Intent(applicationContext, ActivityHelp::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        setUpAnim()
    }

    override fun setFullScreen(fullScreen: Boolean) {
        // The two window flags are swapped so only one of FLAG_FULLSCREEN and
        // FLAG_FORCE_NOT_FULLSCREEN is set at a time; the toolbar is hidden or shown alongside.
        if (fullScreen) {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        } else {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            this.window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        }
        this.isFullScreen = fullScreen
    }

    override fun showExitDialog() {
        presenterActivity.showExitDialog()
    }

    override fun showNotSupportBleDialog() {
        presenterActivity.showNotSupportBleDialog()
    }

    override fun showClosedServerDialog() {
        presenterActivity.showClosedServerDialog()
    }

    override fun showNoConnectionDialog(title: String, message: String) {
        presenterActivity.showNoConnectionDialog(title, message)
    }

    override fun showAccessibilityDialog(view: IFragmentNotebook) {
        // Opens the settings options in editor mode, using the option list built with both boolean
        // arguments false, for the given notebook view.
        ComponentesInterfaz.showSettingsOptions(this, Utils.EDITOR_MODE,
                CompleteSettingsOptions.getListOptionsSettings(this, false, false), view, null)
    }

    override fun showMessageOKCancel(title: String?, message: String, btnOK: String, btnCancel: String?,
                                     listenerOK: DialogInterface.OnClickListener, listenerCancel: DialogInterface.OnClickListener) {
        val alertDialog = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialog))
        // A null title gives an untitled dialog, and a null btnCancel gives a single-button dialog
        // in which listenerCancel is never used.
        if (title != null) {
            alertDialog.setTitle(title)
        }
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(btnOK, listenerOK)
        if (btnCancel != null) {
            alertDialog.setNegativeButton(btnCancel, listenerCancel)
        }
        alertDialog.setCancelable(true)
        alertDialog.show()
    }

    override fun showAlertDialog(title: String, message: String, titleButtonOk: String,
                                 listenerButtonOk: DialogInterface.OnClickListener, titleButtonCancel: String,
                                 listenerButtonCancel: DialogInterface.OnClickListener, titleButtonNeutral: String?,
                                 listenerButtonNeutral: DialogInterface.OnClickListener?, cancellable: Boolean,
                                 listenerCancellable: DialogInterface.OnCancelListener) {
        val alertDialog = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialog))

        alertDialog.setTitle(title)
        alertDialog.setMessage(message)

        alertDialog.setPositiveButton(titleButtonOk, listenerButtonOk)
        alertDialog.setNegativeButton(titleButtonCancel, listenerButtonCancel)
        // The neutral button is added only when both its text and its listener are non-null.
        if (titleButtonNeutral != null && listenerButtonNeutral != null) {
            alertDialog.setNeutralButton(titleButtonNeutral, listenerButtonNeutral)
        }
        alertDialog.setCancelable(cancellable)
        // The cancel listener is registered only for cancellable dialogs, since a dialog that
        // cannot be cancelled never fires it.
        if (cancellable) {
            alertDialog.setOnCancelListener(listenerCancellable)
        }
        val dialog = alertDialog.create()
        dialog.show()
    }

    override fun finish() {
        // The slide-down transition is set after super.finish so it applies to this closing; every
        // finish path, including finishActivity, gets it.
        super.finish()
        setDownAnim()
    }

}
