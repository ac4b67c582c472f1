/*
 * Creates an event on the server for the signed-in user, reading the session options from the
 * default shared preferences. doInBackground takes the event name as its only argument.
 * createEvent packs the name, the user id and the options into a map and sends that map as
 * base64-encoded JSON in one GET parameter. It returns the server's integer response, 0 if there
 * is none, or -1 on any failure.
 */
package es.ua.abilityconnect.model.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class CreateEventTask extends AsyncTask<String, Void, Integer> {
    private Context context;

    public CreateEventTask(Context context){
        super();
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... eventinfo) {
        // The user id is read from stored preferences rather than passed in by the caller.
        return createEvent(eventinfo[0], UserPreferences.Companion.getUserId(context));
    }

    public int createEvent(String eventname, int user_id){

        // Preferences (Password & allow questions)
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);

        String url = Utils.Companion.getROOT_SERVER_PATH() +
                Utils.Companion.getACTION_CREATE_EVENT();
        Map param = new HashMap();
        param.put(Utils.Companion.getKEY_USERID(), "" + user_id);
        param.put(Utils.Companion.getKEY_EVENTNAME(), eventname);
        // The password and the vertex are sent only when their switches are on, while the
        // questions flag is always sent as a boolean.
        if(sharedPreferences.getBoolean("password_session", false))
            param.put(Utils.Companion.getKEY_PASSWORD(),
                    sharedPreferences.
                            getString("text_password_session", "1234"));
        param.put(Utils.Companion.getKEY_QUESTIONS(),
                sharedPreferences.getBoolean("allow_questions", false));
        if(sharedPreferences.getBoolean("key_send_vertice",false))
            param.put(Utils.Companion.getKEY_VERTICE(),
                    sharedPreferences.getString("list_rooms_UA",
                            "Par"));
        url += Utils.Companion.getPARAMETERS() + Utils.Companion.base64Encode(
                Utils.Companion.mapToJson(param));
        int result = 0;
        try {
            String responsejson = Utils.Companion.get(url);
            param.clear();
            Map<String, Object> eventInfo = Utils.Companion.jsonToMapObject(responsejson);
            if (eventInfo.containsKey(Utils.Companion.getKEY_RESPONSE())) {
                // A null parse result also fails here, inside the try, and so ends as -1.
                result = ((Double) eventInfo.get(Utils.Companion.getKEY_RESPONSE())).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return result;
    }
}
