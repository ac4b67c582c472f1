package es.ua.abilityconnect.model.database;

import android.util.Log;

import com.google.gson.Gson;

import es.ua.abilityconnect.model.utils.Utils;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class manages servers
 */
public class Server {

    /**
     * An id of 0 marks a server that is not reached over wifi (see isWifi).
     */
    private String nombre; //Server name
    private Integer id;
    private static ArrayList<Event> listActiveEvents = null;

    /**
     * Server constructor
     * @param nombre name of server to create
     */
    public Server(String nombre){
        this.nombre = nombre;
        this.id = 0;
    }

    /**
     * Server constructor
     * @param nombre name of server to create
     * @param id id of server to create
     */
    public Server(String nombre, Integer id){
        this.nombre = nombre;
        this.id = id;
    }

    /**
     * id must be non-null, because the comparison unboxes it.
     */
    public boolean isWifi(){
        return (this.id != 0);
    }


    /**
     * Shared by all instances. It is null until getActiveEvents first succeeds, and it is not
     * cleared when a later call returns null.
     */
    public static List<Event> getLastActiveEvents(){
        return  listActiveEvents;
    }

    /**
     * Throws ConnectException when the request fails. Returns null when the response cannot be
     * parsed or carries the KEY_RESPONSE entry.
     */
    public static ArrayList<Event> getActiveEvents() throws ConnectException {
        String uri = Utils.Companion.getROOT_SERVER_PATH() + Utils.Companion.getACTION_ACTIVE_EVENTS();
        String activeEvents = "";

        try {
            activeEvents = Utils.Companion.get(uri);
        }catch (Exception e){
            e.printStackTrace();
            throw new ConnectException("Error de conexión con el servidor");
        }

        Map<String,Object> map = Utils.Companion.jsonToMapActiveEvents(activeEvents); //parse the response

        if (map == null || map.containsKey(Utils.Companion.getKEY_RESPONSE())){
            return null;
        }else {
            List data = (List) map.get(Utils.Companion.getACTION_ACTIVE_EVENTS());

            ArrayList<Event> eventList = new ArrayList<>();
            for(int i = 0;i< data.size(); i++){
                try {
                    // Gson reads untyped JSON numbers as Double, so ids are cast to Double and
                    // then truncated. For example, 12.0 becomes 12.
                    Double id =  ((Double) ((Map) data.get(i)).get("id")).doubleValue();

                    Object user = ((Map) data.get(i)).get("user");
                    Gson gson = new Gson();
                    Map<String,Object> userMap =  gson.fromJson(gson.toJson(user), new HashMap<String,Object>().getClass());
                    Double userId =  ((Double)userMap.get("id")).doubleValue();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("es", "ES"));
                    // The trailing Z marks the server's dates as UTC.
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    Date dateCreated = null, dateEnd = null;

                    // A missing date is kept as null instead of failing the entry.
                    if(((Map) data.get(i)).get("dateCreated") != null)
                        dateCreated = sdf.parse(((Map) data.get(i)).get("dateCreated").toString());
                    if(((Map) data.get(i)).get("dateEnd") != null)
                        dateEnd = sdf.parse(((Map) data.get(i)).get("dateEnd").toString());

                    // The server list carries no user type, so the event gets an empty string.
                    Event event = new Event(id.intValue(), ((Map) data.get(i)).get("name").toString(), dateCreated, dateEnd, userId.intValue(), "");
                    // An absent flag is passed on as null, not false.
                    event.setLock(((Map) data.get(i)).get("havePassword") != null ? (Boolean) ((Map) data.get(i)).get("havePassword"): null);
                    event.setAllowQuestions(((Map) data.get(i)).get("questions") != null ? (Boolean) ((Map) data.get(i)).get("questions"): null);
                    eventList.add(event);
                }catch (Exception e){
                    Log.i("Error",e.getMessage());
                }
            }
            // The cache is replaced only after the whole list has been built.
            listActiveEvents = eventList;
            return eventList;

        }
    }

    /**
     * Getter method to server name
     * @return server name
     */
    public String getNombre(){
        return this.nombre;
    }

    /**
     * Setter method to server name
     * @param nombre server name to set
     */
    public void setNombre(String nombre){
        this.nombre = nombre;
    }

    /**
     * Getter method to server id
     * @return server id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Setter method to server id
     * @param id server id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

}
