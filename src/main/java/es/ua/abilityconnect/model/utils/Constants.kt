package es.ua.abilityconnect.model.utils

import android.content.ComponentName

object Constants {

    @JvmField var DEBUG_MODE = true

    // Variables utilizadas para el reconocimiento de voz
    @JvmField val MSG_RECOGNIZER_START_LISTENING = 0
    /**
     * Message codes run 0 to 14 with no gaps or repeats, so a handler can switch on them. Changing
     * one value can make it equal to another in the range.
     */
    @JvmField var MSG_RECOGNIZER_RESTART_LISTENING = 1
    @JvmField var MSG_RECOGNIZER_CANCEL = 2
    @JvmField var MSG_REGISTER_CLIENT = 3
    @JvmField var MSG_UNREGISTER_CLIENT = 4
    @JvmField var MSG_SET_TEXT = 5
    @JvmField var MSG_RECOGNIZED_TEXT = 6
    /**
     * This request code shares the 0 to 14 numbering, so keep it distinct from the message codes
     * around it.
     */
    @JvmField var AUDIO_RECORD_REQUEST_CODE = 7
    @JvmField var MSG_RECOGNIZER_DESTROY = 8
    @JvmField var MSG_RECOGNIZER_ERROR_FROM_SERVER = 9
    @JvmField var MSG_RECOGNIZER_INSSUFICIENT_PERMISSIONS = 10
    @JvmField var MSG_RECOGNIZER_CREATE_PARAGRAPH = 11
    @JvmField var MSG_ERROR_RECOGNIZER_AVAILABLE = 12
    /**
     * The two modes continue the same sequence, so a mode value never equals a recognizer message
     * code.
     */
    @JvmField var PARAGRAPH_MODE = 13
    @JvmField var WORD_MODE = 14

    // Nombre del método del servidor utilizado para enviar el contacto
    @JvmField var EXECUTE_CONTACT = "executeContact"

    // Nombre del paquete de Google App necesario para los ajustes de los idiomas
    @JvmField var PACKAGE_NAME_GOOGLE_APP = "com.google.android.googlequicksearchbox"

    // Array con todas posibles rutas para los ajustes de Google
    @JvmField val googleSettingsVoiceComponents = arrayOf(ComponentName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.settingsui.VoiceSearchPreferences"), ComponentName("com.google.android.voicesearch", "com.google.android.voicesearch.VoiceSearchPreferences"), ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.VoiceSearchPreferences"), ComponentName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences"))

    // Clave de la preferencia del color del texto del transmisor/receptor
    @JvmField var key_settings_color_text_background = "settings_color_text_background"

    // Clave de la preferencia del tipo de fuente del transmisor/receptor
    @JvmField var key_settings_type_font = "settings_type_font"

    // Clave de la preferencia del tamaño del texto del transmisor/receptor en modo estándar
    @JvmField var key_settings_size_text_standard_mode = "settings_size_text_standard_mode"

    // Clave de la preferencia del tamaño del texto del transmisor/receptor en modo palabra
    @JvmField val key_settings_size_text_word_mode = "settings_size_text_word_mode"

    // Clave de la preferencia de la velocidad del texto del transmisor/receptor en modo palabra
    @JvmField val key_settings_speed_word_mode = "settings_speed_word_mode"

    // Clave de la preferencia de si utilizar o no Wifi del transmisor/receptor
    @JvmField var key_settings_wifi = "settings_wifi"

    // Clave de la preferencia de si utilizar o no el reconocimiento de voz inteligente
    @JvmField var key_settings_speech_intelligent = "switch_speech_intelligent"

    // Clave de la preferencia de si enviar el mensaje de texto pulsando solo el enter
    @JvmField var key_enviar_solo_enter = "enviar_solo_enter"

    /**
     * These values 1 to 5 overlap MSG_RECOGNIZER_* codes 1 to 5. One handler switching on both
     * sets could not tell them apart.
     */
    @JvmField val MESSAGE_STATE_CHANGE = 1
    @JvmField val MESSAGE_READ = 2
    @JvmField val MESSAGE_WRITE = 3
    @JvmField val MESSAGE_DEVICE_NAME = 4
    @JvmField val MESSAGE_TOAST = 5

    @JvmField val DEVICE_NAME = "device_name"
    @JvmField val TOAST = "toast"

    // Clave de la preferencia de si vibrar al recibir un mensaje de texto
    @JvmField var key_vibrar_al_recibir_texto = "vibrar_al_recibir_texto"

    // Valor por defecto de la preferencia del color del texto del transmisor/receptor
    @JvmField var default_settings_color_text_background = "negro_blanco"

    // Valor por defecto de la preferencia del tipo de fuente del transmisor/receptor
    @JvmField var default_settings_type_font = "ArialMT"

    // Valor por defecto de la preferencia del tamaño del texto del transmisor/receptor en modo estándar
    @JvmField var default_settings_size_text_standard_mode = "32"

    // Valor por defecto de la preferencia del tamaño del texto del transmisor/receptor en modo palabra
    @JvmField val default_settings_size_text_word_mode = "82"

    // Valor por defecto de la preferencia de la velocidad del texto del transmisor/receptor en modo palabra
    @JvmField val default_settings_speed_word_mode = "500"

    // Valor por defecto de la preferencia de si utilizar o no Wifi del transmisor/receptor
    @JvmField var default_settings_wifi = true

    // Valor por defecto de la preferencia de si enviar el mensaje de texto pulsando solo el enter
    @JvmField val default_enviar_solo_enter = false

    // Valor por defecto de la preferencia de si vibrar al recibir un mensaje de texto
    @JvmField val default_vibrar_al_recibir_texto = false

    // Valor por defecto de la preferencia de si utilizar o no el reconocimiento de voz inteligente
    @JvmField var default_settings_speech_intelligent = true

    /**
     * Each key's value is its own name. Senders and receivers must use the same constant, because
     * a renamed value breaks the lookup on the other side.
     */
    @JvmField var PREFERENCE_LANGUAGE = "PREFERENCE_LANGUAGE"
    @JvmField val LIST_ENTRIES_NAMES = "LIST_ENTRIES_NAMES"
    @JvmField val LIST_ENTRIES_CODES = "LIST_ENTRIES_CODES"
    @JvmField var TITLE = "TITLE"
    @JvmField val USER_ID = "USER_ID"
    @JvmField var EVENT_ID = "EVENT_ID"
    @JvmField var BLUETOOTH = "BLUETOOTH"
    @JvmField var WIFI = "WIFI"
    @JvmField var USER_TYPE = "USER_TYPE"
    @JvmField var CONNECTED_DEVICE_BT = "CONNECTED_DEVICE_BT"
    @JvmField var ALLOW_QUESTIONS = "ALLOW_QUESTIONS"
}
