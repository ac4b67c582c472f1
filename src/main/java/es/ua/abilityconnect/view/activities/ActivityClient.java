/*
 * Shows the live or stored text of one event and lets the user switch between word, paragraph and
 * editor reading modes. For a live event it starts and binds ServiceClient, registers a Messenger,
 * and asks the service to open a WebSocket or a Bluetooth device; paragraphs then arrive in
 * IncomingHandler, are merged into mListParagraph by their "numorder", and are passed to the
 * fragment chosen by CURRENT_MODE. For a history event no service is used, and title and
 * paragraphs are read from DataHelper on every mode switch. The fragments are kept in static
 * fields on Utils, so a mode switch nulls the others and reuses or creates the one it needs.
 * Leaving through the confirmation dialog saves the event and sets salir, which onDestroy needs
 * before it unregisters from the service and stops it.
 */
package es.ua.abilityconnect.view.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.services.ServiceClient;
import es.ua.abilityconnect.model.settingsoptions.Configuracion;
import es.ua.abilityconnect.model.utils.ComponentesInterfaz;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.view.fragments.FragmentCompleteMode;
import es.ua.abilityconnect.view.fragments.FragmentEditorMode;
import es.ua.abilityconnect.view.fragments.FragmentParagraphMode;
import es.ua.abilityconnect.view.fragments.FragmentWordMode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the listener for the word, paragraph and editor fragments, which call back here to share
 * text, change mode, toggle full screen or send a question.
 */
public class ActivityClient extends AppCompatActivity implements FragmentWordMode.OnFragmentInteractionListener, FragmentParagraphMode.OnFragmentInteractionListener, FragmentEditorMode.OnFragmentInteractionListener {

    /**
     * True from onPause until onStop or onDestroy, and carried through the saved state.
     */
    private boolean pause = false;

    /**
     * The confirmation dialog most recently built by showMessageOKCancel; every button handler
     * cancels whichever dialog this field holds at that moment.
     */
    private Dialog dialog_message;

    /**
     * True while a confirmation dialog is on screen. It is saved so that onRestoreInstanceState
     * can reopen the dialog, and it is cleared by every button and by the dialog's cancel
     * listener.
     */
    private boolean ifExitDialog = false;

    /**
     * All three flags come from the launching intent. historial selects stored-event mode with no
     * service connection, and onServiceConnected checks wifi before bluetooth, so wifi wins when
     * both are set.
     */
    private boolean bluetooth, historial, wifi;

    /**
     * In history mode cambiarModoLectura replaces this with the stored event's name.
     */
    private String titulo;

    /**
     * Set once the leave dialog has already saved the event, so onDestroy neither saves it again
     * nor sends the unregister message.
     */
    private boolean eventSaved = false;

    /**
     * Text of the open leave dialog; null marks the logout dialog so the two can be told apart on
     * restore.
     */
    private String message;

    private DataHelper dataHelper = null;

    /**
     * For a live event this is rebuilt in onCreate and handed to Event.saveEvent on exit; in
     * history mode it is only used to call getMapParagraphs.
     */
    private Event event = new Event();

    private Toolbar toolbar;

    /**
     * Set only when the user confirms leaving, or at once on exit in history mode; without it
     * onDestroy keeps the service running.
     */
    protected boolean salir = false;

    private String text = "";

    /**
     * Paragraphs as maps holding at least "numorder" (a Double, counting from 1) and "content".
     * showData keeps numorder n at index n-1 where it can. The list is an ArrayList so that it can
     * be stored as Serializable in the saved state.
     */
    private ArrayList<Map<String, Object>> mListParagraph = new ArrayList<>();

    /**
     * Kept so the logout dialog can hide the exit item and show sign-in after the menu is built.
     */
    private Menu mMenu;

    private String userType = "";

    /**
     * eventId is kept as a String but is parsed with Integer.parseInt in several places, so it
     * must always hold a decimal number.
     */
    private String eventId,userId;

    /**
     * 0 selects FragmentCompleteMode, 1 FragmentWordMode, 2 FragmentParagraphMode and 4
     * FragmentEditorMode.
     */
    private int CURRENT_MODE;

    /**
     * Handed to the service when a Bluetooth connection has to be opened.
     */
    private BluetoothDevice connectedDevice;

    /**
     * Read only while historial is false; isAllowedQuestion reports false for history events
     * whatever this holds.
     */
    private boolean allowQuestion = false;

    /**
     * Listener callback that this screen does not act on.
     */
    @Override
    public void edit() {
    }

    @Override
    public void showSaveOption(boolean visible) {
    }

