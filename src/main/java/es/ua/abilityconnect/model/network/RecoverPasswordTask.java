/*
 * Asks the server to start password recovery for a username, sent as base64-encoded JSON in one
 * GET parameter. It returns 0 when the reply parses into a map and -1 when the request fails or
 * the reply can't be parsed.
 */
package es.ua.abilityconnect.model.network;

import android.content.Context;
import android.os.AsyncTask;

import es.ua.abilityconnect.model.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class RecoverPasswordTask extends AsyncTask<String, Void, Integer> {

    private Context context;

    public RecoverPasswordTask(Context applicationContext){
        super();
        context = applicationContext;
    }

    @Override
    protected Integer doInBackground(String... username) {
        return recoverPassword(username[0]);
    }

    public Integer recoverPassword(String username) {
        Integer result;

        String url = Utils.Companion.getROOT_SERVER_PATH() +
                Utils.Companion.getACTION_RECOVER_PASS();
        Map<String, String> param = new HashMap<String, String>();
        param.put(Utils.Companion.getKEY_USERNAME(), username);
        url += Utils.Companion.getPARAMETERS() + Utils.Companion.base64Encode(
                Utils.Companion.mapToJson(param));
        String responsejson = "";
        try {
            responsejson = Utils.Companion.get(url);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
            return result;
        }
        param.clear();
        Map<String, String> response = Utils.Companion.jsonToMap(responsejson);
        // The reply's content is not inspected: any reply that parses into a map counts as
        // success, whatever code it holds.
        if (response == null) result = -1;
        else result = 0;

        return result;
    }
}
