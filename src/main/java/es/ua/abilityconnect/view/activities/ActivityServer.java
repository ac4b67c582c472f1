/*
 * Runs the typing side of a live text session. The user types into a column of EditText paragraphs
 * built in code, and each time a word or paragraph ends, the whole paragraph is passed to a bound
 * ServiceServer. The service sends it over a WebSocket, Bluetooth LE or both, as chosen by the
 * WIFI and BLUETOOTH extras. listParagraph holds one map per paragraph (type, content, numorder,
 * plus userName for incoming questions) and is kept in step with listEditText and the container's
 * children. That list is what gets saved as the Event, shared, read aloud and rebuilt after
 * rotation. Messages from the service arrive through IncomingHandler and update the spectator
 * counter, open dialogs or insert questions.
 */
package es.ua.abilityconnect.view.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.adapters.SettingsItemsAdapter;
import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.services.ServiceServer;
import es.ua.abilityconnect.model.utils.RowSettingsItems;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lifecycle order matters: onCreate resets every flag, rebuilds or creates paragraphs and binds to
 * the service. onRestoreInstanceState runs after onCreate, restores the saved flags and reopens a
 * pending dialog. onResume restyles every paragraph from the current preferences.
 */
public class ActivityServer extends AppCompatActivity {

    private static final String TAG = "ActivityServer";
    /**
     * Set true in onPause and cleared in onStop, which sets stop instead; both are saved, but a
     * restored instance clears them again.
     */
    private boolean pause;
    /**
     * True while the exit or closed-server dialog is open, so that a recreated activity can reopen
     * it with the saved message.
     */
    private boolean ifExitDialog;
    /**
     * True while the no-connection dialog or the BLE-not-supported dialog is open;
     * showMessageOKCancel's cancel listener clears it.
     */
    private boolean ifNoConnectionDialog;
    /**
     * Set by every path that saves and finishes, so onDestroy does not save the same event a
     * second time.
     */
    private boolean eventSaved;
    /**
     * Always the dialog most recently built by showMessageOKCancel; the button listeners cancel
     * whatever this field holds when they run.
     */
    private Dialog dialogMessage;
    private Dialog dialogSettingsOptions;
    private Dialog dialogSettingItems;
    private LinearLayout paragraphsContainer;
    /**
     * The watcher on the live paragraph. removeListenerFromEditText detaches exactly this
     * instance, so the live paragraph must be frozen before addListenerToEditText replaces the
     * field.
     */
    private TextWatcher textWatcher;
    private ScrollView sv_sendedText;
    /**
     * modifyView refreshes these three values from SharedPreferences on each call; they are not
     * read anywhere else.
     */
    private String completa_color;
    private String completa_fuente;
    private String completa_tamanyo;
    /**
     * When true, only a trailing newline triggers a send; when false, a trailing space also does.
     * Both modifyView and the settings switch refresh it.
     */
    private boolean enviar_solo_enter;

    ////////////////////////////////////////// hablar
    private List<String> listWords;
    /**
     * Index into listWords of the paragraph being spoken; onDone advances it and stopSpeaker puts
     * it back to 0.
     */
    private int positionSpeech;
    /**
     * Created on the main thread in onCreate; the speaker runnable is posted here, so its body
     * runs on the main thread.
     */
    private Handler handler;
    /**
     * True from the first speak call until stopSpeaker; onDone only queues the next paragraph
     * while this is set.
     */
    private boolean isPlayingSpeaker;
    /**
     * Created lazily by playSpeaker; stopSpeaker calls it directly, which is only reached once
     * isPlayingSpeaker has been set after creation.
     */
    private TextToSpeech tts;
    /**
     * A Thread object that is never started; it is only posted to handler as a Runnable and
     * removed from it in stopSpeaker.
     */
    private Thread speaker;
    private boolean isSpeaking;
    /**
     * Speech parameters. They carry an utterance id so that the engine reports progress through
     * onDone for each paragraph.
     */
    HashMap<String, String> myHash;
    ////////////////////////////////////////

    private boolean isQuestion;
    // Código de petición para activar el Bluetooth
    private static final int REQUEST_ENABLE_BT = 3;
    // Menu
    private Menu mMenu = null;
    /**
     * Rows of the settings list that is open; the item click listener looks up the tapped position
     * here.
     */
    private List<RowSettingsItems> rows;
    // Giro pantalla
    private boolean giroPantalla;
    /**
     * Text of the last dialog opened through exitDialog, noConnectionDialog or
     * notSupportBleDialog, saved across rotation when a dialog is pending.
     */
    private String message;
    private String title;
    // Titulo del evento
    private String titulo;
    /**
     * Set when Bluetooth was found off at send time and the enable request was launched; cleared
     * by the next send that finds Bluetooth on.
     */
    private boolean bluetoothDisconnected;
    // Evento Local
    private Event event;
    private int textSizeBefore;
    /**
     * Taken from the eventId extra (0 if absent). It is used as the event's id and, as a string,
     * as the WebSocket connection identifier.
     */
    private Integer eventId = 0;
    private boolean isRunning;
    /**
     * Set after a successful WebSocket send; createNewParagraph clears it for typed paragraphs but
     * not for questions.
     */
    private boolean isSendedParagraph;
    /**
     * mIsBound holds bindService's result and decides whether onDestroy unbinds. mandarTexto is
     * set by each send attempt and decides whether Enter starts a new paragraph.
     */
    private boolean mIsBound, enter, stop, isShowDialog, isShowDialogSettingItems, mandarTexto;
    /**
     * One map per paragraph in container order. Typed paragraphs get numorder values 1, 2, 3 and
     * so on as doubles, and questions keep the numorder sent by the service.
     */
    private ArrayList<Map<String, Object>> listParagraph;
    private DataHelper dataHelper;
    /**
     * Parallel to the container's children; createNewParagraph appends to both, and addQuestion
     * removes from both.
     */
    private ArrayList<EditText> listEditText;
    private double numOrder;
    // Servicio y mensajero para enviarle mensajes
    private ServiceServer mServicio;
    /**
     * Messenger into the service, built in onServiceConnected and set to null in
     * onServiceDisconnected.
     */
    private Messenger mMensajeroEmisor;