    /**
     * True only when the screen is being destroyed for a configuration change such as rotation;
     * onDestroy checks it so that a rotation does not stop the service.
     */
    private boolean giroPantalla = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isChangingConfigurations is true during rotation, and that value is read later in
        // onDestroy.
        giroPantalla = isChangingConfigurations();
        // The paragraph maps are stored as part of the Serializable list, so every value put in
        // them has to be Serializable as well.
        outState.putSerializable("LISTPARAGRAPH", mListParagraph);
        outState.putBoolean("EXITDIALOG", ifExitDialog);
        outState.putBoolean("PAUSE", pause);
        outState.putString("TEXTO", text);
        outState.putString("TITULO", titulo);
        outState.putString("USERID", userId);
        outState.putString("EVENTID", eventId);
        outState.putBoolean("BLE", bluetooth);
        outState.putBoolean("WIFI", wifi);
        outState.putBoolean("HISTORIAL", historial);
        outState.putString("USERTYPE", userType);
        outState.putInt("CURRENT_MODE", CURRENT_MODE);
        // BluetoothDevice is Parcelable, so the device survives recreation without reconnecting by
        // address.
        outState.putParcelable("DEVICE", connectedDevice);
        outState.putBoolean("QUESTIONS", allowQuestion);
        // The message is only needed when a confirmation dialog was open. On restore it is
        // reopened through exitDialog(null, message), or exitDialog() for the logout one, which
        // has none, so the title is not carried over.
        if (ifExitDialog) {
            outState.putString("MENSAJE", message);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        giroPantalla = false;
        if(savedInstanceState!=null) {
            // onRestoreInstanceState runs after onCreate, so historial has already been restored
            // by the time exitDialog(null, message) checks it.
            ifExitDialog = savedInstanceState.getBoolean("EXITDIALOG");
            if (ifExitDialog) {
                message = savedInstanceState.getString("MENSAJE");
                // The logout confirmation leaves no message; the leave-event dialog has one.
                if (message == null)
                    exitDialog();
                else
                    exitDialog(null, message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);

        dataHelper = DataHelper.getInstance(getApplicationContext());
        // Intent extras are read only on first creation; after recreation every value comes from
        // the saved bundle below.
        if (getIntent().getExtras() != null) {
            if (savedInstanceState == null) {
                titulo = getIntent().getExtras().getString("TITLE");
                // Concatenating with an empty string turns the stored user id into a String.
                userId = ""+UserPreferences.Companion.getUserId(getApplicationContext());
                // The extra is an int, and a missing key gives 0, which becomes "0".
                eventId = String.valueOf(getIntent().getExtras().getInt("EVENTID"));
                bluetooth = getIntent().getExtras().getBoolean("BLUETOOTH");
                wifi = getIntent().getExtras().getBoolean("WIFI");
                historial = getIntent().getExtras().getBoolean("HISTORIAL");
                userType = getIntent().getExtras().getString("USERTYPE");
                CURRENT_MODE = getIntent().getExtras().getInt("CURRENT_MODE");
                // Null when the launching intent carried no device, for example in a WiFi session.
                connectedDevice = (BluetoothDevice) getIntent().getExtras().get("DEVICE");
                if (!historial) {
                    // For a live event the QUESTIONS extra has to be present, because unboxing a
                    // missing Boolean throws a NullPointerException.
                    allowQuestion = (Boolean) getIntent().getExtras().get("QUESTIONS");
                }
            }
        }
        if (savedInstanceState != null) {

            pause = savedInstanceState.getBoolean("PAUSE");
            text = savedInstanceState.getString("TEXTO");
            titulo = savedInstanceState.getString("TITULO");
            userId = savedInstanceState.getString("USERID");
            eventId = savedInstanceState.getString("EVENTID");
            bluetooth = savedInstanceState.getBoolean("BLE");
            wifi = savedInstanceState.getBoolean("WIFI");
            historial = savedInstanceState.getBoolean("HISTORIAL");
            userType = savedInstanceState.getString("USERTYPE");
            CURRENT_MODE = savedInstanceState.getInt("CURRENT_MODE");
            connectedDevice = savedInstanceState.getParcelable("DEVICE");
            if (!historial) {
                allowQuestion = savedInstanceState.getBoolean("QUESTIONS");
            }
            // Unchecked cast; the bundle holds whatever onSaveInstanceState put under this key.
            mListParagraph = (ArrayList<Map<String, Object>>) savedInstanceState.getSerializable("LISTPARAGRAPH");
        }


        toolbar = (Toolbar) findViewById(R.id.toolbar_client_mode);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // Runs before the event is built, so in history mode the title and paragraphs are already
        // loaded from the database at this point.
        cambiarModoLectura(CURRENT_MODE);
        if (!historial) {
            // The pattern has literal T and Z and no time-zone field, so formatting and parsing
            // again in the same zone only drops the milliseconds: 10:15:30.742 becomes
            // "…T10:15:30Z" and parses back to 10:15:30.000.
            DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("es", "ES"));
            Date fecha = new Date();
            try {
                fecha = dformat.parse(dformat.format(fecha));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Built with the parsed event id, the title, the truncated start time and the current
            // user id; this is the object that saveEvent later stores with the paragraphs.
            event = new Event((Integer.parseInt(eventId)), titulo, fecha, null, UserPreferences.Companion.getUserId(getApplicationContext()), Utils.Companion.getESPECTADOR());
            // Only live events open a service connection.
            connect();
        }else {
            // Clearing and refilling keeps the same list object that cambiarModoLectura just
            // passed to the fragment, instead of assigning a new one.
            ArrayList<Map<String, Object>> mListParag = event.getMapParagraphs(new DataHelper(getApplicationContext()),
                    Integer.parseInt(eventId));
            if(!mListParagraph.isEmpty()){
                mListParagraph.clear();
            }
            mListParagraph.addAll(mListParag);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Sharing is always offered, and only from the overflow menu.
        menu.findItem(R.id.share_event).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // Each title is built by Utils.Companion.menuIconWithText from an icon and a string, so
        // the overflow shows an icon next to each label.
        menu.findItem(R.id.share_event).setTitle(Utils.Companion.menuIconWithText(this.getResources().getDrawable(R.drawable.share), this.getResources().getString(R.string.compartir)));
        menu.findItem(R.id.ayuda).setTitle(Utils.Companion.menuIconWithText(this.getResources().getDrawable(R.drawable.ic_help), this.getResources().getString(R.string.ayuda)));
        menu.findItem(R.id.ajustes).setTitle(Utils.Companion.menuIconWithText(this.getResources().getDrawable(R.drawable.settings), this.getResources().getString(R.string.ajustes)));
        menu.findItem(R.id.exit).setTitle(Utils.Companion.menuIconWithText(this.getResources().getDrawable(R.drawable.exit_to_app), this.getResources().getString(R.string.cerrar_sesion_titulo)));
        menu.findItem(R.id.sign_in).setTitle(Utils.Companion.menuIconWithText(this.getResources().getDrawable(R.drawable.ic_sign_in), this.getResources().getString(R.string.iniciar_sesion)));

        if (!historial) {
            if (allowQuestion) {

            }
        }
        // Only in history mode is one of the two session items made visible here: exit when a user
        // is logged in, sign-in otherwise.
        if (historial) {
            if (UserPreferences.Companion.isLoggedIn(getApplicationContext())) {
                menu.findItem(R.id.exit).setVisible(true);
            } else {
                menu.findItem(R.id.sign_in).setVisible(true);
            }
        }
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        switch (id) {
            // Each case that opens another screen calls setUpAnim right after startActivity, so
            // the new screen slides up over this one.
            case R.id.sign_in:
                intent = new Intent(getApplication(), ActivityLogin.class);
                startActivity(intent);
                setUpAnim();
                return true;
            case R.id.ayuda:
                intent = new Intent(this, ActivityHelp.class);
                startActivity(intent);
                setUpAnim();
                return true;
            case R.id.share_event:
                onShareText(titulo, mListParagraph);
                return true;
            case R.id.exit:
                exitDialog();
                return true;
            case R.id.ajustes:
                intent =  new Intent(this, ActivitySettings.class);
                startActivity(intent);
                setUpAnim();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The question is sent to the service through mMensajeroEmisor, so this works only after
     * onServiceConnected has created that Messenger.
     */
    public void showDialogQuestion(final Context context, final Resources res) {
        // Diálogo con un campo de texto para escribir una pregunta y enviarla al emisor.

        final Dialog dialog = new Dialog(context, R.style.DialogFullWithNotificationBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialgon_send_question);

        // Construir toolbar de la ventana del dialogo
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) dialog.findViewById(R.id.toolbar_client_mode);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        final EditText question = (EditText) dialog.findViewById(R.id.dialog_title_editor);
        // LEER PREFERENCIAS PARA ESCOGER CONFIGURACION ...
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The defaults give black-on-white text, size 32 and the ArialMT font.
        final String colorText = preferences.getString("settings_color_text_background", "negro_blanco");
        final String sizeText = preferences.getString("settings_size_text_standard_mode", "32");
        final String fontText = preferences.getString("settings_type_font", "ArialMT");
        final int color;
        // An unknown colour key maps to -1, which matches no case below and leaves the layout's
        // own colours in place.
        switch (colorText) {
            case "negro_blanco":
                color = 1;
                break;
            case "grisoscuro_gris":
                color = 2;
                break;
            case "gris_grisoscuro":
                color = 3;
                break;
            case "amarillo_azul":
                color = 4;
                break;
            case "blanco_negro":
                color = 0;
                break;
            default:
                color = -1;
                break;
        }
        // Text and hint share one colour over a contrasting background; for example
        // "amarillo_azul" maps to 4, which gives yellow text on blue.
        switch (color) {
            case 0:
                question.setTextColor(getResources().getColor(R.color.vi_blanco));
                question.setHintTextColor(getResources().getColor(R.color.vi_blanco));
                question.setBackgroundColor(getResources().getColor(R.color.vi_negro));
                break;
            case 1:
                question.setTextColor(getResources().getColor(R.color.vi_negro));
                question.setHintTextColor(getResources().getColor(R.color.vi_negro));
                question.setBackgroundColor(getResources().getColor(R.color.vi_blanco));
                break;
            case 2:
                question.setTextColor(getResources().getColor(R.color.vi_grisoscuro));
                question.setHintTextColor(getResources().getColor(R.color.vi_grisoscuro));
                question.setBackgroundColor(getResources().getColor(R.color.vi_gris));
                break;
            case 3:
                question.setTextColor(getResources().getColor(R.color.vi_gris));
                question.setHintTextColor(getResources().getColor(R.color.vi_gris));
                question.setBackgroundColor(getResources().getColor(R.color.vi_grisoscuro));
                break;
            case 4:
                question.setTextColor(getResources().getColor(R.color.vi_amarillo));
                question.setHintTextColor(getResources().getColor(R.color.vi_amarillo));
                question.setBackgroundColor(getResources().getColor(R.color.vi_azul));
                break;
            default:
                break;
        }
        // The size preference is stored as a string and has to parse as an integer.
        question.setTextSize(Integer.parseInt(sizeText));
        // The file name is built from the preference, so the default gives
        // "en/fonts/app/ArialMT.ttf", and that asset has to exist.
        Typeface type = Typeface.createFromAsset(this.getApplication().getAssets(), "en/fonts/app/" + fontText + ".ttf");
        question.setTypeface(type);

        Button ok = (Button) dialog.findViewById(R.id.btn_ok_dialog);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty question only shows a toast, and the dialog stays open.
                if (question.getText().toString().isEmpty()) {
                    Toast.makeText(context, res.getString(R.string.error_question_required), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The question text travels in msg.obj to the service's Messenger.
                        Message msg = Message.obtain(null, ServiceClient.MSG_QUESTION);
                        msg.obj = question.getText().toString();
                        mMensajeroEmisor.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // The dialog is closed after the send attempt even when send threw a
                    // RemoteException.
                    dialog.cancel();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        dialog.show();
    }

    /**
     * Logout confirmation. It nulls message so that a restore after rotation reopens this dialog
     * rather than the leave dialog.
     */
    private void exitDialog() {
        ifExitDialog = true;
        message = null;
        showMessageOKCancel(getString(R.string.cerrar_sesion_titulo), getString(R.string.cerrar_sesion_mensaje)
                , getString(R.string.si), getString(R.string.cancelar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // After logout the menu items are swapped so that sign-in takes the place
                        // of exit.
                        UserPreferences.Companion.logout(getApplicationContext());
                        if (mMenu != null) {
                            mMenu.findItem(R.id.exit).setVisible(false);
                            mMenu.findItem(R.id.sign_in).setVisible(true);
                        }
                        // dialog_message holds this dialog, because showMessageOKCancel assigned
                        // it just before the click could happen.
                        dialog_message.cancel();
                        ifExitDialog = false;
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_message.cancel();
                        ifExitDialog = false;
                    }
                });
    }

    private ServiceClient mServicio;

    /**
     * Records whether bindService succeeded, so that onDestroy unbinds only a connection that
     * exists.
     */
    private boolean mIsBound = false;

    /**
     * Channel to the service; it is set in onServiceConnected and nulled in onServiceDisconnected.
     */
    private Messenger mMensajeroEmisor;

    /**
     * Given to the service as replyTo when registering. A Handler built with no Looper argument
     * uses the creating thread's Looper, which here is the main thread, so replies run on the UI
     * thread.
     */
    final Messenger mMensajeroReceptor = new Messenger(new IncomingHandler());

    @Override
    public void setListParagraphs(ArrayList<Map<String, Object>> listParagraphs) {
        // Replaces the reference with the fragment's list rather than copying it, so both sides
        // then share one list.
        mListParagraph = listParagraphs;
    }

    @Override
    public void onShowSettingsOptions(Context context, ArrayList<Configuracion> listaConfig) {
        // Passes the current mode so the settings shown match the active reader.
        ComponentesInterfaz.showSettingsOptions(context, CURRENT_MODE, listaConfig, null, null);
    }

    @Override
    public void onFullScreen() {
        // Hides the status bar and the toolbar; onRemoveFullScreen reverses both.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRemoveFullScreen() {
        // The flags are restored only when a toolbar exists to show again.
        if (toolbar != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isAllowedQuestion() {
        // History events never allow questions.
        return (!historial) ? allowQuestion : false;
    }

    @Override
    public void onSendQuestion() {
        showDialogQuestion(this, getResources());
    }

    @Override
    public void onChangeReadMode(int mode) {
        cambiarModoLectura(mode);
    }

    @Override
    public void onShareText(String title, ArrayList<Map<String, Object>> listTexts) {
        // The title comes first, followed by a blank line, then each paragraph's content, with a
        // newline added where one is missing. For title "Talk" and contents "Hi" and "Bye\n" the
        // result is "Talk\n\nHi\nBye\n".
        String shareBody;
        shareBody = "";
        if (title != null) {
            shareBody = title + "\n\n";
        }
        for (Map<String, Object> paragraph : listTexts) {
            String texto = paragraph.get("content").toString();
            shareBody += texto;
            // Every paragraph needs non-empty content, because charAt(length - 1) throws on an
            // empty string.
            if (texto.charAt(texto.length() - 1) != '\n') {
                shareBody += '\n';
            }
        }

        // A plain ACTION_SEND with text/plain; the system decides which app receives it.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
        setUpAnim();
    }

    /**
     * Starting the service before binding keeps it alive after unbindService; it ends only through
     * the stopSelf call in onDestroy.
     */
    public void connect() {
        // Start the service
        Intent i = new Intent(this, ServiceClient.class);
        startService(i);
        // Bind to the service
        mIsBound = bindService(i, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        @RequiresApi(api = 18)
        public void onServiceConnected(ComponentName className, IBinder serv) {
            try {
                // The cast to ServiceClient.MiBinder works only because the service runs in this
                // process and returns its local binder.
                mServicio = ((ServiceClient.MiBinder) serv).getService();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mMensajeroEmisor = new Messenger(mServicio.getMessengerBinder());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Registration passes mMensajeroReceptor as replyTo, which the service needs in
                // order to send SET_PARAGRAPH, SALIR and REFUSED_CONN messages to IncomingHandler.
                Message msg = Message.obtain(null, ServiceClient.MSG_REGISTER_CLIENT);
                msg.replyTo = mMensajeroReceptor;
                mMensajeroEmisor.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (wifi) {
                // Posted behind the registration above, so that the service has this screen as
                // its client before the text so far arrives.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mServicio.connectToWebSocket(eventId, userId);
                    }
                });
            }
            else if (bluetooth) {
                // A connection is opened only when the service holds no GATT connection, so a
                // screen recreated while the service keeps running reuses the one it already has.
                if(mServicio.mGatt == null) {
                    mServicio.connectedDevice = connectedDevice;
                    mServicio.connectToDevice();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Later sends would fail once this is null, until onServiceConnected runs again.
            mMensajeroEmisor = null;
        }
    };

    /**
     * Merges received paragraphs by position. numorder arrives as a Double and n goes to index
     * n-1: with 3 paragraphs held, 3.0 replaces index 2 and 4.0 is appended; 6.0 is also appended,
     * at index 3, because any index past the end goes to the tail.
     */
    public void showData(ArrayList<Map<String, Object>> nuevaListaParrafos, boolean batch) {
        for (int i = 0; i < nuevaListaParrafos.size(); i++) { // Recorro la nueva lista de parrafos recibidos
            Map<String, Object> paragraph = nuevaListaParrafos.get(i);
            int index = (int) (double) paragraph.get("numorder") - 1;
            if (index < mListParagraph.size()) {
                mListParagraph.set(index, paragraph);
            } else {
                mListParagraph.add(paragraph);
            }
        }
        // After the merge, the fragment for the current mode is created with the full list or, if
        // it already exists, given only the new paragraphs.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fft = fragmentManager.beginTransaction();
        switch (CURRENT_MODE) {
            case 0:
                // Mode 0 only creates the fragment and commits no transaction here.
                if (Utils.COMPLETE_FRAGMENT == null) {
                    Utils.COMPLETE_FRAGMENT = FragmentCompleteMode.newInstance(titulo, historial, eventId);
                }
                break;
            case 1:
                changeTitleToolbarFromEditMode();
                // Switching to word mode drops the paragraph fragment reference, so only one
                // reader fragment is kept at a time.
                if (Utils.WORD_FRAGMENT == null) {
                    Utils.PARAGRAPH_FRAGMENT = null;
                    Utils.WORD_FRAGMENT = FragmentWordMode.newInstance(titulo, historial, eventId, mListParagraph);
                    fft.replace(R.id.frame_layout_client, Utils.WORD_FRAGMENT, "1");
                    fft.commit();
                } else {
                    // batch is true when more than one paragraph arrived in the same message.
                    Utils.WORD_FRAGMENT.setText(nuevaListaParrafos, batch);
                }

                // In word mode the toolbar arrow returns to paragraph mode instead of offering to
                // leave.
                toolbar.setNavigationIcon(R.drawable.ic_flecha_atras);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cambiarModoLectura(2);
                    }
                });
                break;
            case 2:
                changeTitleToolbarFromEditMode();
                if (Utils.PARAGRAPH_FRAGMENT == null) {
                    Utils.WORD_FRAGMENT = null;
                    Utils.PARAGRAPH_FRAGMENT = FragmentParagraphMode.newInstance(titulo, historial, eventId, mListParagraph);
                    fft.replace(R.id.frame_layout_client, Utils.PARAGRAPH_FRAGMENT, "2");
                    fft.commit();
                } else {
                    Utils.PARAGRAPH_FRAGMENT.setText(nuevaListaParrafos, batch);
                }
                break;
            // The editor fragment is not sent the new paragraphs; they are only merged into
            // mListParagraph. The '*' prefix on the title marks editor mode.
            case 4:
                toolbar.setNavigationIcon(R.drawable.ic_flecha_atras);
                getSupportActionBar().setTitle("*" + titulo);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.EDITOR_FRAGMENT_CLIENT != null) {
                            Utils.EDITOR_FRAGMENT_CLIENT.hideInputMethod();
                        }
                        cambiarModoLectura(2);
                    }
                });
                break;
        }
    }

    /**
     * Sets the close icon and the plain title, and makes the toolbar's navigation button open the
     * leave-event dialog.
     */
    public void changeTitleToolbarFromEditMode() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.close);
            getSupportActionBar().setTitle(titulo);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog(null, getString(R.string.salir_evento));
                }
            });
        }
    }

    // Handler del servicio.
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The Vibrator is fetched for every message, but it is used only when a SET_PARAGRAPH
            // arrives with the vibration preference on.
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Messages that arrive while the screen is finishing are dropped, so no dialog opens
            // and no fragment is updated on a closing activity.
            if (!isFinishing()) {
                switch (msg.what) {
                    case ServiceClient.SET_PARAGRAPH:
                        ArrayList<Map<String, Object>> nuevaListaParrafos = (ArrayList<Map<String, Object>>) msg.obj;
                        boolean batch = false;

                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // Vibration is off unless the user has turned it on.
                        boolean vibrar = settings.getBoolean("vibrar_al_recibir_texto", false);

                        if (vibrar) {
                            v.vibrate(150);
                        }

                        if (nuevaListaParrafos.size() > 1) {
                            batch = true;
                        }
                        showData(nuevaListaParrafos, batch);

                        break;
                    case ServiceClient.SALIR:
                        // Both the server closing the session and a refused connection reuse the
                        // leave dialog, where confirming saves the event and closes the screen.
                        exitDialog(null, getString(R.string.sesion_cerrada_servidor));
                        break;
                    case ServiceClient.REFUSED_CONN:
                        exitDialog(null, getString(R.string.refused_conn));
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }

    /**
     * Paired with setDownAnim, which finish applies when this screen closes.
     */
    public void setUpAnim() {
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    public void setDownAnim() {
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /**
     * Stores the new mode, refreshes the toolbar, and replaces the reader fragment. The references
     * for the other modes are nulled, so switching back builds a fresh fragment from the current
     * list. A mode with no case here, such as 0, changes only CURRENT_MODE and the toolbar.
     */
    public void cambiarModoLectura(int modo) {
        CURRENT_MODE = modo;
        if (historial) {
            // In history mode the title follows the stored event, so a name changed elsewhere, for
            // example in the editor, shows up on the next switch.
            Event e = dataHelper.getEventByEventId(Integer.parseInt(eventId));
            String title = e.getName();
            if (!titulo.equals(title)) {
                titulo = title;
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fft = fragmentManager.beginTransaction();
        // The toolbar is reset to close-and-leave first; modes 1 and 4 then replace the icon and
        // the click handler with a back arrow.
        changeTitleToolbarFromEditMode();
        if (historial) {
            // History paragraphs are reloaded from the database on every switch, which picks up
            // edits saved by the editor.
            mListParagraph = event.getMapParagraphs(new DataHelper(getApplicationContext()), Integer.parseInt(eventId));
        }
        switch (modo) {
            case 1:
                toolbar.setNavigationIcon(R.drawable.ic_flecha_atras);
                Utils.PARAGRAPH_FRAGMENT = null;
                Utils.EDITOR_FRAGMENT_CLIENT = null;
                if (Utils.WORD_FRAGMENT == null) {
                    Utils.WORD_FRAGMENT = FragmentWordMode.newInstance(titulo, historial, eventId, mListParagraph);
                }
                fft.replace(R.id.frame_layout_client, Utils.WORD_FRAGMENT, "1");
                fft.commit();
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cambiarModoLectura(2);
                    }
                });

                break;
            case 2:
                Utils.WORD_FRAGMENT = null;
                Utils.EDITOR_FRAGMENT_CLIENT = null;

                if (Utils.PARAGRAPH_FRAGMENT == null) {
                    Utils.PARAGRAPH_FRAGMENT = FragmentParagraphMode.newInstance(titulo, historial, eventId, mListParagraph);
                }
                fft.replace(R.id.frame_layout_client, Utils.PARAGRAPH_FRAGMENT, "2");
                fft.commit();
                break;
            case 4:
                toolbar.setNavigationIcon(R.drawable.ic_flecha_atras);
                getSupportActionBar().setTitle("*" + titulo);
                Utils.WORD_FRAGMENT = null;
                Utils.PARAGRAPH_FRAGMENT = null;
                if (Utils.EDITOR_FRAGMENT_CLIENT == null) {
                    // eventId is parsed to an int here because the editor takes a numeric id.
                    Utils.EDITOR_FRAGMENT_CLIENT = FragmentEditorMode.newInstance(titulo, mListParagraph, userType, Integer.parseInt(eventId));
                }
                fft.replace(R.id.frame_layout_client, Utils.EDITOR_FRAGMENT_CLIENT, "4");
                fft.commit();
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.EDITOR_FRAGMENT_CLIENT != null) {
                            Utils.EDITOR_FRAGMENT_CLIENT.hideInputMethod();
                        }
                        cambiarModoLectura(2);
                    }
                });
                break;
        }
    }

    /**
     * For a live event it asks first: yes takes the shown fragment's list, saves the event and
     * finishes, and no only closes the dialog. For a history event there is nothing to save, so it
     * finishes at once without asking.
     */
    private void exitDialog(String title, String message) {
        if (!historial) {
            // Stored so that onSaveInstanceState can carry it and the same dialog can be reopened
            // after rotation.
            this.message = message;
            showMessageOKCancel(title, message,
                    getString(R.string.si), getString(R.string.no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            salir = true;
                            // The displayed fragment's own list is taken so that what is saved
                            // matches what was shown; in editor mode or mode 0 mListParagraph is
                            // saved as it is.
                            if ((CURRENT_MODE == 2) && (Utils.PARAGRAPH_FRAGMENT != null)) {
                                mListParagraph = Utils.PARAGRAPH_FRAGMENT.getListParagraphs();
                            } else if (CURRENT_MODE == 1 && (Utils.WORD_FRAGMENT != null)) {
                                mListParagraph = Utils.WORD_FRAGMENT.getmListParagraphs();
                            }

                            Event.Companion.saveEvent(event, DataHelper.getInstance(getApplicationContext()), mListParagraph);

                            // Setting salir and eventSaved before finish lets onDestroy stop the
                            // service without sending unregister or saving a second time.
                            eventSaved = true;
                            finish();
                            dialog_message.cancel();
                            ifExitDialog = false;
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_message.cancel();
                            ifExitDialog = false;
                        }
                    });
        } else {
            salir = true;
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides any editor keyboard; in word mode it returns to paragraph mode, and every
        // other mode asks to leave. Returning true keeps the activity from closing on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Utils.EDITOR_FRAGMENT_CLIENT != null) {
                Utils.EDITOR_FRAGMENT_CLIENT.hideInputMethod();
            }
            if (CURRENT_MODE != 1) {
                exitDialog(null, getString(R.string.salir_evento));
            } else {
                cambiarModoLectura(2);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**************************************** MANAGE DIALOG MESSAGES FUNCTIONS *************************************/
    public void showMessageOKCancel(final String title, final String message, final String ok, String cancel,
                                    View.OnClickListener onClickOk, View.OnClickListener onClickCancel) {

        // Each call builds a new dialog and overwrites dialog_message, so only the latest one can
        // be cancelled through the field.
        dialog_message = new Dialog(this);
        dialog_message.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_message.setContentView(R.layout.dialog_message);
        // TITLE
        TextView txtTitle = (TextView) dialog_message.findViewById(R.id.dialog_Title);
        // A null title hides the title view, which is how exitDialog(null, message) shows a
        // message-only dialog.
        if (title != null) {
            txtTitle.setText(title);
        } else {
            txtTitle.setVisibility(View.GONE);
        }
        // MESSAGE
        TextView txtMessage = (TextView) dialog_message.findViewById(R.id.dialog_message);
        txtMessage.setText(message);
        // BTN OK
        Button bt_ok = (Button) dialog_message.findViewById(R.id.btn_ok_dialog);
        bt_ok.setText(ok);
        bt_ok.setOnClickListener(onClickOk);
        // BTN CANCEL
        Button btn_no = (Button) dialog_message.findViewById(R.id.btn_no_dialog);
        // A null cancel label hides the second button, leaving only the OK button.
        if (cancel != null) {
            btn_no.setText(cancel);
            btn_no.setOnClickListener(onClickCancel);
        } else {
            btn_no.setVisibility(View.GONE);
        }
        // Closing the dialog with back or a tap outside skips the button handlers, so this
        // listener is what clears the flag in that case.
        dialog_message.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ifExitDialog = false;
            }
        });
        dialog_message.show();
        // Set after show, so the flag is true only once the dialog is actually displayed.
        ifExitDialog = true;
    }

    @Override
    protected void onPause() {
        pause = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        pause = false;
        stop = true;
        super.onStop();
    }

    private boolean stop = false;

    @Override
    protected void onDestroy() {
        // A rotation skips the teardown, and so does a close without salir set; both still unbind
        // below.
        pause = false;
        // Si se sale del evento (no por giro de pantalla) paramos conexiones
        if ((!giroPantalla) && (salir)) {
            // Si no es un evento del historial, enviamos mensaje de desconexion
            if (!historial) {
                // Enviamos mensaje de Unsubscribe
                if (!eventSaved) {
                    try {
                        // Unregistering runs before the save, so the service stops sending to this
                        // screen's receiver.
                        Message msg = Message.obtain(null, ServiceClient.MSG_UNREGISTER_CLIENT);
                        mMensajeroEmisor.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Saves the last known paragraphs for a close that did not go through the
                    // leave dialog's save.
                    Event.Companion.saveEvent(event, DataHelper.getInstance(getApplicationContext()), mListParagraph);
                }
            }
            if (mServicio != null) {
                // The service was started with startService, so unbinding alone would not stop it;
                // stopSelf ends it.
                mServicio.stopSelf();
            }
        }
        // Only the current mode's static fragment reference is nulled, so the next screen creates
        // a new one rather than reusing this activity's fragment.
        switch (CURRENT_MODE) {
            case 1:
                Utils.WORD_FRAGMENT = null;
                break;
            case 2:
                Utils.PARAGRAPH_FRAGMENT = null;
                break;
            default:
                break;
        }
        // Unbinds on every destroy, rotation included, when a bind succeeded; a recreated screen
        // binds again through connect.
        if (mIsBound) {
            unbindService(mServiceConn);
            mIsBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        setDownAnim();
    }

    /**
     * Si se recibe un único párrafo con el mismo número de orden que el último
     * de la lista existente, se sustituye ese último por el recibido; si no,
     * el recibido se añade al final de la lista.
     */
    public void checkParagraphAndRemoveIfExist(ArrayList<Map<String, Object>> paragraphsReceived) {
        Double currentIndexParagraph, indexReceivedParagraph;
        if (mListParagraph != null && mListParagraph.size() > 0 && paragraphsReceived != null
                && paragraphsReceived.size() == 1) {
            // numorder has to be stored as a Double, or this cast throws. For example, if the last
            // held paragraph has 5.0 and 5.0 is received, the last one is replaced; if 6.0 is
            // received, it is appended after it.
            currentIndexParagraph = (Double) mListParagraph.get(mListParagraph.size() - 1).get("numorder");
            indexReceivedParagraph = (Double) paragraphsReceived.get(0).get("numorder");
            if (currentIndexParagraph.doubleValue() == indexReceivedParagraph.doubleValue()) {
                mListParagraph.remove(mListParagraph.size() - 1);
            }
            mListParagraph.add(paragraphsReceived.get(0));
        }
    }
}
