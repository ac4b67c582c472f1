/*
 * Static helpers that build and show Dialogs shared by several screens: a message with one or two
 * buttons, a reading-mode chooser that starts ActivityClient, and a two-level settings dialog.
 * showSettingsOptions lays out rows from a Configuracion list. Switch rows write booleans straight
 * to the default SharedPreferences, and other rows open showSettingsItems. That method lists the
 * allowed values, marks the stored one, saves a new choice and asks the caller's fragment or
 * activity and the current mode's fragment in Utils to redraw. State is kept in static fields: the
 * last event, its id, name and device, the value rows and the dialog-open flags.
 */
package es.ua.abilityconnect.model.utils;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.adapters.SettingsItemsAdapter;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.settingsoptions.Configuracion;
import es.ua.abilityconnect.view.activities.ActivityClient;
import es.ua.abilityconnect.view.activities.ActivityEditorWordMode;
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase con componentes de la interfaz compartidos entre varias activitys
 */

public class ComponentesInterfaz extends AppCompatActivity  {


    /**
     * Used as Intent extra names for the bluetooth and wifi booleans in the reading-mode Intent.
     */
    public static final String BLUETOOTH = "BLUETOOTH";
    public static final String WIFI = "WIFI";

    /**
     * These flags are set to true only after the matching dialog's show() call; the listeners
     * below set them back to false.
     */
    private static boolean isShowDialogSettingItems = false;
    private static boolean isShowDialog = false;
    public static boolean isShowDialogReadingMode = false;

    /**
     * Holds the most recent message dialog so other code can reach it; each showMessageOKCancel
     * call replaces the reference.
     */
    public static Dialog dialogMessage = null;

    /**
     * Shared between showSettingsItems and its item-click listener, and rebuilt each time a value
     * list opens.
     */
    private static List<RowSettingsItems> rows;
    /**
     * Starts as an empty Event so showDialogReadingMode can run with a null event before any event
     * has been passed.
     */
    private static Event lastEvent = new Event();
    /**
     * These three are copied from lastEvent on each showDialogReadingMode call, even if no mode is
     * then chosen, and stay null until the first call.
     */
    public static Integer eventID = null;
    public static String eventName = null;
    public static BluetoothDevice device = null;

    /**
     * The buttons only run the caller's listeners and do not close the dialog themselves. A null
     * title hides the title view, and a null cancel hides the second button, so onNoClick is then
     * never attached.
     */
    public static void showMessageOKCancel(final Context context, String title, String message,
                                           String okay, String cancel,
                                           View.OnClickListener onYesClick,
                                           View.OnClickListener onNoClick) {

        dialogMessage = new Dialog(context);
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setContentView(R.layout.dialog_message);

        TextView dialogTitle = (TextView) dialogMessage.findViewById(R.id.dialog_Title);
        if (title != null) dialogTitle.setText(title);
        else dialogTitle.setVisibility(View.GONE);
        TextView dialogMessageTv = (TextView) dialogMessage.findViewById(R.id.dialog_message);
        dialogMessageTv.setText(message);
        Button okButton = (Button) dialogMessage.findViewById(R.id.btn_ok_dialog);
        okButton.setText(okay);
        okButton.setOnClickListener(onYesClick);
        Button noButton = (Button) dialogMessage.findViewById(R.id.btn_no_dialog);
        if (cancel != null) {
            noButton.setText(cancel);
            noButton.setOnClickListener(onNoClick);
        }
        else noButton.setVisibility(View.GONE);


        dialogMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        dialogMessage.show();

    }




