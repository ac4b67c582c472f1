/*
 * Asks the server whether a password matches an event, given the event id as the first argument
 * and the password as the second. It returns the server's numeric answer, 0 when the reply has no
 * response key, or -1 on any failure.
 */
package es.ua.abilityconnect.model.network;

import android.os.AsyncTask;

import es.ua.abilityconnect.model.utils.Utils;

import java.util.Map;

public class CheckPasswordTask extends AsyncTask<String, Void, Integer> {
    @Override
    protected Integer doInBackground(String... eventinfo) {
        String url = Utils.Companion.getROOT_SERVER_PATH() +
                Utils.Companion.getACTION_EVENT_SECURITY() +
                Utils.Companion.getPARAMETER_EVENT_ID()+eventinfo[0] +
                Utils.Companion.getPARAMETER_PASSWORD()+eventinfo[1];
        int result = 0;

        try {
            String responsejson = Utils.Companion.get(url);
            Map<String, Object> eventInfo = Utils.Companion.jsonToMapObject(responsejson);
            if (eventInfo.containsKey(Utils.Companion.getKEY_RESPONSE())) {
                // The parsed value is cast to Double, so the number must come back as a Double;
                // 1.0 becomes 1.
                result = ((Double) eventInfo.get(Utils.Companion.getKEY_RESPONSE())).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return result;

    }
}
