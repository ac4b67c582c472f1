/*
 * Builds the ordered list of seven Configuracion entries for the word-mode settings dialog,
 * reading titles and key/value arrays from the Context's resources on each call. It matches
 * CompleteSettingsOptions row for row, except that size uses its own arrays and key, and the
 * reading-speed row is filled in. ComponentesInterfaz.showSettingsOptions consumes the list in
 * order, and showSettingsItems stores the chosen value under each entry's key.
 */
package es.ua.abilityconnect.model.settingsoptions;

import android.content.Context;

import es.ua.abilityconnect.R;

import java.util.ArrayList;

public class WordSettingsOptions {


    public static ArrayList<Configuracion> getListOptionsSettings(Context context,
                                                                         boolean vibrate,
                                                                         boolean send) {
        ArrayList<Configuracion> configuraciones = new ArrayList<>();

        configuraciones.add(new Configuracion(R.id.dialog_change_mode, null, null, null,
                null, null, false , false, null));

        configuraciones.add(new Configuracion(R.id.dialog_text_color,
                context.getResources().getString(R.string.color_texto_y_fondo),
                context.getResources().getStringArray(R.array.completa_color_texto_fondo_keys),
                context.getResources().getStringArray(R.array.completa_color_texto_fondo_values),
                "settings_color_text_background", "negro_blanco", true , false, null));

        // Word-mode size has its own key, settings_size_text_word_mode, and its own
        // palabra_tamanyo arrays, so it stays independent of the standard-mode size and starts
        // from "82".
        configuraciones.add(new Configuracion(R.id.dialog_text_size,
                context.getResources().getString(R.string.size_texto),
                context.getResources().getStringArray(R.array.palabra_tamanyo_keys),
                context.getResources().getStringArray(R.array.palabra_tamanyo_values),
                "settings_size_text_word_mode",
                "82", true , false, null));

        // Color and font reuse the same keys as CompleteSettingsOptions, so a choice made in
        // either dialog applies to both.
        configuraciones.add(new Configuracion(R.id.dialog_tipo_fuente,
                context.getResources().getString(R.string.tipo_fuente),
                context.getResources().getStringArray(R.array.completa_fuente_keys),
                context.getResources().getStringArray(R.array.completa_fuente_values),
                "settings_type_font", "ArialMT", true , false, null));


        // When a value is picked under settings_speed_word_mode, showSettingsItems also calls
        // actualizarVelocidad on the word-mode activity, but only when no notebook fragment was
        // passed.
        configuraciones.add(new Configuracion(R.id.dialog_velocidad_texto,
                context.getResources().getString(R.string.velocidad_lectura),
                context.getResources().getStringArray(R.array.palabra_velocidad_keys),
                context.getResources().getStringArray(R.array.palabra_velocidad_values),
                "settings_speed_word_mode",
                "500", true , false, null));

        // As in the standard list, the vibrate and send flags fill the slot that decides the row's
        // switch handling, alongside the switch ids switch_vibrar and switch_enter.
        configuraciones.add(new Configuracion(R.id.dialog_vibrar_al_recibir_texto, null, null, null, "vibrar_al_recibir_texto", null, vibrate, true, R.id.switch_vibrar ));
        configuraciones.add(new Configuracion(R.id.dialog_enviar_solo_enter, null, null, null, "enviar_solo_enter", null,
                send , true, R.id.switch_enter));

        return configuraciones;
    }

}
