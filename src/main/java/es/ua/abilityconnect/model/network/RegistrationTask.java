/*
 * Registers a new account by sending the username, both password entries (each base64-encoded) and
 * the display name as base64-encoded JSON in one GET parameter. On success the returned user id is
 * stored with the username and roles through UserPreferences, in the same way LoginTask stores a
 * login. An existing-user reply gives -1, while a server error, a lost connection or a reply
 * without a response key all give 0.
 */
package es.ua.abilityconnect.model.network;

import android.content.Context;
import android.os.AsyncTask;

import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistrationTask extends AsyncTask<String, Void, Integer> {

    private Context context;

    public RegistrationTask(Context applicationContext){
        super();
        context = applicationContext;
    }

    @Override
    protected Integer doInBackground(String... registration_data) {
        // The four arguments must come in the order username, password, repeated password, display
        // name.
        return registration(registration_data[0],registration_data[1],
                registration_data[2],registration_data[3]);
    }

    private Integer registration(String user, String password,
                                 String password2, String name) {
        Integer userId;
        String url = Utils.Companion.getROOT_SERVER_PATH() +
                Utils.Companion.getACTION_REGISTER();
        Map<String, String> param = new HashMap<String, String>();
        param.put(Utils.Companion.getKEY_USERNAME(), user);
        String pass = Utils.Companion.base64Encode(password);
        param.put(Utils.Companion.getKEY_PASSWORD(), pass);
        String pass2 = Utils.Companion.base64Encode(password2);
        // The repeated password goes under the password key with "2" appended, and the two entries
        // are not compared here.
        param.put(Utils.Companion.getKEY_PASSWORD()+"2", pass2);
        param.put(Utils.Companion.getKEY_NAME(), name);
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
        Map<String, Object> registration_response = Utils.Companion.jsonToMapObject(responsejson);
        // Unlike LoginTask's -3, the default here is 0, so a missing response key can't be told
        // apart from a server error.
        userId = 0;
        if(registration_response != null && registration_response.containsKey(
                Utils.Companion.getKEY_RESPONSE())){
            String response = registration_response.get(
                    Utils.Companion.getKEY_RESPONSE()).toString();
            if(response.equals(Utils.Companion.getCODE_ERROR_EXIST_USER())){
                userId = -1;
            }
            else if (response.equals(Utils.Companion.getCODE_ERROR_SERVER())) {
                userId = 0;
            } else {
                ArrayList roles=null;
                if (registration_response.containsKey(
                        Utils.Companion.getKEY_ROLES()))
                    roles = (ArrayList) registration_response.get(
                            Utils.Companion.getKEY_ROLES());

                // As in LoginTask, "42.0" parses to 42, and a non-numeric reply throws
                // NumberFormatException because this is outside the try.
                userId = Double.valueOf(
                        Double.parseDouble(response)).intValue();

                UserPreferences.Companion.setLoginData(context, userId, user, roles);
            }
        }
        return userId;
    }
}
