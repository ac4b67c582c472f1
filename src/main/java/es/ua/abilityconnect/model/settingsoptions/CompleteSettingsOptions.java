/*
 * Builds the ordered list of seven Configuracion entries for the settings dialog whose text size
 * is stored under settings_size_text_standard_mode. Titles and key/value arrays are read from the
 * Context's resources on every call, and a new list is returned each time.
 * ComponentesInterfaz.showSettingsOptions walks the list in order, so an entry's position decides
 * which shown row gets the first-item background.
 */
package es.ua.abilityconnect.model.settingsoptions;

import android.content.Context;

import es.ua.abilityconnect.R;

import java.util.ArrayList;

public class CompleteSettingsOptions {


    public static ArrayList<Configuracion> getListOptionsSettings(Context context,
                                                                         boolean vibrate,
                                                                         boolean send) {
        ArrayList<Configuracion> configuraciones = new ArrayList<>();

        // The change-mode and reading-speed entries carry only their row id, with nulls and both
        // flags false; only WordSettingsOptions gives the speed row real arrays, a key and a
        // default.
        configuraciones.add(new Configuracion(R.id.dialog_change_mode, null, null, null,
                null, null, false , false, null));

        configuraciones.add(new Configuracion(R.id.dialog_text_color,
                context.getResources().getString(R.string.color_texto_y_fondo),
                context.getResources().getStringArray(R.array.completa_color_texto_fondo_keys),
                context.getResources().getStringArray(R.array.completa_color_texto_fondo_values),
                "settings_color_text_background", "negro_blanco", true , false, null));

        // Size pairs the completa_tamanyo arrays with the key settings_size_text_standard_mode and
        // "32", the same key and starting value that TextSizePreference reads and writes.
        configuraciones.add(new Configuracion(R.id.dialog_text_size,
                context.getResources().getString(R.string.size_texto),
                context.getResources().getStringArray(R.array.completa_tamanyo_keys),
                context.getResources().getStringArray(R.array.completa_tamanyo_values),
                "settings_size_text_standard_mode",
                "32", true , false, null));

        configuraciones.add(new Configuracion(R.id.dialog_tipo_fuente,
                context.getResources().getString(R.string.tipo_fuente),
                context.getResources().getStringArray(R.array.completa_fuente_keys),
                context.getResources().getStringArray(R.array.completa_fuente_values),
                "settings_type_font", "ArialMT", true , false, null));


        configuraciones.add(new Configuracion(R.id.dialog_velocidad_texto, null, null, null, null, null, false, false, null));

        // vibrate and send fill the argument slot that is true for the list entries and false for
        // the placeholder rows, and each is paired with its switch id.
        configuraciones.add(new Configuracion(R.id.dialog_vibrar_al_recibir_texto, null, null, null, "vibrar_al_recibir_texto", null, vibrate, true, R.id.switch_vibrar ));
        configuraciones.add(new Configuracion(R.id.dialog_enviar_solo_enter, null, null, null, "enviar_solo_enter", null,
                send , true, R.id.switch_enter));

        return configuraciones;
    }

}
