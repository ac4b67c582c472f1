/*
 * Screen where the user names a new transmission session and picks Bluetooth, Wi-Fi or both before
 * ActivityTransmitter is started. The create button settles the title, falling back to a
 * date-based one. Wi-Fi alone goes straight to crearNuevaSesion; Bluetooth enters a chain of
 * location check, runtime location permission and adapter enabling. Each step that needs the user
 * leaves through a system dialog or screen, and onActivityResult or onRequestPermissionsResult
 * then calls prepararBluetooth again, so that method re-runs until every condition holds. The
 * Wi-Fi switch is tied to the login state, and messages go through one custom dialog kept in
 * dialogMessage.
 */
package es.ua.abilityconnect.view.activities;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.network.CreateEventTask;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityNewSession extends AppCompatActivity {

    /**
     * Most recently shown dialog from showMessageOKCancel; each OK/No listener cancels whatever is
     * stored here, so it is replaced on every new message.
     */
    private Dialog dialogMessage;

    private Switch bluetooth;
    private Switch wifi;
    private EditText titulo;
    private Button crearSesion;
    /**
     * Set only in prepararBluetooth on Lollipop and later; while null, activarBluetooth treats
     * Bluetooth as off and asks to enable it.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private boolean isBluetoothChecked = false;
    private boolean ifExitDialog = false;
    /**
     * Null until onCreateOptionsMenu runs, which can be after onResume, hence the null checks
     * wherever the menu items are toggled.
     */
    private Menu mMenu;
    private boolean bluetoothIsReady=false;

    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell apart which
     * prompt is answering; PRIMERA_ACTIVIDAD marks the login screen opened from the Wi-Fi switch.
     */
    private static final int REQUEST_ENABLE_BT = 3;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 2;
    private static final int PRIMERA_ACTIVIDAD = 1;
    private static final int INTENTLOCATION = 4;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Runs after returning from the login screen or settings, so the sign-in/log-out items
        // follow the current login state.
        if (UserPreferences.Companion.isLoggedIn(getApplicationContext())) {
            if (mMenu!=null) {
                mMenu.findItem(R.id.exit).setVisible(true);
                mMenu.findItem(R.id.sign_in).setVisible(false);
            }
        }else{
            if (mMenu!=null) {
                mMenu.findItem(R.id.exit).setVisible(false);
                mMenu.findItem(R.id.sign_in).setVisible(true);
            }
            // onActivityResult has no branch for the login screen; when the user comes back still
            // logged out, the Wi-Fi switch is unchecked here instead.
            if (wifi.isChecked())
                wifi.setChecked(false);
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_sesion);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set a custom icon for the default back button
        toolbar.setNavigationIcon(getDrawable(R.drawable.close));
        }
        else{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setTitle(getText(R.string.crear_nueva_sesion));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        crearSesion = findViewById(R.id.button_crear_sesion);
        bluetooth = findViewById(R.id.switch_bluetooth);
        wifi = findViewById(R.id.switch_wifi);
        titulo = findViewById(R.id.title);
        ScrollView scrollView = findViewById(R.id.sv_new_session);

        // The title starts non-focusable so the keyboard does not open with the screen; the touch
        // listener below makes it editable only on a real tap.
        titulo.setFocusable(false);
        titulo.setCursorVisible(false);

        titulo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Titles longer than 8 characters are cut while Bluetooth is on. Typing a 9th
                // character gives length 9, and dialogMaxCharacters trims it back to 8. The
                // trimmed text fires this watcher again, but length 8 does not trigger another
                // cut.
                if (bluetooth.isChecked() && s.length() > 8) dialogMaxCharacters();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Touching anywhere in the scroll view takes focus from the title and hides the keyboard;
        // returning false lets the scroll view still handle the touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (titulo.isFocused()) {
                    titulo.setFocusable(false);
                    titulo.setCursorVisible(false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(titulo.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Returning false lets the EditText process the same touch, so focus and the cursor land
        // where the user tapped.
        titulo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                titulo.setCursorVisible(true);
                titulo.setFocusableInTouchMode(true);
                return false;
            }
        });

        titulo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    titulo.setFocusable(false);
                    titulo.setCursorVisible(false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(titulo.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });



        // Runs on every click, whether it turns Bluetooth on or off, so a long title is trimmed to
        // 8 characters as soon as the switch is touched.
        bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titulo.getText().length()>8) dialogMaxCharacters();
            }
        });

        wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing Wi-Fi while logged out opens the login screen; if the user returns
                // without logging in, onResume unchecks the switch.
                if (!UserPreferences.Companion.isLoggedIn(getApplicationContext())){
                    Intent intent = new Intent().setClass(ActivityNewSession.this,ActivityLogin.class);
                    startActivityForResult(intent, PRIMERA_ACTIVIDAD);
                    setUpAnim();
                }
            }
        });

        crearSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s_title = titulo.getText().toString();
                // An empty title is replaced with the date-based title, so s_title is never empty
                // past this point.
                if (s_title.isEmpty()) s_title = getTitleDate();

                // Only a warning; with neither switch checked, neither branch below matches and
                // nothing else happens.
                if (!bluetooth.isChecked() && !wifi.isChecked()) {
                    Toast.makeText(ActivityNewSession.this, "Tiene que elegir el tipo de sesión que quiere crear (Bluetooth o Wi-Fi)", Toast.LENGTH_SHORT).show();
                }

                if (!s_title.isEmpty()) {
                    // Bluetooth takes priority: when both switches are on, this branch runs, and
                    // prepararBluetooth later passes wifi=true to crearNuevaSesion.
                    if (bluetooth.isChecked()) {
                        if (Utils.Companion.isBluetoothCompatible(getApplicationContext())) {
                            // A location check failure sends the user to the location settings,
                            // and onActivityResult with INTENTLOCATION retries from here.
                            if (checkLocation()) {
                                prepararBluetooth();
                            } else {
                                enableLocation();
                            }
                        } else {
                            showMessageOKCancel(null, getString(R.string.dispositivo_no_compatible), getString(R.string.aceptar), null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogMessage.cancel();
                                }
                            }, null);
                        }




                    } else if (wifi.isChecked()) {
                        crearNuevaSesion(s_title, false, true);
                    }
                } else {
                    Toast.makeText(ActivityNewSession.this, getString(R.string.title_is_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setUpAnim(){
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    public void setDownAnim(){
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /**
     * Produces "TX" plus day, month and two-digit year (ddMMyy), always 8 characters, which fits
     * the 8-character limit enforced for Bluetooth titles. Formatting and parsing with "yyMMdd"
     * turns the current time into midnight of the same day; on a parse failure the unmodified
     * current date is used.
     */
    private String getTitleDate() {
        DateFormat df = new SimpleDateFormat("yyMMdd", new Locale("es","ES"));
        Date date = new Date();
        try {
            date = df.parse(df.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "TX" + android.text.format.DateFormat.format("ddMMyy", date);

    }

    /**
     * Builds the intent for ActivityTransmitter with the title and both transport flags. For Wi-Fi
     * it starts only after the remote event exists; for Bluetooth alone it starts right away.
     * Neither flag set does nothing.
     */
    private void crearNuevaSesion(String s_title,boolean ble,boolean wifi) {
        Intent intent = new Intent().setClass(ActivityNewSession.this, ActivityTransmitter.class);
        intent.putExtra("TITULO",s_title);
        intent.putExtra("BLUETOOTH",ble);
        intent.putExtra("WIFI",wifi);
        // Default event id is the local database's last id plus one (e.g. last id 7 gives 8); the
        // Wi-Fi path overwrites it with the id returned by CreateEventTask.
        intent.putExtra("eventId",DataHelper.getInstance(getApplicationContext()).getLastEventId()+1);

       // Wi-Fi, with or without Bluetooth, needs a network connection first; offline only a toast
       // is shown and the screen stays open.
       if (wifi) {
            if (Utils.Companion.isOnLine(getApplicationContext())) {
                // The task creates the event on a background thread and hands its id to
                // onPostExecute on the main thread, so the transmitter starts only after the event
                // is created. No event id (the task gives -1 or 0 then) keeps this screen open and
                // shows an error toast.
                new CreateEventTask(getApplicationContext()) {
                    @Override
                    protected void onPostExecute(Integer create) {
                        if (create > 0) {
                            intent.putExtra("eventId", create);
                            startActivity(intent);
                            setUpAnim();
                            // The toast wording depends on whether Bluetooth is also part of the
                            // session.
                            Toast.makeText(ActivityNewSession.this, (ble ? getString(R.string.create_session_wifi_ble) : getString(R.string.create_session_wifi)) + " " + s_title, Toast.LENGTH_SHORT).show();
                            finishWithDelay();
                        } else {
                            Toast.makeText(ActivityNewSession.this, getString(R.string.create_session_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute(s_title);
            } else {
                Toast.makeText(ActivityNewSession.this, getString(R.string.create_session_error_internet_unable), Toast.LENGTH_SHORT).show();
            }
        } else if (ble){
                startActivity(intent);
                setUpAnim();
                Toast.makeText(ActivityNewSession.this, getString(R.string.create_session_ble) + " " + s_title, Toast.LENGTH_SHORT).show();
                finishWithDelay();
            }
    }

    /**
     * Closes this screen one second (1000 ms) after the transmitter is started. finish runs on the
     * Timer's thread, and the overridden finish adds the slide-down animation.
     */
    public void finishWithDelay() {
        TimerTask oneSecond = new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };
        new Timer().schedule(oneSecond, 1000);
    }

    /**
     * Opens the system location settings for result INTENTLOCATION; onActivityResult then repeats
     * the location check. Cancel just closes the dialog.
     */
    private void enableLocation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.necessary_enable_location));
            // "Yes" button: opens the location settings
            builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, INTENTLOCATION);
                    setUpAnim();
                }
            });
            builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            builder.show();
    }

    /**
     * Only on API level 23 (M) exactly is location looked at: it counts as off when both GPS and
     * network providers are disabled. On every other version it returns true. An exception from a
     * provider query leaves that provider counted as disabled.
     */
    private boolean checkLocation() {
        boolean gpsEnable = true;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            boolean gps_enabled = false;
            boolean network_enabled = false;

            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            if (!gps_enabled && !network_enabled) {
                gpsEnable = false;
            }
        }
        return gpsEnable;
    }

    /**
     * Re-entered from the create button, the permission result and the Bluetooth-enable result
     * until permission is granted and the adapter is on. Only then, and only on Lollipop and
     * later, does it create the session.
     */
    public void prepararBluetooth(){
        if (Utils.Companion.isBluetoothCompatible(getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
            /* Comprobando permisos*/
            boolean permisos = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Without fine location permission, the request is sent, directly or after an
                // explanatory dialog. permisos stays false, so this pass ends and
                // onRequestPermissionsResult calls back in.
                if (ContextCompat.checkSelfPermission(ActivityNewSession.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(ActivityNewSession.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showMessageOKCancel(null, getString(R.string.solicitar_permiso_ble), getString(R.string.aceptar), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(ActivityNewSession.this,
                                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                                dialogMessage.cancel();
                                ifExitDialog = false;
                            }
                        }, null);

                    } else {
                        ActivityCompat.requestPermissions(ActivityNewSession.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION);
                    }
                } else {
                    permisos = true;
                }
            } else {
                // Before Marshmallow, permissions are granted at install time, so no runtime
                // request is needed.
                permisos = true;
            }

            // activarBluetooth may start the system enable prompt and return false; a positive
            // answer reaches onActivityResult, which calls this method again.
            if (permisos && activarBluetooth()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    bluetoothIsReady=true;
                    // The title is read again here because this method can run later, from a
                    // result callback, rather than from the create button.
                    String s_title = titulo.getText().toString();
                    if (s_title.isEmpty()) s_title = getTitleDate();
                    if (wifi.isChecked()) {
                        crearNuevaSesion(s_title, true, true);
                    } else {
                        crearNuevaSesion(s_title, true, false);
                    }
                }
            }
        } else {
            showMessageOKCancel(null, getString(R.string.dispositivo_no_compatible), getString(R.string.aceptar), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMessage.cancel();
                    ifExitDialog = false;
                }
            }, null);
        }
    }

    /**
     * Returns true only when an adapter exists and is enabled; otherwise it starts the system
     * request and returns false, so the caller stops and waits for onActivityResult.
     */
    private boolean activarBluetooth() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            setUpAnim();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK means Bluetooth is now on, so the Bluetooth chain resumes; a cancel only shows
        // a message and the session is not created.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                prepararBluetooth();
            } else if (resultCode == RESULT_CANCELED) {
                showMessageOKCancel(null, getString(R.string.solicitar_activar_ble_cancelado), getString(R.string.aceptar), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMessage.cancel();
                        ifExitDialog = false;
                    }
                }, null);
            }
        }

        // After the location settings screen, the check is retried only for a Bluetooth-only
        // session with a title the user typed. With an empty title field nothing happens, even
        // though the create button would have used a date title.
        if (requestCode == INTENTLOCATION && bluetooth.isChecked() && !wifi.isChecked() && !titulo.getText().toString().isEmpty()){
            if (Utils.Companion.isBluetoothCompatible(getApplicationContext())) {
                if (checkLocation()) {
                    prepararBluetooth();
                } else {
                    enableLocation();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // An empty grantResults array counts as a denial, as does a refused permission;
                // both show the cancelled-permission message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    prepararBluetooth();
                else {
                    showMessageOKCancel(null, getString(R.string.solicitar_permiso_ble_cancelado), getString(R.string.aceptar), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogMessage.cancel();
                            ifExitDialog = false;
                        }
                    }, null);
                }
                return;
            }
        }
    }

    /**
     * Precondition: the title holds more than 8 characters, otherwise subSequence(0, 8) would
     * throw. Both callers check length > 8 first. Keeps the first 8 characters and puts the cursor
     * at the end.
     */
    private void dialogMaxCharacters() {
       showMessageOKCancel(null, getString(R.string.max_caracteres), getString(R.string.aceptar), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.cancel();
                ifExitDialog = false;
            }
        }, null);

        titulo.setText(titulo.getText().subSequence(0,8).toString());
        titulo.setSelection(8);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Each menu title is rebuilt with its icon through Utils.Companion.menuIconWithText, so
        // icon and text appear together in the overflow menu.
        menu.findItem(R.id.ayuda).setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.ic_help),getResources().getString(R.string.ayuda)));
        menu.findItem(R.id.ajustes).setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.settings),getResources().getString(R.string.ajustes_generales)));
        menu.findItem(R.id.exit).setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.exit_to_app),getResources().getString(R.string.cerrar_sesion_titulo)));
        menu.findItem(R.id.sign_in).setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.ic_sign_in),getResources().getString(R.string.iniciar_sesion)));

        // Only one of "sign in" and "log out" is visible, depending on login state; the menu
        // resource hides both.
        if (!UserPreferences.Companion.isLoggedIn(getApplicationContext())) {
            menu.findItem(R.id.exit).setVisible(false);
            menu.findItem(R.id.sign_in).setVisible(true);
        } else {
            menu.findItem(R.id.sign_in).setVisible(false);
            menu.findItem(R.id.exit).setVisible(true);
        }
        // Kept so onResume and the log-out dialog can flip the sign-in/log-out items after the
        // menu has been created.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns true so the event is not passed on; the home/back button
        // falls through to the default handling.
        switch (item.getItemId()) {
            case R.id.ayuda:
                Intent intent = new Intent(this,ActivityHelp.class);
                startActivity(intent);
                setUpAnim();
                return true;

            case R.id.ajustes:
                Intent intent_settings = new Intent(getApplication(), ActivitySettings.class);
                startActivity(intent_settings);
                setUpAnim();
                return true;

            case R.id.exit:
                exitDialog();
                return true;

            case R.id.sign_in:
                Intent sign_in_intent = new Intent(getApplication(), ActivityLogin.class);
                startActivity(sign_in_intent);
                setUpAnim();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Confirms log-out. "Yes" clears the login through UserPreferences and swaps the menu to show
     * sign-in; both buttons close the dialog.
     */
    private void exitDialog() {
        showMessageOKCancel(getString(R.string.cerrar_sesion_titulo), getString(R.string.cerrar_sesion_mensaje), getString(R.string.si), getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferences.Companion.logout(getApplicationContext());
                if (mMenu!=null){
                    mMenu.findItem(R.id.exit).setVisible(false);
                    mMenu.findItem(R.id.sign_in).setVisible(true);
                }
                dialogMessage.cancel();
                ifExitDialog = false;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.cancel();
                ifExitDialog = false;
            }
        });
    }

    /**
     * Builds a fresh Dialog from R.layout.dialog_message on each call and stores it in
     * dialogMessage so the listeners can cancel it. A null title hides the title view, and a null
     * noString hides the second button. Listeners must cancel the dialog themselves, because the
     * buttons do not close it.
     */
    private void showMessageOKCancel(String title, String message, String okString, String noString, final View.OnClickListener okListener, final View.OnClickListener noListener) {
        dialogMessage = new Dialog(ActivityNewSession.this);
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setContentView(R.layout.dialog_message);

        TextView tv_title = dialogMessage.findViewById(R.id.dialog_Title);
        if (title != null) tv_title.setText(title);
        else tv_title.setVisibility(View.GONE);

        TextView tv_message = dialogMessage.findViewById(R.id.dialog_message);
        tv_message.setText(message);

        Button okButton = dialogMessage.findViewById(R.id.btn_ok_dialog);
        okButton.setText(okString);
        okButton.setOnClickListener(okListener);

        Button noButton = dialogMessage.findViewById(R.id.btn_no_dialog);
        if (noString != null) {
            noButton.setText(noString);
            noButton.setOnClickListener(noListener);
        } else {
            noButton.setVisibility(View.GONE);
        }

        dialogMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ifExitDialog = false;
            }
        });

        dialogMessage.show();

        ifExitDialog = true;
    }

    @Override
    public void finish() {
        super.finish();
        setDownAnim();
    }
}