    /**
     * The Intent is filled once, before the dialog shows, so both mode rows launch with the same
     * event data. A null event reuses whatever lastEvent holds.
     */
    public static void showDialogReadingMode(final Context context, Event event, final boolean bluetooth, final boolean wifi, final boolean historial) {
        final Dialog dialogReadingMode = new Dialog(context);
        dialogReadingMode.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReadingMode.setContentView(R.layout.dialog_historial_options);

        // With a null event, the last event kept in lastEvent is reused. Before any event is
        // passed, that is a new Event().
        if (event != null) {
            lastEvent = event;
        }

        final Intent sesion = new Intent(context, ActivityClient.class);
        sesion.putExtra("TITLE", lastEvent.getName());
        sesion.putExtra(ComponentesInterfaz.BLUETOOTH, bluetooth );
        sesion.putExtra("HISTORIAL", historial);
        sesion.putExtra(ComponentesInterfaz.WIFI, wifi );
        sesion.putExtra("EVENTID", lastEvent.getEventId());
        ComponentesInterfaz.eventID = lastEvent.getEventId();
        ComponentesInterfaz.eventName = lastEvent.getName();
        ComponentesInterfaz.device = lastEvent.getDevice();

        // DEVICE is added only when bluetooth is true; with wifi alone the Intent has no device
        // extra.
        if (bluetooth) sesion.putExtra("DEVICE", lastEvent.getDevice());
        TableRow modoCompleto = (TableRow) dialogReadingMode.findViewById(R.id.modo_completo);
        modoCompleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full mode starts the Intent as built, without a CURRENT_MODE extra.
                context.startActivity(sesion);
                dialogReadingMode.cancel();
                isShowDialogReadingMode = false;
            }
        });

        TableRow modoPalabra = (TableRow) dialogReadingMode.findViewById(R.id.modo_palabra);
        modoPalabra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy keeps CURRENT_MODE off the shared sesion Intent, so a later tap on the
                // full-mode row is not affected.
                context.startActivity(new Intent(sesion).putExtra("CURRENT_MODE", Utils.WORD_MODE));
                dialogReadingMode.cancel();
                isShowDialogReadingMode = false;
            }
        });



        dialogReadingMode.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isShowDialogReadingMode = false;
            }
        });

        dialogReadingMode.show();
        isShowDialogReadingMode = true;

    }

    /**
     * Every entry must name a row present in dialog_settings, because hidden and shown entries
     * alike look up their row by id. fragment and wordMode are passed on unchanged to the value
     * list.
     */
    public static void showSettingsOptions(final Context context,
                                           final int currentMode,
                                           ArrayList<Configuracion> configuraciones,
                                           final IFragmentNotebook fragment,
                                           final ActivityEditorWordMode wordMode) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        TableRow menuItem;

        // Only the first entry that is shown, in list order, gets background_dialog_item; later
        // shown rows keep the layout's own background.
        boolean firstItem = false;
        for (final Configuracion conf : configuraciones) {
            if (conf.isShow()) {
                if (!firstItem){
                    menuItem = (TableRow) dialog.findViewById(conf.getIdOpcionConfiguracion());
                    menuItem.setBackgroundResource(R.drawable.background_dialog_item);
                    firstItem = true;
                }
                // A switch's starting state comes from the stored boolean under its key, false
                // when nothing is stored. Each toggle is written at once with apply().
                if (conf.isSwitch()) {
                    Switch optionSwitch = (Switch) dialog.findViewById(conf.getIdSwitch());
                    optionSwitch.setChecked(sharedPref.getBoolean(conf.getKey(), false));
                    optionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPref.edit().putBoolean(conf.getKey(), true).apply();
                            } else {
                                sharedPref.edit().putBoolean(conf.getKey(), false).apply();

                            }
                        }
                    });

                } else {
                    // A tap opens the value list with this entry's title, arrays, key and default.
                    menuItem = (TableRow) dialog.findViewById(conf.getIdOpcionConfiguracion());
                    menuItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSettingsItems(context, currentMode, conf.getTitleMenu(),
                                    conf.getArrayKeys(), conf.getArrayValues(),
                                    conf.getKey(), conf.getDefaultValue(), fragment, wordMode);
                        }
                    });
                }
            } else {
                menuItem = (TableRow) dialog.findViewById(conf.getIdOpcionConfiguracion());
                menuItem.setVisibility(View.GONE);
            }
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isShowDialog = false;
            }
        });

        dialog.show();
        isShowDialog = true;

    }

    /**
     * keys gives the visible labels and values the stored strings, as parallel arrays indexed
     * together. The loop runs over keys, so values must be at least as long.
     */
    private static void showSettingsItems(final Context context,
                                             final int currentMode,
                                             String title,
                                             String[] keys,
                                             String[] values,
                                             final String key,
                                             String defaultValue,
                                             final IFragmentNotebook fragment,
                                             final ActivityEditorWordMode wordMode) {
        final Dialog dialogSettingItems = new Dialog(context);
        dialogSettingItems.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSettingItems.setContentView(R.layout.dialog_settings_items);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);


        TextView dialogTitle = (TextView) dialogSettingItems.findViewById(R.id.dialog_Title);
        dialogTitle.setText(title);

        rows = new ArrayList<>();
        //Initialise list of rows
        for (int i = 0; i < keys.length; i++) {
            RowSettingsItems row = new RowSettingsItems();
            row.setTitle(keys[i]);
            row.setValue(values[i]);
            row.setKey(key);

            // A row is checked when the stored string, or defaultValue if nothing is stored,
            // equals its value. For example, with settings_size_text_standard_mode unset and
            // default "32", the row whose value is "32" is checked. If no value matches, no row is
            // checked.
            if (sharedPref.getString(key,  defaultValue).equals(values[i])) row.setChecked(true);
            ComponentesInterfaz.rows.add(row);
        }


        RecyclerView listOptions = (RecyclerView) dialogSettingItems.findViewById(R.id.list_items);
        listOptions.setLayoutManager(new LinearLayoutManager(context));

        // This adapter shows the rows and gets no listener. A second adapter over the same rows
        // list, built with a listener, is used only to catch touches.
        final SettingsItemsAdapter mAdapter = new SettingsItemsAdapter(rows, context, null);
        listOptions.setAdapter(mAdapter);

        listOptions.addOnItemTouchListener(new SettingsItemsAdapter(rows, context, new SettingsItemsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the row that is already checked saves nothing and only closes the list.
                if (!rows.get(position).isChecked()) {
                    //Guardar el valor en la configuración.
                    rows.get(position).setSetting(context);
                    // The display adapter redraws from the shared rows. A notebook fragment is
                    // refreshed in preference to the word-mode activity, and only one of the two
                    // is refreshed.
                    mAdapter.notifyDataSetChanged();

                    if (fragment != null) {
                        fragment.prepareTextView();
                    } else if (wordMode != null){
                        wordMode.prepareTextView();

                        if (key.equals("settings_speed_word_mode")){
                            wordMode.actualizarVelocidad();
                        }
                    }


                    // WORD_MODE also refreshes the word fragment, PARAGRAPH_MODE the paragraph
                    // fragment and EDITOR_MODE_CLIENT the editor fragment, when they exist.
                    if (currentMode == Utils.WORD_MODE && Utils.WORD_FRAGMENT != null) {
                        Utils.WORD_FRAGMENT.prepareTextView();
                    } else if (currentMode == Utils.PARAGRAPH_MODE && Utils.PARAGRAPH_FRAGMENT != null) {
                        Utils.PARAGRAPH_FRAGMENT.prepareTextView();
                    } else if (currentMode == Utils.EDITOR_MODE_CLIENT && Utils.EDITOR_FRAGMENT_CLIENT != null) {
                        Utils.EDITOR_FRAGMENT_CLIENT.prepareTextView();
                    }
                }
                // The value list closes after every tap, whether or not the setting changed.
                dialogSettingItems.cancel();
                isShowDialogSettingItems = false;

            }
        }));

        // This listener clears isShowDialog, not isShowDialogSettingItems; the item-click path
        // above clears that one.
        dialogSettingItems.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isShowDialog = false;
            }
        });

        dialogSettingItems.show();
        isShowDialogSettingItems = true;
    }


}
