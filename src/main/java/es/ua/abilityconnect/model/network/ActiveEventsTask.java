package es.ua.abilityconnect.model.network;

import android.os.AsyncTask;

import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.database.Server;

import java.util.ArrayList;

public class ActiveEventsTask extends AsyncTask<Void, Void, ArrayList<Event>> {
    @Override
    protected ArrayList<Event> doInBackground(Void... voids) {
        ArrayList<Event> events = new ArrayList<Event>();
        try {
            events = Server.getActiveEvents();
        } catch (Exception e) {
            e.printStackTrace();
            // An unreachable server reads as an unavailable one, not as an empty list.
            events = null;
        }
        return events;
    }
}
