package es.ua.abilityconnect.view.activities

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.network.ContactTask
import es.ua.abilityconnect.model.utils.UserPreferences
import es.ua.abilityconnect.model.utils.Utils
import kotlinx.android.synthetic.main.activity_contact.*

class ActivityContact : AppCompatActivity() {

    private var mMenu: Menu? = null
    private var ifExitDialog: Boolean = false
    private var dialogMessage: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)

        toolbar.title = getString(R.string.contact)
        toolbar.setNavigationIcon(R.drawable.close)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        send_contact.setOnClickListener {

            // Backgrounds are reset before checkFields, which only ever sets the error background,
            // so a field corrected since the last attempt loses its error look.
            name.setBackgroundResource(R.drawable.edittext_contact)
            email.setBackgroundResource(R.drawable.edittext_contact)
            message.setBackgroundResource(R.drawable.edittext_contact)

            // Solo se envía el mensaje si todos los campos son válidos
            if (!checkFields()) {
                // ContactTask sends on a background thread and hands its reply to onPostExecute on
                // the main thread. Only "OK" and "NO" change the text, and any other reply leaves
                // message_info shown with the text it already had.
                object : ContactTask() {
                    override fun onPostExecute(getContact: String) {
                        message_info.visibility = View.VISIBLE
                        when (getContact) {
                            "OK" -> {
                                message_info.text = getString(R.string.send_message_success)
                                message_info.setTextColor(ContextCompat.getColor(applicationContext, R.color.verde_claro))
                                // Fields are cleared only on success, so after an error the user can
                                // resend without retyping.
                                cleanFields()
                                Log.i("GETCONTACT", "Mensaje enviado satisfactoriamente")
                            }
                            "NO" -> {
                                message_info.text = getString(R.string.code_error_unexpected_error)
                                message_info.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                                Log.i("GETCONTACT", "Error enviando mensaje")
                            }
                        }
                    }
                }.execute(name.text.toString(), email.text.toString(), message.text.toString())
            }
        }
    }

    /**
     * Back from the login screen, which stays on top of this one, the menu follows the login
     * state. mMenu stays null until onCreateOptionsMenu has run.
     */
    override fun onResume() {
        super.onResume()
        mMenu?.findItem(R.id.exit)?.isVisible = UserPreferences.isLoggedIn(applicationContext)
        mMenu?.findItem(R.id.sign_in)?.isVisible = !UserPreferences.isLoggedIn(applicationContext)
    }

    private fun cleanFields() {
        name.setText("")
        email.setText("")
        message.setText("")
    }

    // Returns true when at least one field is invalid, so callers send only on false. Every field
    // is checked without stopping early, so all invalid fields are marked in one pass.
    fun checkFields(): Boolean {

        var errorExists = false

        // Comprueba que existan datos en todos los campos
        if (name.text.toString().isEmpty()) {
            name.error = getString(R.string.error_field_required)
            name.setBackgroundResource(R.drawable.edittext_contact_error)
            errorExists = true

        }

        if (email.text.toString().isEmpty()) {
            email.error = getString(R.string.error_field_required)
            email.setBackgroundResource(R.drawable.edittext_contact_error)
            errorExists = true
        } else if (!(email.text.toString().contains("@") && email.text.toString().contains("."))) {
            email.error = getString(R.string.error_invalid_email)
            email.setBackgroundResource(R.drawable.edittext_contact_error)
            errorExists = true
        }

        if (message.text.toString().isEmpty()) {
            message.error = getString(R.string.error_field_required)
            message.setBackgroundResource(R.drawable.edittext_contact_error)
            errorExists = true
        }

        return errorExists
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)
        val settings = menu.findItem(R.id.ayuda)
        settings.isVisible = false

        val settingsGenerales = menu.findItem(R.id.ajustes)
        val settingsIcon = ResourcesCompat.getDrawable(resources, R.drawable.settings, null)
        val settingsString = resources.getString(R.string.ajustes_generales)
        // !! throws if the drawable cannot be loaded.
        settingsGenerales.title = Utils.menuIconWithText(settingsIcon!!, settingsString)

        val exit = menu.findItem(R.id.exit)
        val exitIcon = ResourcesCompat.getDrawable(resources, R.drawable.exit_to_app, null)
        val exitString = resources.getString(R.string.cerrar_sesion_titulo)
        exit.title = Utils.menuIconWithText(exitIcon!!, exitString)

        val signIn = menu.findItem(R.id.sign_in)
        val signInIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_sign_in, null)
        val signInString = resources.getString(R.string.iniciar_sesion)
        signIn.title = Utils.menuIconWithText(signInIcon!!, signInString)

        // Exactly one of exit and sign_in stays visible, chosen by the stored login state.
        // The menu resource hides both items: the one for the login state is shown.
        if (!UserPreferences.isLoggedIn(applicationContext)) {
            menu.findItem(R.id.exit).isVisible = false
            menu.findItem(R.id.sign_in).isVisible = true
        } else {
            menu.findItem(R.id.sign_in).isVisible = false
            menu.findItem(R.id.exit).isVisible = true
        }

        // The menu is kept so the logout dialog can swap exit and sign_in without rebuilding the
        // menu.
        mMenu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.ajustes -> {
                val i = Intent(application, ActivitySettings::class.java)
                startActivity(i)
                // This screen is finished, so going back from settings does not return here.
                finish()
                true
            }
            R.id.exit -> {
                exitDialog()
                true
            }
            R.id.sign_in -> {
                // Unlike settings, this screen stays underneath the login screen.
                startActivity(Intent(application, ActivityLogin::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private  fun exitDialog() {

        val title = getString(R.string.cerrar_sesion_titulo)
        val message = getString(R.string.cerrar_sesion_mensaje)
        val btnOK = getString(R.string.si)
        val btnCancel = getString(R.string.no)

        showMessageOKCancel(title, message, btnOK, btnCancel, View.OnClickListener {
            // Establecemos el login a false para indicar que el usuario se ha desconectado
            UserPreferences.logout(applicationContext)

            // Actualizamos el menú modificando la visibilidad de las opciones
            if (mMenu != null) {
                mMenu!!.findItem(R.id.exit).isVisible = false
                mMenu!!.findItem(R.id.sign_in).isVisible = true
            }

            // cancel() also fires the cancel listener set in showMessageOKCancel, which clears
            // ifExitDialog too.
            dialogMessage!!.cancel()
            ifExitDialog = false }, View.OnClickListener {
            dialogMessage!!.cancel()
            ifExitDialog = false
        })
    }

    /**
     * Show a popup window with a title, message, and an OK/Cancel button
     *
     * @param title    title of the dialog
     * @param message  text of the dialog
     * @param btnOK    text of the OK button
     * @param btnCancel text of the Cancel button
     * @param listenerOK listener to execute in the OK button
     * @param listenerCancel listener to execute in the Cancel button
     */
    private fun showMessageOKCancel(title: String?, message: String, btnOK: String, btnCancel: String?, listenerOK: View.OnClickListener, listenerCancel: View.OnClickListener) {

        // Each call builds a new Dialog and replaces the stored reference, so the button listeners
        // always cancel the newest one.
        dialogMessage = Dialog(this)
        dialogMessage!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogMessage!!.setContentView(R.layout.dialog_message)

        val dialogTitle = dialogMessage!!
                .findViewById(R.id.dialog_Title) as TextView

        // A null title hides the title view instead of leaving it empty.
        if (title != null) {
            dialogTitle.text = title
        } else {
            dialogTitle.visibility = View.GONE

        }

        val textMessage = dialogMessage!!
                .findViewById(R.id.dialog_message) as TextView
        textMessage.text = message

        val btnSave = dialogMessage!!
                .findViewById(R.id.btn_ok_dialog) as Button
        btnSave.text = btnOK
        btnSave.setOnClickListener(listenerOK)

        val btnNo = dialogMessage!!
                .findViewById(R.id.btn_no_dialog) as Button

        // A null btnCancel hides the second button, leaving only OK.
        if (btnCancel != null) {
            btnNo.text = btnCancel
            btnNo.setOnClickListener(listenerCancel)
        } else {
            btnNo.visibility = View.GONE

        }

        // Dismissing with back or by touching outside the dialog still clears ifExitDialog.
        dialogMessage!!.setOnCancelListener(DialogInterface.OnCancelListener { ifExitDialog = false })
        dialogMessage!!.show()
        ifExitDialog = true
    }
}
