/*
 * Stores events and their paragraphs in a local SQLite database and reads them back as Event
 * objects, plain strings or maps. Each public method opens the writable database, runs one query
 * or statement, and closes the database before returning, so no connection is held between calls.
 * Read methods catch exceptions and return what they have gathered (an empty list, null or -1);
 * write methods have no catch and return SQLite's row id or affected-row count. Dates are kept as
 * text in one fixed pattern, which insertEvent writes and the readers parse back. onCreate builds
 * both tables and onUpgrade migrates a version 1 database.
 */
package es.ua.abilityconnect.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataHelper extends SQLiteOpenHelper {
    /**
     * Shared instance handed out by getInstance; it stays null until the first call.
     */
    private static DataHelper mInstance = null;
    private static final String DBNAME = "abilityConnectDB.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion.
     */
    private static final int DBVERSION = 2;

    private static final String EVENTS_TABLE = "EVENTS";
    private static final String PARAGRAPHS_TABLE = "PARAGRAPHS";

    private static MyOpenHelper mOpenHelper = null;

    //For Singleton Pattern
    public static DataHelper getInstance(Context context){
        // Lazily built on first use, so the context passed by the first caller is the one the
        // instance keeps; later contexts are ignored.
        if(mInstance == null)
            mInstance = new DataHelper(context);

        return mInstance;
    }

    public DataHelper(Context context) {
        super(context, DBNAME, null, DBVERSION);
    }

    /**
     * Returns every event, newest start first; a row whose dates fail to parse is still added with
     * null dates.
     */
    public List<Event> getEvents(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
         List<Event> events = new ArrayList<Event>();
        try{
            // timeStart is stored as fixed-width text ordered year, month, day, hour, so sorting
            // the strings descending gives the same order as sorting the times.
            String sortOrder = "timeStart DESC";

            c = db.query(EVENTS_TABLE, null, null, null, null, null, sortOrder);

            if (c.moveToFirst()){
                do{

                    Integer eventId = c.getInt(c.getColumnIndexOrThrow("eventId"));
                    String name = c.getString(c.getColumnIndexOrThrow("name"));

                    // The quoted 'Z' is a literal, so no zone offset is read from the text and it
                    // is parsed in the formatter's default time zone, matching how insertEvent
                    // writes it.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("es", "ES"));
                    Date timeStart = null;
                    Date timeEnd  = null;

                    // If timeStart parses but timeEnd does not, timeStart keeps its value and only
                    // timeEnd stays null.
                    try {
                        timeStart = sdf.parse(c.getString(c.getColumnIndexOrThrow("timeStart")));
                        timeEnd = sdf.parse(c.getString(c.getColumnIndexOrThrow("timeEnd")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Integer userId = c.getInt(c.getColumnIndexOrThrow("userId"));
                    String userType = c.getString(c.getColumnIndexOrThrow("tipoUsuario"));

                    events.add(new Event(eventId,name,timeStart,timeEnd,userId,userType));



                }while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any other failure ends the loop, and the events read so far are still returned.
            e.printStackTrace();
        } finally{
            // Runs on every path, so both the cursor and the database are closed even after an
            // exception.
            if(c != null && !c.isClosed())
                c.close();
            db.close();
        }
        return events;
    }



    /**
     * eventId is the primary key, so the loop runs at most once; the result is null when no row
     * matches or the query fails. id must not be null, since toString is called on it before the
     * try.
     */
    public Event getEventByEventId(Integer id){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        Event event = null;
        String[] parametros = new String[]{ id.toString() };
        try{

            c = db.query(EVENTS_TABLE, null, "eventId = ?", parametros, null, null, null);

            if (c.moveToFirst()){
                do{
                    String name = c.getString(c.getColumnIndexOrThrow("name"));

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("es", "ES"));
                    Date timeStart = null;
                    Date timeEnd  = null;
                    try {
                        timeStart = sdf.parse(c.getString(c.getColumnIndexOrThrow("timeStart")));
                        timeEnd = sdf.parse(c.getString(c.getColumnIndexOrThrow("timeEnd")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Integer userId = c.getInt(c.getColumnIndexOrThrow("userId"));
                    String userType = c.getString(c.getColumnIndexOrThrow("tipoUsuario"));

                    // The caller's id is reused instead of reading the eventId column, as the
                    // WHERE clause already fixes it.
                    event = new Event(id, name, timeStart, timeEnd, userId, userType);

                }while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(c != null && !c.isClosed())
                c.close();
            db.close();
        }
        return event;
    }

    /**
     * Returns the text of each paragraph of one event in the order the query yields them; there is
     * no ORDER BY, and numOrder is not read here.
     */
    public List<String> getParagraphsByEventId(Integer id){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        List<String>  paragraphs = new ArrayList<String>();
        String[] parametros = new String[]{ id.toString() };

        try{

            c = db.query(PARAGRAPHS_TABLE, null, "eventId = ?", parametros, null, null, null);

            if (c != null && c.moveToFirst()){
                do{
                    paragraphs.add(c.getString(c.getColumnIndexOrThrow("text")));
                }while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.i("Error sqlite: ",e.getMessage());
        } finally{
            if(c != null && !c.isClosed())
                c.close();
            db.close();
        }
        return paragraphs;
    }


    /**
     * Same query as getParagraphsByEventId, but each row becomes a map with the paragraph under
     * "content" and its order under "numorder", for callers that need to sort or place paragraphs.
     */
    public ArrayList<Map<String,Object>> getMapParagraphsByEventId(Integer id){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        ArrayList<Map<String,Object>> paragraphs = new ArrayList<Map<String,Object>>();
        String[] parametros = new String[]{ id.toString() };

        try{

            c = db.query(PARAGRAPHS_TABLE, null, "eventId = ?", parametros, null, null, null);

            if (c != null && c.moveToFirst()){
                do{
                    Map<String,Object>  map = new HashMap<String,Object>();
                    map.put("content",c.getString(c.getColumnIndexOrThrow("text")));
                    // Read as a double so fractional orders survive: 1.5 written by
                    // insertParagraph stays REAL under the INTEGER column's affinity and comes
                    // back as 1.5, while 2.0 is stored as 2 and comes back as 2.0.
                    map.put("numorder", c.getDouble(c.getColumnIndexOrThrow("numOrder")));
                    paragraphs.add(map);
                }while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.i("Error sqlite: ",e.getMessage());
        } finally{
            if(c != null && !c.isClosed())
                c.close();
            db.close();
        }
        return paragraphs;
    }

    /**
     * Returns the highest stored eventId, or -1 when the query fails or yields no row.
     */
    public Integer getLastEventId(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        try{
            c = db.rawQuery("SELECT MAX(eventId) FROM " + EVENTS_TABLE,null);

            // MAX is an aggregate, so it yields one row even on an empty table, where that row's
            // value is NULL; the zero-count branch therefore covers only an unexpected result.
            if (c.getCount() > 0){
                if (c.moveToFirst()) {
                    // Get max id
                    int val = -1;
                    try{
                        val = c.getInt(0);
                    }catch(Exception e){     e.printStackTrace();     }
                    // Returning from inside the try still runs the finally block, so the cursor
                    // and database are closed.
                    return val;
                }
            }else
                return -1;
        } catch (Exception e) {
            Log.i("Error sqlite: ",e.getMessage());
        } finally{
           if (c != null) c.close();
           db.close();
        }
        return -1;
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the row, for example when an event with the
     * same eventId already exists.
     */
    public long insertEvent(Event newEvent) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("eventId", newEvent.getEventId());
        values.put("name", newEvent.getName());
        //put dates
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("es", "ES"));
        // Both dates must be non-null, since format is called on them directly; the pattern
        // matches the one the readers parse.
        values.put("timeStart", sdf.format(newEvent.getTimeStart()));
        values.put("timeEnd",sdf.format(newEvent.getTimeEnd()));

        values.put("userId", newEvent.getUserId());
        values.put("tipoUsuario", newEvent.getUserType());


        // Insert the new row
        long id = db.insert(
                EVENTS_TABLE,
                null,          // nullColumnHack.
                values);      // Values to insert

        db.close();

        return id;
    }

    /**
     * paragraphId is left out, so SQLite assigns it as the INTEGER PRIMARY KEY and it is the id
     * returned; -1 means the insert failed.
     */
    public long insertParagraph(String text, Integer eventId, double numorder) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("text", text);
        values.put("eventId", eventId);
        values.put("numOrder", numorder);

        // Insert the new row
        long id = db.insert(
                PARAGRAPHS_TABLE,
                null,          // nullColumnHack.
                values);      // Values to insert

        db.close();
        return id;
    }

    /**
     * Renames the event with the given id and returns how many rows changed: 0 when no such event
     * exists, otherwise 1 because eventId is the key.
     */
    public int updateTitleEvent(Integer idEvent, String newtitle){

        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("name", newtitle);
        // Which row to update, based on the ID
        String selection = "eventId = ?";
        String[] selectionArgs = { idEvent.toString() };

        int count = db.update(
                EVENTS_TABLE,
                values,
                selection,
                selectionArgs);

        db.close();
        return count;

    }

    /**
     * Matches on paragraphId, not eventId, so exactly one paragraph is changed or none.
     */
    public int updateParagraph(Integer idParagraph, String text){

        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("text", text);
        // Which row to update, based on the ID
        String selection = "paragraphId = ?";
        String[] selectionArgs = { idParagraph.toString() };

        int count = db.update(
                PARAGRAPHS_TABLE,
                values,
                selection,
                selectionArgs);

        db.close();
        return count;

    }

    /**
     * Paragraphs go first so that none is left pointing at an event that no longer exists; each
     * step opens and closes its own connection, and they are not wrapped in one transaction.
     */
    public void deleteEventAndParagraphs(Integer eventId){
        //remove paragraphs
        deleteParagraphByEventId(eventId);
        //remove event
        deleteEventById(eventId);
    }

    public int deleteEventById(Integer eventId){
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        // Define 'where' part of query.
        String selection = "eventId = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { eventId.toString() };
        // Issue SQL statement.
        int count = db.delete(EVENTS_TABLE, selection, selectionArgs);
        db.close();
        return  count;
    }

    /**
     * Removes every paragraph of the event and returns how many rows were deleted, 0 if it had
     * none.
     */
    public int deleteParagraphByEventId(Integer eventId){
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        // Define 'where' part of query.
        String selection = "eventId = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { eventId.toString() };
        // Issue SQL statement.
        int count = db.delete(PARAGRAPHS_TABLE, selection, selectionArgs);
        db.close();
        return  count;
    }

    /**
     * IF NOT EXISTS lets onUpgrade call this after rebuilding PARAGRAPHS without failing on tables
     * already present.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Create tables
        database.execSQL("CREATE TABLE IF NOT EXISTS " + EVENTS_TABLE + "(eventId INTEGER, name TEXT, " +
                "timeStart TEXT, timeEnd TEXT, userId INTEGER, tipoUsuario TEXT, "
                + "PRIMARY KEY(eventId) );");
        // SQLite table names are case-insensitive, so the reference to Events points at EVENTS.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + PARAGRAPHS_TABLE + "(paragraphId INTEGER PRIMARY KEY, "
                + "text TEXT, eventId INTEGER NOT NULL, numOrder INTEGER, "
                + "FOREIGN KEY(eventId) REFERENCES Events (eventId) );");
         }

    @Override
    public void onUpgrade(SQLiteDatabase database,  int oldVersion, int newVersion) {
        // Only a version 1 database needs work; any stored version other than 1 or 2 stops the
        // open with an exception.
        switch (oldVersion) {
            case 1:
                //rebuild paragraphs table
                String CREATE_TEMP_PARAGRAPHS_TABLE = "CREATE TABLE " + "NEW_TABLE" + "(paragraphId INTEGER PRIMARY KEY, "
                        + "text TEXT, eventId INTEGER NOT NULL, numOrder INTEGER, "
                        + "FOREIGN KEY(eventId) REFERENCES Events (eventId) );";

                database.execSQL(CREATE_TEMP_PARAGRAPHS_TABLE);
                // SELECT * fills the four listed columns by position, so the old PARAGRAPHS table
                // must have exactly paragraphId, text, eventId and numOrder in that order.
                database.execSQL("INSERT INTO " + "NEW_TABLE" + "(paragraphId, text, eventId, numOrder) "
                        + "SELECT * FROM " + PARAGRAPHS_TABLE );
                database.execSQL("DROP TABLE PARAGRAPHS");
                // The copy is renamed only after the old table is dropped, since the name
                // PARAGRAPHS must be free first.
                database.execSQL("ALTER TABLE " + "NEW_TABLE" + " RENAME TO " + PARAGRAPHS_TABLE);

                // Creates EVENTS if the old database lacked it; PARAGRAPHS already exists by now
                // and is skipped.
                onCreate(database);
                break;
            case 2:
                break;
            default:
                throw new IllegalStateException("Versión desconocida " + oldVersion);
        }

    }

    /**
     * Carries the same schema creation and version 1 upgrade steps as the outer class, using the
     * same table-name constants.
     */
    private static class MyOpenHelper extends SQLiteOpenHelper{
        public MyOpenHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Create tables
            database.execSQL("CREATE TABLE IF NOT EXISTS " + EVENTS_TABLE + "(eventId INTEGER, name TEXT, " +
                    "timeStart TEXT, timeEnd TEXT, userId INTEGER, tipoUsuario TEXT, "
                    + "PRIMARY KEY(eventId) );");
            database.execSQL("CREATE TABLE IF NOT EXISTS " + PARAGRAPHS_TABLE + "(paragraphId INTEGER PRIMARY KEY, "
                    + "text TEXT, eventId INTEGER NOT NULL, numOrder INTEGER, "
                    + "FOREIGN KEY(eventId) REFERENCES Events (eventId) );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database,  int oldVersion, int newVersion) {
            switch (oldVersion) {
                case 1:
                    //rebuild paragraphs table
                    String CREATE_TEMP_PARAGRAPHS_TABLE = "CREATE TABLE " + "NEW_TABLE" + "(paragraphId INTEGER PRIMARY KEY, "
                            + "text TEXT, eventId INTEGER NOT NULL, numOrder INTEGER, "
                            + "FOREIGN KEY(eventId) REFERENCES Events (eventId) );";

                    database.execSQL(CREATE_TEMP_PARAGRAPHS_TABLE);
                    database.execSQL("INSERT INTO " + "NEW_TABLE" + "(paragraphId, text, eventId, numOrder) "
                            + "SELECT * FROM " + PARAGRAPHS_TABLE );
                    database.execSQL("DROP TABLE PARAGRAPHS");
                    database.execSQL("ALTER TABLE " + "NEW_TABLE" + " RENAME TO " + PARAGRAPHS_TABLE);

                    onCreate(database);
                    break;
                case 2:
                    break;
                default:
                    throw new IllegalStateException("Versión desconocida " + oldVersion);
            }
        }
    }

}