    /**
     * Copied from the BLUETOOTH and WIFI extras in onCreate; they choose which transports sendWord
     * uses and whether the send-on-Enter switch is shown.
     */
    public boolean btCon = false;
    public boolean wifiCon = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When state is saved for a recreation (a rotation), onDestroy of this instance neither
        // saves the event nor unbinds from the service.
        giroPantalla = isChangingConfigurations();
        // Only the paragraph maps are saved, not the views. onCreate rebuilds the EditTexts from
        // this list, which holds strings and doubles and so is Serializable.
        outState.putSerializable("LISTPARAGRAPH", listParagraph);
        outState.putBoolean("BLEDISCONNECT", bluetoothDisconnected);
        outState.putBoolean("PAUSE", pause);
        outState.putBoolean("STOP", stop);
        outState.putBoolean("EXITDIALOG", ifExitDialog);
        outState.putBoolean("SENDEDPARAGRAPH", isSendedParagraph);
        outState.putBoolean("ISBOUND", mIsBound);
        outState.putBoolean("MANDARTEXTO", mandarTexto);
        outState.putBoolean("CONNECTIONDIALOG", ifNoConnectionDialog);
        outState.putBoolean("ENTER", enter);
        outState.putBoolean("ISQUESTION", isQuestion);
        outState.putDouble("NUMORDER", numOrder);
        // The message is only needed when a dialog must be reopened. The title is saved only for
        // the no-connection dialog, because the exit dialog is always shown with a null title.
        if (ifExitDialog || ifNoConnectionDialog)
            outState.putString("MENSAJE", message);
        if (ifNoConnectionDialog)
            outState.putString("TITULO", title);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Cleared so that this new instance's onDestroy saves and unbinds, unless another
        // recreation sets it again in onSaveInstanceState.
        giroPantalla = false;
        numOrder = savedInstanceState.getDouble("NUMORDER");
        bluetoothDisconnected = savedInstanceState.getBoolean("BLEDISCONNECT");
        enter = savedInstanceState.getBoolean("ENTER");
        pause = savedInstanceState.getBoolean("PAUSE");
        isQuestion = savedInstanceState.getBoolean("ISQUESTION");
        isSendedParagraph = savedInstanceState.getBoolean("SENDEDPARAGRAPH");
        mIsBound = savedInstanceState.getBoolean("ISBOUND");
        mandarTexto = savedInstanceState.getBoolean("MANDARTEXTO");
        stop = savedInstanceState.getBoolean("STOP");
        // The saved values describe the old instance, which was paused or stopped before being
        // destroyed, so they do not apply to this running one.
        if (pause || stop) {
            pause = false;
            stop = false;
        }
        ifExitDialog = savedInstanceState.getBoolean("EXITDIALOG");
        if (ifExitDialog) {
            message = savedInstanceState.getString("MENSAJE");
            // Reopened with a null title, as the Back key and the toolbar button open it.
            exitDialog(null, message);
        }
        ifNoConnectionDialog = savedInstanceState.getBoolean("CONNECTIONDIALOG");
        if (ifNoConnectionDialog) {
            title = savedInstanceState.getString("TITULO");
            message = savedInstanceState.getString("MENSAJE");
            // noConnectionDialog's OK only dismisses, so a restored dialog never finishes the
            // activity.
            noConnectionDialog(title, message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences may have changed in ActivitySettings or in the settings dialog, so every
        // paragraph is restyled each time the activity comes back.
        prepareTextView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sesion_creada);

        // Shared database helper; the same singleton is fetched again wherever the event is saved.
        this.dataHelper = DataHelper.getInstance(getApplicationContext());

        // Recibe el parametro: Titulo
        this.titulo = getIntent().getExtras().getString("TITULO");
        this.btCon = getIntent().getExtras().getBoolean("BLUETOOTH");
        this.wifiCon = getIntent().getExtras().getBoolean("WIFI");
        // getInt returns 0 when the extra is missing.
        this.eventId = getIntent().getExtras().getInt("eventId");

        // Find Referencia en el XML
        paragraphsContainer = (LinearLayout) findViewById(R.id.linear_paragraph);

        // All flags are reset here. When the activity is recreated, onRestoreInstanceState later
        // overwrites the ones that were saved.
        this.isPlayingSpeaker = false;
        myHash = new HashMap<>();
        this.positionSpeech = 0;
        this.isSpeaking = false;
        this.isQuestion = false;
        this.mIsBound = false;
        this.enter = false;
        this.isShowDialog = false;
        this.isShowDialogSettingItems = false;
        this.mandarTexto = true;
        this.giroPantalla = false;
        this.pause = false;
        this.ifExitDialog = false;
        this.ifNoConnectionDialog = false;
        this.eventSaved = false;
        this.stop = false;
        this.handler = new Handler();
        this.listParagraph = new ArrayList<>();
        this.listEditText = new ArrayList<>();

        textSizeBefore = 0;
        numOrder = 0;
        isSendedParagraph = false;
        bluetoothDisconnected = false;
        isRunning = false;

        listWords = new ArrayList<>();

        if (savedInstanceState != null) {
            // When the saved list is null or empty, the block below is skipped and the default
            // empty paragraph is created further down.
            this.listParagraph = (ArrayList<Map<String, Object>>) savedInstanceState.getSerializable("LISTPARAGRAPH");
            if (listParagraph != null && !listParagraph.isEmpty()) {

                if (listEditText != null && paragraphsContainer != null) {
                    listEditText.clear();
                    paragraphsContainer.removeAllViews();
                }

                for (Map<String, Object> paragraph : listParagraph)
                    try {
                        // Newlines are stripped for display. Whether the last saved paragraph
                        // contained a newline is checked on the map after the loop, not on the
                        // view.
                        String content = paragraph.get("content").toString().replace("\n", "");

                        EditText editText;

                        // Maps without userName are typed paragraphs and get no margins.
                        if (paragraph.get("userName") == null)
                            editText = createNewParagraph(content, 0, 0);
                        else {
                            // A question gets no top margin when it is first in the container or
                            // when the previous entry (index listEditText.size() - 1, the one just
                            // rebuilt) is also a question. Otherwise it gets 80 above to separate
                            // it from typed text; every question gets 80 below.
                            if (paragraphsContainer.getChildCount() == 0 || (listParagraph.size() > 0 && listEditText.size() > 0 &&
                                    listParagraph.get(listEditText.size() - 1).containsKey("userName"))) {
                                isQuestion = true;
                                editText = createNewParagraph(content, 0, 80);
                            } else {
                                editText = createNewParagraph(content, 80, 80);
                            }
                        }

                        // Only the paragraph whose numorder equals the list size stays live. With
                        // three typed entries numbered 1.0, 2.0 and 3.0, only the third gets the
                        // watcher. A missing or non-Double numorder throws, and the catch below
                        // skips that paragraph.
                        if (editText != null && (double) paragraph.get("numorder") == listParagraph.size())
                            addListenerToEditText(editText);
                        else
                            removeListenerFromEditText(editText);

                        // Reset so the next createNewParagraph call treats its paragraph as typed
                        // text.
                        isQuestion = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // Mirrors the Enter handling in the watcher: the last rebuilt paragraph is frozen
                // and a new empty live paragraph is appended, numbered with the new view count.
                if (listParagraph.get(listParagraph.size() - 1).get("content").toString().contains("\n")) {
                    try {
                        removeListenerFromEditText(listEditText.get((listEditText.size() - 1)));
                        EditText editText = createNewParagraph("", 0, 0);
                        addListenerToEditText(editText);
                        // The new paragraph's map, as the watcher adds it after Enter.
                        Map<String, Object> paragraph = new HashMap<>();
                        paragraph.put("type", "paragraph");
                        paragraph.put("content", "");
                        paragraph.put("numorder", (double) listEditText.size());
                        listParagraph.add(paragraph);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // sv_sendedText has not been looked up yet at this point, so modifyView skips
                // every paragraph here; the rebuilt paragraphs are styled in onResume.
                prepareTextView();
            }
        }

        // Si es la primera vez, creamos uno por defecto
        if (listEditText != null && listEditText.isEmpty() && listParagraph.isEmpty())
            try {
                EditText editText = createNewParagraph("", 0, 0);
                addListenerToEditText(editText);
                modifyView(editText);
                Map<String, Object> paragraph = new HashMap();
                paragraph.put("type", "paragraph");
                paragraph.put("content", "");
                paragraph.put("numorder", (double)1);
                listParagraph.add(paragraph);
            } catch (Exception e) {
                e.printStackTrace();
            }

        sv_sendedText = (ScrollView) findViewById(R.id.sv_sendedtext);

        // Obtenemos la fecha de hoy
        SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("es", "ES"));
        Date date = new Date();
        try {
            date = formate.parse(formate.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This single Event object is what every save path hands to Event.Companion.saveEvent
        // together with listParagraph.
        this.event = new Event(eventId, titulo, date, null, UserPreferences.Companion.getUserId(getApplicationContext()), Utils.Companion.getANFITRION());

        /* Toolbar y Habilitar boton Back */
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        // The close icon opens the same exit confirmation as the Back key, so leaving always goes
        // through the save logic.
        toolbar.setNavigationIcon(R.drawable.close);
        getSupportActionBar().setTitle(titulo);

        // Agregamos este listener para volver atras.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog(null, getString(R.string.salir_evento));
            }
        });


        // Binding comes last because onServiceConnected may pass event to the service, so event
        // must already exist.
        connect();
    }

    /**
     * Freezes a paragraph: the live watcher is removed, a watcher that only logs is attached,
     * typing is disabled, the cursor is hidden and newlines are stripped from the text.
     */
    public void removeListenerFromEditText(EditText editText) {
        // indexOfChild returns -1 for a view that is not in the container, in which case nothing
        // changes.
        int pos = paragraphsContainer.indexOfChild(editText);

        if (pos != -1) {

            ((EditText) paragraphsContainer.getChildAt(pos)).removeTextChangedListener(textWatcher);
            ((EditText) paragraphsContainer.getChildAt(pos)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.i("Nuevo TextWatcher", "onTextChanged");
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            ((EditText) paragraphsContainer.getChildAt(pos)).setKeyListener(null);
            paragraphsContainer.getChildAt(pos).setClickable(false);
            ((EditText) paragraphsContainer.getChildAt(pos)).setCursorVisible(false);

            // The newline is stripped only after the live watcher has been detached, so this
            // setText cannot trigger another send or another new paragraph.
            if (paragraphsContainer.getChildCount() > 0) {

                if (isQuestion)
                    ((EditText) paragraphsContainer.getChildAt(pos)).setText(((EditText) paragraphsContainer.getChildAt(pos)).getText().toString().replace("\n", ""));
                else
                    ((EditText) paragraphsContainer.getChildAt(pos)).setText(((EditText) paragraphsContainer.getChildAt(pos)).getText().toString().replace("\n", ""));
            }
        }
    }

    /**
     * Makes a paragraph the live one, sending its text whenever it ends in a trigger character.
     */
    public void addListenerToEditText(EditText editText) {

        // The index is captured once, and the watcher looks the view up by this index on every
        // change. The live paragraph must therefore stay at this position; addQuestion keeps this
        // by removing and re-creating the live paragraph instead of inserting before it.
        final int finalPosition = paragraphsContainer.indexOfChild(editText);

        if (finalPosition != -1) {
            // Overwrites the field. Any earlier watcher must already have been removed through
            // removeListenerFromEditText, or it is no longer reachable.
            textWatcher = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An emptied paragraph is ignored; this also keeps charAt(length - 1) from
                    // running on an empty sequence.
                    if (!((EditText) paragraphsContainer.getChildAt(finalPosition)).getText().toString().equals("")) {
                        // This is the last character of the whole text, not necessarily the one
                        // just typed, which is why the cursor is pushed to the end below.
                        char s2 = s.charAt(s.length() - 1);
                        try {
                            if (paragraphsContainer.getChildAt(finalPosition) != null && !((EditText) paragraphsContainer.getChildAt(finalPosition)).getText().toString().isEmpty()) {
                                // With enviar_solo_enter false, typing "hi " or "hi\n" sends; with
                                // it true, only "hi\n" does. Each send carries the whole
                                // paragraph, not just the last word.
                                if ((enviar_solo_enter && s2 == '\n') || (!enviar_solo_enter && (s2 == '\n' || s2 == ' '))) {

                                    Map<String, Object> paragraph = new HashMap<>();

                                    if (((EditText) paragraphsContainer.getChildAt(finalPosition)).getSelectionEnd() < ((EditText) paragraphsContainer.getChildAt(finalPosition)).getText().length())
                                        ((EditText) paragraphsContainer.getChildAt(finalPosition)).setSelection(((EditText) paragraphsContainer.getChildAt(finalPosition)).getText().length());

                                    // The position is 1-based: the third child (index 2) is sent
                                    // as position 3. sendWord leaves mandarTexto set to show
                                    // whether sending went through.
                                    sendWord(s, finalPosition + 1);

                                    // The stored content keeps the trailing space or newline that
                                    // triggered the send.
                                    listParagraph.get(finalPosition).remove("content");
                                    listParagraph.get(finalPosition).put("content", s.toString());

                                    if (s2 == '\n') {
                                        // A new paragraph is started only if sendWord left
                                        // mandarTexto true. On failure the text stays in this
                                        // paragraph, and the next trigger character retries the
                                        // send.
                                        if (mandarTexto) {
                                            removeListenerFromEditText((EditText) paragraphsContainer.getChildAt(finalPosition));
                                            EditText editText = createNewParagraph("", 0, 0);
                                            addListenerToEditText(editText);
                                            modifyView(editText);

                                            // Equals the number of EditTexts including the new
                                            // one; with four views the new entry gets numorder
                                            // 4.0, which matches the numbering the restore loop
                                            // checks.
                                            double num = listEditText.size();
                                            paragraph.put("type", "paragraph");
                                            paragraph.put("content", "");
                                            paragraph.put("numorder", num);
                                            listParagraph.add(paragraph);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (event == null)
                                event = new Event();

                            Event.Companion.saveEvent(event, DataHelper.getInstance(getApplicationContext()), listParagraph);
                            eventSaved = true;
                            finish();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };

            ((EditText) paragraphsContainer.getChildAt(finalPosition)).addTextChangedListener(textWatcher);
            paragraphsContainer.getChildAt(finalPosition).setClickable(true);
            ((EditText) paragraphsContainer.getChildAt(finalPosition)).setCursorVisible(true);
            // Questions are never focused, so an incoming question does not take focus away.
            if (!isQuestion)
                paragraphsContainer.getChildAt(finalPosition).requestFocus();
        }
    }

    /**
     * Create a new paragraph as an <code>EditText</code> with the given text and top and bottom margins,
     * and add it to the paragraphs container.
     *
     */
    private EditText createNewParagraph(String text, int dpAbove, int dpBelow) throws Exception {

        // Every caller catches this and only logs it.
        if (paragraphsContainer == null)
            throw new Exception("No ha sido posible crear un nuevo parrafo");
        // Questions leave isSendedParagraph as it was; typed paragraphs start as not yet sent.
        if (!isQuestion)
            isSendedParagraph = false;
        // Create a new paragraph so we can manage it inside the container.
        EditText et = new EditText(new ContextThemeWrapper(this, R.style.editText));

        // Sets the cursor drawable through TextView's private field by reflection. If the field
        // cannot be found or set, the exception is logged and the default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(et, R.drawable.color_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        et.setText(text);
        et.setHighlightColor(getResources().getColor(R.color.azul_claro));
        et.setLinkTextColor(getResources().getColor(R.color.azul));
        TableLayout.LayoutParams params = new TableLayout.LayoutParams();
        // setMargins takes pixels, so the 80 passed by callers is 80 px whatever the screen
        // density.
        params.setMargins(0, dpAbove, 0, dpBelow);
        et.setLayoutParams(params);
        et.setPadding(10, 2, 10, 0);
        et.setBackgroundColor(Color.TRANSPARENT);

        // The view and listEditText are appended together, keeping the two lists aligned.
        paragraphsContainer.addView(et);
        listEditText.add(et);
        return et;
    }


    /**
     * Inserts a question above the live paragraph: the live paragraph's text is saved, the
     * paragraph is removed, the frozen question is added, and the live paragraph is re-created
     * with the same text at the end. Example: with typed paragraphs 1 and 2 (2 live), the question
     * becomes the second entry and the live text returns as the third with numorder 3.0.
     */
    public void addQuestion(Map<String, Object> paragraph) {

        // Reads the last child before anything is removed, so text typed but not yet sent is
        // preserved.
        String text = ((EditText) paragraphsContainer.getChildAt(paragraphsContainer.getChildCount() - 1)).getText().toString();

        // The live paragraph is dropped from all three lists; its watcher goes with the removed
        // view.
        if (listEditText.size() > 0) {
            listEditText.remove(listEditText.size() - 1);
            listParagraph.remove(listParagraph.size() - 1);
            paragraphsContainer.removeViewAt(paragraphsContainer.getChildCount() - 1);
        }

        try {
            isQuestion = true;

            // Shown as userName, a colon and the content, for example "u: q". Both keys must be
            // present, or the exception is only logged.
            String content = paragraph.get("userName").toString() + ": " +
                    paragraph.get("content").toString();

            EditText editText;

            // 80 above when it follows typed text; 0 above when the container is empty or the
            // previous entry is already a question.
            if (paragraphsContainer.getChildCount() != 0 && (listParagraph.size() <= 0 || !listParagraph.get(listParagraph.size() - 1).containsKey("userName"))) {
                editText = createNewParagraph(content, 80, 80);
            } else {
                editText = createNewParagraph(content, 0, 80);
            }

            // Questions are frozen right away so they cannot be edited.
            removeListenerFromEditText(editText);
            modifyView(editText);

            Map<String, Object> pre = new HashMap();
            pre.put("type", "paragraph");
            pre.put("content", content);
            // numorder comes from the service message unchanged, not from the local view count.
            pre.put("numorder", paragraph.get("numorder"));
            pre.put("userName", paragraph.get("userName"));
            listParagraph.add(pre);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared before the live paragraph is re-created, so that paragraph gets focus and a
        // reset isSendedParagraph.
        isQuestion = false;

        if (listEditText.size() > 0)
            try {
                // The text is set before the watcher is attached, so restoring it does not send it
                // again. addListenerToEditText captures the new last index.
                EditText editText = createNewParagraph(text, 0, 0);
                addListenerToEditText(editText);
                modifyView(editText);

                // Renumbered from the view count, so the typed paragraph always carries the
                // highest numorder.
                double num = listEditText.size();
                Map<String, Object> preTxt = new HashMap();
                preTxt.put("type", "paragraph");
                preTxt.put("content", text);
                preTxt.put("numorder", num);
                listParagraph.add(preTxt);

            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Binds this activity to the server service.
     */
    private void connect() {
        // Binddamos el servicio y configuramos la conexion
        mIsBound = bindService(new Intent(this, ServiceServer.class), mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * <h2>Point of conexion with the server service</h2>
     * <p>
     * Service connection for the service that controls connectivity and Bluetooth connection.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the messenger is cleared; mServicio keeps pointing at the old service object.
            mMensajeroEmisor = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The cast works only for a binder returned in the same process. On failure
                // mServicio stays null and the calls below throw.
                mServicio = ((ServiceServer.MiBinder) service).getService();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Built from the service's own binder so that this activity can post messages to
                // it.
                mMensajeroEmisor = new Messenger(mServicio.getMessengerBinder());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Mandamos mensaje al Service para registrar nuestro mensajero receptor
            try {
                // replyTo hands the service mMensajeroReceptor, the channel through which
                // IncomingHandler receives counts, errors and questions.
                Message msg = Message.obtain(null, ServiceServer.MSG_REGISTER_CLIENT);
                msg.replyTo = mMensajeroReceptor;
                mMensajeroEmisor.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Modificamos el contador con el valor de espectadores actuales
            changeCounter(mServicio.getNumEspectators());

            // Joins the WebSocket using eventId as the connection identifier.
            if (wifiCon)
                mServicio.connectToWebSocket(eventId.toString());
            if (btCon) {
                // The BLE server is set up only when the service's mBluetoothAdapter is still
                // null; otherwise the service is left as it is. The event is handed over first.
                if (mServicio.mBluetoothAdapter == null) {
                    // Seting Event if mBluetoothAdapter will be reset
                    mServicio.setEvent(event);
                    // Initialitze de BLE Server on the Service
                    mServicio.initBluetoothServer();
                }
            }
        }
    };

    /**
     * Created during construction on the main thread, so IncomingHandler handles messages on the
     * main thread.
     */
    final Messenger mMensajeroReceptor = new Messenger(new IncomingHandler());

    /**
     * Handler of incoming messages from the server service.
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are dropped, so no dialog or
            // question is added to a closing screen.
            if (isFinishing())
                return;
            switch (msg.what) {
                case ServiceServer.NUM_SPECTATORS:
                    changeCounter(msg.arg1);
                    break;
                case ServiceServer.SERVER_CLOSED:
                    messageClosedServer();
                    break;
                // The toast is followed by finish; onDestroy then saves the event, since no save
                // happened here.
                case ServiceServer.SERVER_ERROR:
                    Toast.makeText(ActivityServer.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case ServiceServer.BLE_NOT_SUPPORTED:
                    notSupportBleDialog(null, getString(R.string.dispositivo_no_compatible));
                    break;
                case ServiceServer.MSG_QUESTION:
                    // obj must be a map with userName, content and numorder keys, as addQuestion
                    // reads them.
                    addQuestion((Map<String, Object>) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    }

    /**
     * @param word cadena de texto a enviar
     */
    private void sendWord(CharSequence word, double pos) {
        // Starts true; the WebSocket branch or the Bluetooth branch may clear it, and the watcher
        // reads it after this call returns.
        this.mandarTexto = true;

        if (mServicio != null) {
            if (wifiCon) {
                // isWebSocketEnable also sets mandarTexto, reconnecting if the socket is closed
                // and opening the no-connection dialog when offline.
                if (isWebSocketEnable()) {

                    Log.i(TAG, "isRunning: " + isRunning);
                    try {
                        mServicio.sendDataToWebSocket(word.toString(), pos);
                        isSendedParagraph = true;
                    } catch (Exception e) {
                        // A failed WebSocket send clears mandarTexto, which also skips the
                        // Bluetooth send below.
                        mandarTexto = false;
                        Log.i(TAG, "Exception: " + e.getMessage());
                    }
                }
            }

            if (btCon) {
                // With only Bluetooth enabled, mandarTexto is still true here. The else branch is
                // reached only when WiFi is also on and the WebSocket step failed, which is why it
                // shows the WiFi message.
                if (mandarTexto) {
                    if (mServicio.comprobarBluetooth()) {
                        if (bluetoothDisconnected)
                            bluetoothDisconnected = false;
                        // BLE sending needs API 18 (JELLY_BEAN_MR2); older devices get the
                        // not-supported dialog, whose OK finishes the activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                            mServicio.sendTextByBLE(word.toString(), pos);
                        else
                            notSupportBleDialog(null, getString(R.string.dispositivo_no_compatible));
                    } else {
                        // Bluetooth is off: the send is abandoned, the paragraph is not advanced,
                        // and the user is asked to enable it; the answer arrives in
                        // onActivityResult.
                        this.mandarTexto = false;
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        bluetoothDisconnected = true;
                    }


                } else {
                    noConnectionDialog(getString(R.string.no_hay_conexion_a) + getString(R.string.a_wifi4g), getString(R.string.no_hay_conexion_wifi));
                }
            }
        }
    }

    /**
     * Muestra un aviso si el usuario no ha activado el Bluetooth
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled enable request is reported. On success nothing happens until the next
        // trigger character sends again.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_CANCELED) {
                    noConnectionDialog(getString(R.string.no_hay_conexion_a) + getString(R.string.bluetooth), getString(R.string.no_hay_conexion_BLE));
                }
                break;

        }
    }

    /**
     * Returns whether the WebSocket can be used and mirrors the answer in mandarTexto. Offline
     * gives false plus a dialog; a closed socket gives the result of reconnecting; an open socket
     * gives true.
     */
    private boolean isWebSocketEnable() {
        if (!Utils.Companion.isOnLine(getApplicationContext())) {
            mandarTexto = false;
            noConnectionDialog(getString(R.string.no_hay_conexion_a) + getString(R.string.a_wifi4g), getString(R.string.no_hay_conexion_wifi));
            return false;
        } else {
            Log.i(TAG, "Internet ON");
            // A closed socket is reconnected here, so a dropped connection is retried on the next
            // send.
            if (mServicio.isClosed()) {
                Log.i(TAG, "Connecting Internet");
                if (mServicio.connectToWebSocket(eventId.toString())) {
                    mandarTexto = true;
                    return true;
                }
                mandarTexto = false;
                return false;
            }
            mandarTexto = true
                    ;
            return true;
        }
    }

    /**
     * Restyles every paragraph. It runs on resume, after a restore and after a setting is picked.
     */
    public void prepareTextView() {
        for (EditText editText : listEditText) {
            modifyView(editText);
        }
    }

    /**
     * Preferences are reread on every call, so each paragraph gets the current values, and
     * enviar_solo_enter is refreshed as a side effect.
     */
    private void modifyView(EditText editText) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        completa_color = sharedPref.getString("settings_color_text_background", "negro_blanco");
        completa_tamanyo = sharedPref.getString("settings_size_text_standard_mode", "32");
        completa_fuente = sharedPref.getString("settings_type_font", "ArialMT");
        enviar_solo_enter = sharedPref.getBoolean("enviar_solo_enter", false);

        // Does nothing while sv_sendedText has not been looked up.
        if (editText != null && sv_sendedText != null) {

            // An unknown color key falls through and leaves the colors as they were.
            switch (completa_color) {
                case "negro_blanco":
                    editText.setTextColor(getResources().getColor(R.color.vi_negro));
                    // The background belongs to the shared ScrollView, so all paragraphs share one
                    // background and the last call sets it.
                    sv_sendedText.setBackgroundColor(getResources().getColor(R.color.vi_blanco));
                    break;
                case "blanco_negro":
                    editText.setTextColor(getResources().getColor(R.color.vi_blanco));
                    sv_sendedText.setBackgroundColor(getResources().getColor(R.color.vi_negro));
                    break;
                case "amarillo_azul":
                    editText.setTextColor(getResources().getColor(R.color.vi_amarillo));
                    sv_sendedText.setBackgroundColor(getResources().getColor(R.color.vi_azul));
                    break;
                case "gris_grisoscuro":
                    editText.setTextColor(getResources().getColor(R.color.vi_gris));
                    sv_sendedText.setBackgroundColor(getResources().getColor(R.color.vi_grisoscuro));
                    break;
                case "grisoscuro_gris":
                    editText.setTextColor(getResources().getColor(R.color.vi_grisoscuro));
                    sv_sendedText.setBackgroundColor(getResources().getColor(R.color.vi_gris));
                    break;
            }

            // setTextSize with no unit uses sp, so the default "32" gives 32sp. A non-numeric
            // stored value throws NumberFormatException.
            editText.setTextSize(Integer.parseInt(completa_tamanyo));
            // The default "ArialMT" loads "en/fonts/app/ArialMT.ttf" from assets; createFromAsset
            // throws if the file does not exist.
            Typeface font = Typeface.createFromAsset(getAssets(), "en/fonts/app/" + completa_fuente + ".ttf");
            editText.setTypeface(font);
        }
    }


    /**
     * Method for change the number of viewers in connection
     *
     * @param counter New value of the counter indicated in the action bar.
     */
    public void changeCounter(int counter) {

        // Only on Lollipop or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Find View MenuItem of the counter
            if (mMenu != null) {
                // mMenu is set only after onCreateOptionsMenu has run, so counts that arrive
                // earlier are not shown.
                MenuItem overflowMenuItem = null;

                try {
                    // The action view is inflated again on every update, replacing the previous
                    // one before the number is written.
                    overflowMenuItem = mMenu.findItem(R.id.contador);
                    MenuItemCompat.setActionView(overflowMenuItem, R.layout.action_view_people);
                } catch (InflateException e) {
                    Toast.makeText(this, "Ha habido un problema al crear la sesión.", Toast.LENGTH_SHORT).show();
                    finish();
                }

                // Picking up the Layout of the counter within an Action View
                FrameLayout counterFrame = (FrameLayout) MenuItemCompat.getActionView(overflowMenuItem);
                // Number of viewers
                TextView people = counterFrame.findViewById(R.id.espectadores);
                // Set value in number of viewers
                people.setText(counter + "");
            }
        }
    }

    /**
     * Same flag and fields as the no-connection dialog, but its only button finishes the activity.
     */
    public void notSupportBleDialog(String title, String message) {
        this.title = title;
        this.message = message;
        this.ifNoConnectionDialog = true;

        // A null second label hides the cancel button, so the dialog offers OK only.
        showMessageOKCancel(null, message, getString(R.string.aceptar), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.cancel();
                ifNoConnectionDialog = false;
                finish();
            }
        }, null);
    }

    public void noConnectionDialog(String title, String message) {
        this.title = title;
        this.message = message;
        this.ifNoConnectionDialog = true;

        // OK only dismisses; the user stays in the session and the next trigger character tries
        // again.
        showMessageOKCancel(title, message, getString(R.string.aceptar), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.cancel();
                ifNoConnectionDialog = false;
            }
        }, null);
    }

    /**
     * Exit saves and finishes; Cancel keeps the session open so the text can still be read or
     * shared. The title and message fields are not updated here.
     */
    public void messageClosedServer() {
        ifExitDialog = true;

        showMessageOKCancel(getString(R.string.closed_server_title), getString(R.string.closed_server), getString(R.string.salir), getString(R.string.cancelar), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event.Companion.saveEvent(event, DataHelper.getInstance(getApplicationContext()), listParagraph);
                eventSaved = true;
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.cancel();
                ifExitDialog = false;
            }
        });
    }

    private void exitDialog(String title, String message) {
        this.title = title;
        this.message = message;
        this.ifExitDialog = true;

        showMessageOKCancel(title, message, getString(R.string.si), getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.cancel();
                ifExitDialog = false;
                // In a WiFi session with no network, confirming only shows a toast, and the
                // activity stays open without saving.
                if (wifiCon && !Utils.Companion.isOnLine(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_hay_conexion_wifi), Toast.LENGTH_LONG).show();
                } else {
                    Event.Companion.saveEvent(event, DataHelper.getInstance(getApplicationContext()), listParagraph);
                    eventSaved = true;
                    finish();
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.cancel();
                ifExitDialog = false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so it opens the exit confirmation instead of
        // finishing directly.
        if (keyCode == event.KEYCODE_BACK) {
            exitDialog(null, getString(R.string.salir_evento));
            return true;
        } else if (keyCode == event.KEYCODE_SPACE) {
            Toast.makeText(this, "Tecla espacio pulsada", Toast.LENGTH_LONG).show();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showMessageOKCancel(String title, String message, String activeButton, String button, View.OnClickListener okListener, View.OnClickListener cancelListener) {

        // A new dialog is built on every call and replaces the previous reference in
        // dialogMessage.
        dialogMessage = new Dialog(this);
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setContentView(R.layout.dialog_message);

        // Modificamos el título
        TextView dialog_title = (TextView) dialogMessage.findViewById(R.id.dialog_Title);

        if (title != null)
            dialog_title.setText(title);
        else
            dialog_title.setVisibility(View.GONE);

        // Modificamos el mensaje
        TextView dialog_message = (TextView) dialogMessage.findViewById(R.id.dialog_message);
        dialog_message.setText(message);

        Button btn_active = (Button) dialogMessage.findViewById(R.id.btn_ok_dialog);
        btn_active.setText(activeButton);

        btn_active.setOnClickListener(okListener);

        Button btn_cancel = (Button) dialogMessage.findViewById(R.id.btn_no_dialog);

        if (button != null) {
            btn_cancel.setText(button);
            btn_cancel.setOnClickListener(cancelListener);
        } else
            btn_cancel.setVisibility(View.GONE);

        // Cancelling, whether by Back, by touching outside or by a button's cancel() call, clears
        // both pending-dialog flags, so a dismissed dialog is not reopened after rotation.
        dialogMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ifExitDialog = false;
                ifNoConnectionDialog = false;
            }
        });

        dialogMessage.show();
    }

    /**
     * Method that creates an object Menu from resource list created and Created the Counter View.
     *
     * @param menu Object type menu. Menu to be created
     * @return Result of the parent implementation
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Fill Menu from resource list
            getMenuInflater().inflate(R.menu.menu_sesion_creada, menu);


            // Settings and Help get titles that combine an icon and text.
            MenuItem item = menu.findItem(R.id.ajustes);
            item.setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.settings), getResources().getString(R.string.ajustes)));

            item = menu.findItem(R.id.ayuda);
            item.setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.ic_help), getResources().getString(R.string.ayuda)));

            // mMenu is still null at this point, so this call does not change the counter.
            changeCounter(0);

            // Save menu object in global variable for future use
            mMenu = menu;

        } catch (Exception e) {
            // A menu that fails to build ends the session; onDestroy saves the event.
            Toast.makeText(this, R.string.error_create_session, Toast.LENGTH_SHORT).show();
            finish();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Method called when the user selects an item from the Menu.
     *
     * @param item Object MenuItem. Represents the selected option.
     * @return True if the item was handled here, otherwise the result of the parent implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.actions:
                // The actions popup is anchored to the toolbar view of the same item.
                showMenu(findViewById(R.id.actions));
                return true;
            case R.id.ajustes:
                // Returning from settings triggers onResume, which reapplies any changed text
                // style.
                Intent i = new Intent(this, ActivitySettings.class);
                startActivity(i);
                return true;
            case R.id.ayuda:
                startActivity(new Intent(this, ActivityHelp.class));
                return true;
            // The counter item consumes its click without doing anything.
            case R.id.contador:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public void showMenu(View v) {
        // Wrapped in PopupTheme so the popup uses that style rather than the activity theme.
        Context wrapper = new ContextThemeWrapper(getApplication(), R.style.PopupTheme);
        PopupMenu popup = new PopupMenu(wrapper, v);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_actions, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.act_voice:
                        playPauseSpeaker();
                        return true;
                    case R.id.act_accessibility:
                        showSettingsOptions();
                        return true;
                    case R.id.act_share:
                        // Builds the title, a blank line, then every paragraph's content joined
                        // with no separator. Title "T" with paragraphs "a\n" and "b " gives
                        // "T\n\na\nb ".
                        String body = "";

                        if (titulo != null)
                            body = titulo + "\n\n";

                        for (Map<String, Object> p : listParagraph) {
                            String content = p.get("content").toString();
                            body = (body + content);
                        }

                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);
                        return true;
                    default:
                        return false;
                }
            }
        });

        // The word-mode entry in the shared menu resource is hidden on this screen.
        popup.getMenu().findItem(R.id.act_word_mode).setVisible(false);

        MenuItem item = popup.getMenu().findItem(R.id.act_voice);
        item.setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.ic_read_text_grey), getResources().getString(R.string.read_text)));
        popup.getMenu().findItem(R.id.act_accessibility).setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.ic_accessibility), getResources().getString(R.string.accessibility)));
        popup.getMenu().findItem(R.id.act_share).setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.share), getResources().getString(R.string.compartir)));
        popup.show(); //showing popup menu
    }

    /**
     * Toggles reading aloud, based on isPlayingSpeaker.
     */
    public void playPauseSpeaker() {
        if (isPlayingSpeaker)
            stopSpeaker();
        else
            playSpeaker();
    }

    public void playSpeaker() {

        // Takes a snapshot of the current paragraphs, one utterance each; paragraphs added later
        // are not read in this pass.
        listWords.clear();

        for (Map<String, Object> v : listParagraph) {
            String word = v.get("content").toString();
            listWords.add(word);
        }

        // The engine starts asynchronously, so the first playback begins from onInit once
        // initialisation succeeds.
        if (tts == null) {
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // On API 21 and later the default voice's locale is used; older versions
                        // use the engine's default language.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            tts.setLanguage(tts.getDefaultVoice().getLocale());
                        else
                            tts.setLanguage(tts.getDefaultLanguage());
                        play();
                    } else {
                        Log.e("TTS", "Initilization Failed!");
                    }
                }
            });
        } else {
            play();
        }

    }

    /**
     * Speaks listWords one at a time: the first utterance flushes the queue, and each onDone
     * queues the next until the index reaches the end.
     */
    public void play() {
        if (!listWords.isEmpty()) {
            // Without an utterance id, the engine does not report progress through
            // UtteranceProgressListener.
            myHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
            speaker = new Thread(new Runnable() {
                @Override
                public void run() {
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {

                            positionSpeech++;

                            // After the last paragraph the reader stops and resets, so the next
                            // play starts from the first one again.
                            if (positionSpeech == listWords.size()) {
                                stopSpeaker();
                            } else {
                                // Once stopSpeaker has cleared the flag, a late onDone queues
                                // nothing more.
                                if (isPlayingSpeaker)
                                    tts.speak(listWords.get(positionSpeech), TextToSpeech.QUEUE_ADD, myHash);
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {
                        }
                    });

                    // A second tap while playing does not restart speech; playPauseSpeaker routes
                    // it to stopSpeaker instead.
                    if (!isPlayingSpeaker) {
                        isPlayingSpeaker = true;
                        tts.speak(listWords.get(positionSpeech), TextToSpeech.QUEUE_FLUSH, myHash);
                    }
                }
            });
            // Posted to the main-thread handler instead of started as a thread.
            handler.post(speaker);
        } else
            Toast.makeText(getApplication(), getString(R.string.no_text_to_show), Toast.LENGTH_SHORT).show();

    }


    /**
     * Clears the flag before stopping, so an onDone that fires during tts.stop() does not queue
     * more text.
     */
    public void stopSpeaker() {
        isPlayingSpeaker = false;
        positionSpeech = 0;
        tts.stop();
        handler.removeCallbacks(speaker);
    }

    private void showSettingsOptions() {
        dialogSettingsOptions = new Dialog(this);
        dialogSettingsOptions.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSettingsOptions.setContentView(R.layout.dialog_settings);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The mode, speed and vibration rows of the shared dialog layout are hidden on this
        // screen.
        TableRow tablerowVoz = (TableRow) dialogSettingsOptions.findViewById(R.id.dialog_change_mode);
        tablerowVoz.setVisibility(View.GONE);


        // Color del texto
        TableRow tablerowColorTextoFondo = (TableRow) dialogSettingsOptions.findViewById(R.id.dialog_text_color);
        tablerowColorTextoFondo.setBackgroundResource(R.drawable.background_dialog_item);
        tablerowColorTextoFondo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row opens the item picker with the same preference key and default that
                // modifyView reads, so the chosen value takes effect on the next restyle.
                showSettingsItems(getResources().getString(R.string.color_texto_y_fondo), getResources().getStringArray(R.array.completa_color_texto_fondo_keys), getResources().getStringArray(R.array.completa_color_texto_fondo_values), "settings_color_text_background", "negro_blanco");

            }
        });

        // Tamaño del texto
        TableRow tablerowTamanyoTexto = (TableRow) dialogSettingsOptions.findViewById(R.id.dialog_text_size);
        tablerowTamanyoTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsItems(getResources().getString(R.string.size_texto), getResources().getStringArray(R.array.completa_tamanyo_keys), getResources().getStringArray(R.array.completa_tamanyo_values), "settings_size_text_standard_mode", "32");

            }

        });

        //Tipo de fuente
        TableRow tablerowFuente = (TableRow) dialogSettingsOptions.findViewById(R.id.dialog_tipo_fuente);
        tablerowFuente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsItems(getResources().getString(R.string.tipo_fuente), getResources().getStringArray(R.array.completa_fuente_keys), getResources().getStringArray(R.array.completa_fuente_values), "settings_type_font", "ArialMT");
            }
        });

        TableRow tablerowVelocidad = (TableRow) dialogSettingsOptions.findViewById(R.id.dialog_velocidad_texto);
        tablerowVelocidad.setVisibility(View.GONE);

        TableRow tablerowVibrar = (TableRow) dialogSettingsOptions.findViewById(R.id.dialog_vibrar_al_recibir_texto);
        tablerowVibrar.setVisibility(View.GONE);

        TableRow tablerowEnviarEnter = (TableRow) dialogSettingsOptions.findViewById(R.id.dialog_enviar_solo_enter);

        // The send-on-Enter switch is shown only when at least one transport is enabled.
        if (btCon || wifiCon) {
            Switch switchEnter = (Switch) dialogSettingsOptions.findViewById(R.id.switch_enter);

            switchEnter.setChecked(sharedPref.getBoolean("enviar_solo_enter", false));
            switchEnter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // After writing the preference, the field is refreshed at once, so the live
                    // watcher uses the new rule on the next keystroke.
                    if (isChecked)
                        sharedPref.edit().putBoolean("enviar_solo_enter", true).apply();
                    else
                        sharedPref.edit().putBoolean("enviar_solo_enter", false).apply();

                    enviar_solo_enter = sharedPref.getBoolean("enviar_solo_enter", false);
                }
            });
        } else {
            tablerowEnviarEnter.setVisibility(View.GONE);
        }

        dialogSettingsOptions.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isShowDialog = false;
            }
        });

        dialogSettingsOptions.show();
        // Set after show(); the cancel listener clears it again.
        isShowDialog = true;
    }


    /**
     * Lists one row per element, checking the row whose value matches the stored preference (or
     * the default). values must be at least as long as elements, because values[i] is read for
     * every element.
     */
    private void showSettingsItems(String title, String[] elements, String[] values, final String key, String DefaultValue) {

        dialogSettingItems = new Dialog(this);
        dialogSettingItems.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSettingItems.setContentView(R.layout.dialog_settings_items);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Set Title
        TextView dialogTitle = (TextView) dialogSettingItems.findViewById(R.id.dialog_Title);
        dialogTitle.setText(title);


        rows = new ArrayList<>();

        // Creamos el objeto Row que contiene el checkbox y los demás objetos que necesitamos
        // para configurar el adaptador
        for (int i = 0; i < elements.length; i++) {
            RowSettingsItems row = new RowSettingsItems();
            row.setTitle(elements[i]);
            row.setValue(values[i]);
            row.setKey(key);

            // With no stored value, the row matching DefaultValue is checked, for example "32" for
            // text size.
            if (sharedPref.getString(key, DefaultValue).equals(values[i])) {
                row.setChecked(true);
            }

            rows.add(row);
        }

        // Obtenemos el recyclerview y le aplicamos las propiedades según
        // las características que queremos que tenga
        RecyclerView recyclerView = (RecyclerView) dialogSettingItems.findViewById(R.id.list_items);

        // This is how you specify the recycler view should be organized, we want vertical.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Indicamos que tenga un listener
        final SettingsItemsAdapter mAdapter = new SettingsItemsAdapter(rows, getApplicationContext(), null);
        recyclerView.setAdapter(mAdapter);
        // A second adapter built with the click callback serves only as the item touch listener;
        // mAdapter draws the list.
        recyclerView.addOnItemTouchListener(new SettingsItemsAdapter(rows, getApplicationContext(), new SettingsItemsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View childView, int position) {

                // Choosing the row that is already checked just closes the dialog.
                if (!rows.get(position).isChecked()) {
                    rows.get(position).setSetting(getApplicationContext());


                    mAdapter.notifyDataSetChanged();
                    // Restyles every paragraph at once; modifyView rereads the preferences, so
                    // this relies on setSetting having stored the new value.
                    prepareTextView();
                }

                dialogSettingItems.cancel();
                isShowDialogSettingItems = false;
            }
        }));

        // Al cancelar, marcamos el diálogo como cerrado
        dialogSettingItems.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling this list clears isShowDialog.
                isShowDialog = false;
            }
        });

        dialogSettingItems.show();
        isShowDialogSettingItems = true;
    }

    /**
     * Called when the activity enter in Pause
     */
    @Override
    protected void onPause() {
        // The flag is set before the superclass call.
        pause = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        // stop replaces pause once the activity is no longer visible.
        pause = false;
        stop = true;
        super.onStop();
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        // Also runs when finishing through a dialog, the menu or an error, not only when the
        // system destroys the activity.
        Log.i("Server", "onDestroy");
        // Si se gira la pantalla, no se guarda el evento ni se desvincula del Servicio
        if (!giroPantalla) {

            // Saves only if no explicit exit path saved already, so a session ended any other way
            // still gets stored.
            if (!eventSaved)
                Event.Companion.saveEvent(event, DataHelper.getInstance(getApplicationContext()), listParagraph);


            try {
                // Avisamos al Service de que la actividad se desvincula
                Message msg = Message.obtain(null, ServiceServer.MSG_UNREGISTER_CLIENT);
                // Tells the service to drop this client's reply messenger before unbinding.
                mMensajeroEmisor.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Si la actividad está vinculada al Servicio, realizamos el proceso de desvinculación.
            if (mIsBound) {
                // Unbinds only when bindService reported success, then clears the flag so a
                // repeated call does nothing.
                unbindService(mServiceConn);
                mIsBound = false;
            }
        }


        super.onDestroy();

    }

}
