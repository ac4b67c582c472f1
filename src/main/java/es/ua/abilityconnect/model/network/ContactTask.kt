/*
 * Sends a contact form to the server on a background thread and returns the raw response text.
 */
package es.ua.abilityconnect.model.network

import android.net.Uri
import android.os.AsyncTask

import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.model.utils.Utils

open class ContactTask : AsyncTask<String, Void, String>() {

    override fun doInBackground(vararg params: String): String {
        // "NO" stays the result when Utils.get throws, so the caller can spot a failed request by
        // this value.
        var json = "NO"
        // Parameters are read in order: name, email, message; each is encoded for the query.
        val newContactPath = Utils.ROOT_SERVER_PATH + Constants.EXECUTE_CONTACT + "?nombre=" + Uri.encode(params[0]) + "&email=" + Uri.encode(params[1]) + "&mensaje=" + Uri.encode(params[2]) + "&movil=Ability Connect Android"
        try {
            json = Utils.get(newContactPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return json
    }
}
