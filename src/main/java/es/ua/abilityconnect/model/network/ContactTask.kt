package es.ua.abilityconnect.model.network

import android.os.AsyncTask

import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.model.utils.Utils

open class ContactTask : AsyncTask<String, Void, String>() {

    override fun doInBackground(vararg params: String): String {
        // Returned unchanged when the request throws, so callers can tell that the request failed.
        var json = "NO"
        // Parameters are read in order: name, email, message.
        val newContactPath = Utils.ROOT_SERVER_PATH + Constants.EXECUTE_CONTACT + "?nombre=" + params[0] + "&email=" + params[1] + "&mensaje=" + params[2] + "&movil=Ability Connect Android"
        try {
            json = Utils.get(newContactPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return json
    }
}
