/*
 * Logs a user in by sending the username and base64-encoded password as base64-encoded JSON in one
 * GET parameter. A reply that is not an error code is taken as the user id and stored with the
 * username and roles through UserPreferences. Known error codes map to 0, -1 and -2, a lost
 * connection to 0, and a reply with no response key to -3.
 */
package es.ua.abilityconnect.model.network;

import android.content.Context;
import android.os.AsyncTask;

import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginTask extends AsyncTask<String, Void, Integer> {

    private Context context;

    public LoginTask(Context applicationContext) {
        super();
        context = applicationContext;
    }

    @Override
    protected Integer doInBackground(String... login_data) {
        return login(login_data[0], login_data[1]);
    }

    public Integer login(String user, String password) {
        Integer userId = -3;  //Default error result
        String url = Utils.Companion.getROOT_SERVER_PATH() +
                Utils.Companion.getACTION_LOGIN();
        Map<String, String> param = new HashMap<String, String>();
        param.put(Utils.Companion.getKEY_USERNAME(), user);
        // The password is encoded once on its own and then again as part of the whole JSON map.
        String pass = Utils.Companion.base64Encode(password);
        param.put(Utils.Companion.getKEY_PASSWORD(), pass);
        url += Utils.Companion.getPARAMETERS() + Utils.Companion.base64Encode(
                Utils.Companion.mapToJson(param));
        String responsejson = "";
        try {
            responsejson = Utils.Companion.get(url);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        param.clear();
        Map<String, Object> login_response = Utils.
                Companion.jsonToMapObject(responsejson);
        // A null or keyless reply leaves userId at -3.
        if(login_response != null && login_response.containsKey(
                Utils.Companion.getKEY_RESPONSE())) {
            String response = login_response.get(
                    Utils.Companion.getKEY_RESPONSE()).toString();
            // The error codes are compared as strings before any number parsing, so they are never
            // read as ids.
            if (response.equals(Utils.Companion.getCODE_ERROR_SERVER())) {
                userId = 0;
            } else if (response.equals(Utils.Companion.
                    getCODE_ERROR_EXIST_USER())) {
                userId = -1;
            } else if (response.equals(Utils.Companion.
                    getCODE_ERROR_EMAIL_NOT_EXIST())) {
                userId = -2;
            } else {
                ArrayList roles = null;
                if (login_response.containsKey(
                        Utils.Companion.getKEY_ROLES()))
                    roles = (ArrayList) login_response.get(
                            Utils.Companion.getKEY_ROLES());

                // The response is parsed through double, so "42.0" gives 42; a non-numeric reply
                // throws NumberFormatException out of the method, because this is outside the try.
                userId = Double.valueOf(
                        Double.parseDouble(response)).intValue();

                UserPreferences.Companion.setLoginData(context, userId, user, roles);
            }
        }
        return userId;
    }
}
