/*
 * Shows a help page in a WebView under a toolbar whose options menu offers settings and either
 * sign-in or logout, depending on the login state in UserPreferences. The inflated menu is kept in
 * mMenu so that onResume and the logout confirmation can switch those two items later. The logout
 * confirmation is a custom Dialog built by showMessageOKCancel, and ifExitDialog records whether
 * it is open. That flag is saved with the instance state, so the dialog reappears after the
 * activity is recreated. Every finish plays a slide-down animation, and opening settings closes
 * this screen about a second later.
 */
package es.ua.abilityconnect.view.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.utils.UserPreferences
import es.ua.abilityconnect.model.utils.Utils
import java.util.Timer
import java.util.TimerTask

class ActivityHelp : AppCompatActivity() {
    /**
     * Null until onCreateOptionsMenu runs, so onResume and the logout listener check it before
     * touching items.
     */
    private var mMenu: Menu? = null
    /**
     * Becomes true once showMessageOKCancel shows the dialog, and either button or a cancel clears
     * it again.
     */
    private var ifExitDialog = false
    /**
     * Holds the latest dialog from showMessageOKCancel; both button listeners cancel it with !!,
     * which relies on it being set before any button can be clicked.
     */
    private var dialogMessage: Dialog? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Without this, a rotation while the logout dialog is open would drop the dialog.
        outState.putBoolean("EXITDIALOG", ifExitDialog)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Reopen the logout dialog only if it was showing when the state was saved
        if (savedInstanceState.getBoolean("EXITDIALOG"))
            exitDialog()
    }

    /**
     * mMenu stays null until onCreateOptionsMenu has run, so on the first resume only that method
     * sets visibility. Later resumes, such as after returning from login, show the exit item only
     * while logged in, and the sign-in item only while logged out.
     */
    override fun onResume() {
        if (UserPreferences.isLoggedIn(applicationContext)) {
            if (mMenu != null) {
                mMenu!!.findItem(R.id.exit).isVisible = true
                mMenu!!.findItem(R.id.sign_in).isVisible = false
            }
        } else {
            if (mMenu != null) {
                mMenu!!.findItem(R.id.exit).isVisible = false
                mMenu!!.findItem(R.id.sign_in).isVisible = true
            }
        }
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ayuda)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_ayuda)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.close)
        supportActionBar!!.title = getString(R.string.ayuda)
        // The close icon goes through the finish override below, so it also gets the slide-down
        // animation.
        toolbar.setNavigationOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.webview_ayuda)
        // The address comes entirely from the content_location string resource.
        webView.loadUrl(resources.getString(R.string.content_location))
    }

    fun setUpAnim() {
        // Called right after startActivity so that the new screen slides up while this one stays
        // still.
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }


    fun setDownAnim() {
        // The reverse of setUpAnim; finish uses it so that this screen slides down off the one
        // beneath.
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        // The help item is hidden because the user is already on the help screen.
        menu.findItem(R.id.ayuda).isVisible = false
        //Special menu item
        menu.findItem(R.id.ajustes).title = Utils.menuIconWithText(
            ResourcesCompat.getDrawable(resources, R.drawable.settings, null)!!,
            resources.getString(R.string.ajustes_generales)
        )
        menu.findItem(R.id.exit).title = Utils.menuIconWithText(
            ResourcesCompat.getDrawable(resources, R.drawable.exit_to_app, null)!!,
            resources.getString(R.string.cerrar_sesion_titulo)
        )
        menu.findItem(R.id.sign_in).title = Utils.menuIconWithText(
            ResourcesCompat.getDrawable(resources, R.drawable.ic_sign_in, null)!!,
            resources.getString(R.string.iniciar_sesion)
        )
        // The menu resource hides both items: the one for the login state is shown.
        if (!UserPreferences.isLoggedIn(applicationContext)) {
            menu.findItem(R.id.exit).isVisible = false
            menu.findItem(R.id.sign_in).isVisible = true
        } else {
            menu.findItem(R.id.sign_in).isVisible = false
            menu.findItem(R.id.exit).isVisible = true
        }

        // Stored only after titles and visibility are set, so later toggles start from a
        // consistent menu.
        mMenu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ajustes -> {
                // Settings replaces this screen: it is opened first, and this activity closes 1000
                // ms later.
                startActivity(Intent(application, ActivitySettings::class.java))
                setUpAnim()
                finishWithDelay()
                return true
            }
            R.id.exit -> {
                exitDialog()
                return true
            }
            R.id.sign_in -> {
                // Login is opened on top, and this activity stays open; onResume fixes the menu
                // when the user returns.
                startActivity(Intent(application, ActivityLogin::class.java))
                setUpAnim()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun exitDialog() {
        // "Yes" logs out and swaps the menu items at once, because no resume follows while the
        // user stays here. "No" only closes the dialog. Both clear ifExitDialog, so a later state
        // save will not reopen it.
        showMessageOKCancel(getString(R.string.cerrar_sesion_titulo),
            getString(R.string.cerrar_sesion_mensaje),
            getString(R.string.si),
            getString(R.string.no),
            { _ ->
                UserPreferences.logout(applicationContext)
                if (mMenu != null) {
                    mMenu!!.findItem(R.id.exit).isVisible = false
                    mMenu!!.findItem(R.id.sign_in).isVisible = true
                }
                dialogMessage!!.cancel()
                ifExitDialog = false
            }) { _ ->
            dialogMessage!!.cancel()
            ifExitDialog = false
        }
    }

    fun finishWithDelay() {
        // Each call creates a new Timer, whose single task calls finish once after 1000 ms.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                finish()
            }
        }, 1000)
    }

    /**
     * A null title hides the title view. A null btnCancel hides the second button and leaves
     * listenerCancel unused. Each call replaces dialogMessage.
     */
    private fun showMessageOKCancel(title: String?, message: String, btnOK: String, btnCancel: String?, listenerOK: View.OnClickListener, listenerCancel: View.OnClickListener) {
        dialogMessage = Dialog(this)
        dialogMessage!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogMessage!!.setContentView(R.layout.dialog_message)
        val titleView = dialogMessage!!.findViewById<TextView>(R.id.dialog_Title)
        if (title != null)
            titleView.text = title
        else
            titleView.visibility = View.GONE
        dialogMessage!!.findViewById<TextView>(R.id.dialog_message).text = message

        val okButton = dialogMessage!!.findViewById<Button>(R.id.btn_ok_dialog)
        okButton.text = btnOK
        okButton.setOnClickListener(listenerOK)

        val noButton = dialogMessage!!.findViewById<Button>(R.id.btn_no_dialog)
        if (btnCancel != null) {
            noButton.text = btnCancel
            noButton.setOnClickListener(listenerCancel)
        } else
            noButton.visibility = View.GONE

        // Also covers the Back key or a touch outside the dialog, which cancel it without pressing
        // either button.
        dialogMessage!!.setOnCancelListener { ifExitDialog = false }
        dialogMessage!!.show()
        // Set once the dialog is showing, so any state saved from now on records it as open.
        ifExitDialog = true
    }

    override fun finish() {
        // setDownAnim runs after super.finish so that the transition applies to this closing
        // activity.
        super.finish()
        setDownAnim()
    }
}
