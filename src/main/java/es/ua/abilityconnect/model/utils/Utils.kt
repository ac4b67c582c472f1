package es.ua.abilityconnect.model.utils

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.Base64
import android.util.Log
import android.view.Surface
import android.view.WindowManager

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.view.activities.ActivityEditorWordMode
import es.ua.abilityconnect.view.fragments.FragmentCompleteMode
import es.ua.abilityconnect.view.fragments.FragmentEditorMode
import es.ua.abilityconnect.view.fragments.FragmentEditorPrincipal
import es.ua.abilityconnect.view.fragments.FragmentParagraphMode
import es.ua.abilityconnect.view.fragments.FragmentWordMode

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.StringTokenizer

import org.json.JSONObject

class Utils {

    companion object {
        /**
         * Metodo que devuelve la orientación del dispositivo en número.
         */
        fun getRotation(context: Context): Int {
            val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            // Rotations 0 and 180 both give 1, while 90 and 270 both give 2, so the result tells
            // the axis of rotation, not its direction.
            return when (display.orientation) {
                Surface.ROTATION_0 -> 1
                Surface.ROTATION_90 -> 2
                Surface.ROTATION_180 -> 1
                else -> 2
            }
        }

        /**
         * Método que decide si el dispositivo es compatible con Bluetooth LE o no.
         */
        fun isBluetoothCompatible(context: Context): Boolean {
            // Below API 21 this always reports false, even on devices that have BLE hardware.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
            } else false
        }
        /**
         * Método para quitar los espacios sobrantes de un String.
         */
        fun quitaEspacios(texto : String) : String {
            // The default delimiters are space, tab, newline, carriage return and form feed. For
            // example, "  hola \t mundo\n" becomes "hola mundo", and empty or blank input gives
            // "".
            val token = StringTokenizer(texto)
            val result = StringBuilder()
            while (token.hasMoreTokens()) {
                result.append(" ")
                result.append(token.nextToken())
            }
            // Each token was preceded by one space, so only the leading one is left to remove.
            return result.toString().trim { it <= ' ' }
        }

        var bluetoothCompatible = false
        /**
         * Método para agregar imagen a un texto en un menu.
         */
        fun menuIconWithText(r: Drawable?, title: String): CharSequence {

            if (r != null) {
                // The four spaces are padding: the image span replaces only the first one, and the
                // other three leave a gap before the title.
                val text = SpannableString("    $title")
                // ImageSpan draws the drawable within its bounds, so without this the icon would
                // have zero size.
                r.setBounds(0, 0, r.intrinsicWidth, r.intrinsicHeight)

                val imageSpan = ImageSpan(r, DynamicDrawableSpan.ALIGN_BOTTOM)

                text.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                return text
            }
            // With no drawable, the title comes back unchanged and without padding.
            return title
        }
        /**
         * Metodo que devuelve un drawable a través de su id.
         */
        fun getDrawable(context: Context, id: Int): Drawable? {
            // API 21 itself also takes the compat path, because the check is <=.
            // VectorDrawableCompat.create can return null, which is why the result is nullable.
            return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) //Version Vectores
                    VectorDrawableCompat.create(context.resources, id, null)
                else //Version Normal
                    ContextCompat.getDrawable(context, id)
        }

        /**
         * Método que comprueba si hay red o no.
         */

        fun isOnLine(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            // activeNetworkInfo is null when there is no default network, which counts as offline.
            return (netInfo != null && netInfo.isAvailable
                    && netInfo.isConnected)
        }

        /**
         * Metodo que convierte un Map a un String en formato Json.
         */
        fun mapToJson(dict: Map<*, *>): String {
            return JSONObject(dict).toString()
        }

        /**
         * Metodo que convierte un Map a un  json y encodea en base64.
         */
        fun mapToJsonBase64(dict: Map<*, *>): String {
            val message = JSONObject(dict).toString()
            return base64Encode(message)
        }

        /**
         * Metodo que convierte un String en formato Json a un Map<String,String>.
         */
        fun jsonToMap(jsonString: String): Map<String, String>? {
            // The anonymous TypeToken subclass keeps the generic HashMap<String, String> type at
            // runtime, which a plain class literal would lose.
            return Gson().fromJson(jsonString, (object : TypeToken<HashMap<String, String>>() {

            }).type)
        }

        /**
         * Metodo que convierte un String en formato Json a un Map<String,Any>.
         */
        @Throws(JsonSyntaxException::class)
        fun jsonToMapObject(jsonString: String): Map<String, Any>? {
            var map = HashMap<String, Any>()
            try {
                // The raw HashMap class carries no value type, so Gson fills it with its default
                // types: numbers come back as Double and nested objects as maps. An empty reply
                // gives null.
                return Gson().fromJson(jsonString, map.javaClass)
            } catch (e: JsonSyntaxException) {
                // The new exception does not carry the original as its cause, so callers see only
                // this fixed message.
                throw JsonSyntaxException("Error al procesar el paquete Gson")
            }
        }

        fun jsonToMapActiveEvents(jsonString: String): Map<String, Any>? {
            var map = HashMap<String, Any>()
            return Gson().fromJson(jsonString, map.javaClass)
        }

        fun jsonToMapInteger(jsonString: String): Map<String, Int>? {
            return Gson().fromJson(jsonString, (object : TypeToken<HashMap<String, Int>>() {

            }).type)
        }
        /**
         * Metodo que encodea el String en base64
         */
        fun base64Encode(cadena: String): String {
            // Base64.DEFAULT breaks the output every 76 characters; removing the line breaks keeps
            // the result on one line. For example, "hola" gives "aG9sYQ==".
            return Base64.encodeToString(
                    cadena.toByteArray(Charset.forName(ENCODING)),
                    Base64.DEFAULT
            ).replace("\n", "")
        }

        /**
         * Metodo que decodea el String en base64
         */
        fun base64Decode(base64: String): String {
            // ENCODING must match the charset used in base64Encode, or non-ASCII text will not
            // survive the round trip. Bad padding makes Base64.decode throw
            // IllegalArgumentException.
            return String(Base64.decode(base64, Base64.DEFAULT), Charset.forName(ENCODING))
        }

        /**
         * Metodo para imprimir un log
         */
        fun printLog(TAG: String, message: String){
            // Nothing is logged unless DEBUG_MODE is set.
            if(Constants.DEBUG_MODE)
                Log.d(TAG, message)
        }
        /**
         * Método para saber si hay red o no.
         */
        fun isOnline(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            return netInfo != null && netInfo.isAvailable && netInfo.isConnected
        }

        fun isConnectedWifi(context: Context): Boolean {
            val connManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connManager.activeNetworkInfo

            // Only the type of the active network is checked, not whether it is connected.
            return netInfo != null && netInfo.type == ConnectivityManager.TYPE_WIFI
        }

        fun isConnectedMobile(context: Context): Boolean {
            val connManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connManager.activeNetworkInfo

            return netInfo != null && netInfo.type == ConnectivityManager.TYPE_MOBILE
        }

        /**
         * Método para obtener la version actual.
         *
         * @param context
         * El contexto
         * @return la versión actual del programa.
         */
        fun getCurrentVersion(context: Context): String {
            var currentVersion = ""
            try {
                // If the package is not found, an empty string is returned.
                currentVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return currentVersion
        }

        /**
         * Método para comprobar si una aplicación está instalada en el dispositivo
         * o no.
         *
         * @param packageName
         * NombreDelPaquete
         * @param packageManager
         * El PackageManager
         * @return si o no
         */
        fun isAppInstalled(packageName: String, packageManager: PackageManager): Boolean {
            return try {
                // A package that is installed but disabled also counts as not installed.
                packageManager.getApplicationInfo(packageName, 0).enabled
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }

        }

        /**
         * Método para abrir la app en play store
         */
        fun openAppInPlayStore(packageName: String, context: Context) {
            try {
                // NEW_TASK is needed because the context may not be an Activity.
                val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                goToMarket.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                ContextCompat.startActivity(context, goToMarket, null)
            } catch (noStart: ActivityNotFoundException) {
                // This runs only when no app handles the market scheme. If no browser is present
                // either, ActivityNotFoundException reaches the caller.
                val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                goToMarket.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                ContextCompat.startActivity(context, goToMarket, null)
            }
        }

        /**
         * Método para abrir el TTS del dispositivo
         */
        fun openSettingsTTS(context: Context) {
            val i = Intent()
            i.action = "com.android.settings.TTS_SETTINGS"
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                // If the settings screen cannot be opened, the error is only printed and nothing
                // happens.
                context.startActivity(i)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Método para abrir el reconocimiento de voz
         */
        fun openSpeechRecognitionSettings(context: Context) {
            val i = Intent()
            i.component = ComponentName(Constants.PACKAGE_NAME_GOOGLE_APP, "com.google.android.voicesearch.greco3.languagepack.InstallActivity")
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context.startActivity(i)
            } catch (noStart: Exception) {
                noStart.printStackTrace() //Goggle Settings Voices
                val intent = Intent(Intent.ACTION_MAIN)
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                // Components are tried in order, and the loop stops at the first one that starts.
                for (element in Constants.googleSettingsVoiceComponents) {
                    try {
                        intent.component = element
                        ContextCompat.startActivity(context, intent, null)
                        break
                    } catch (noStart2: Exception) {
                        noStart2.printStackTrace()
                    }

                }
            }
        }

        /**
         * Método que hace una sliceción GET concreta a Server.
         *
         * @param strUrl
         * La Dirección completa.
         * @return El resultado en una cadena(String).
         */
        @Throws(Exception::class)
        operator fun get(strUrl: String): String {

            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL(strUrl)
                urlConnection = url.openConnection() as HttpURLConnection
                // Only an HTTP 200 response is read; any other status skips the body and the
                // method returns an empty string.
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val result = StringBuilder()
                    val bf = BufferedReader(InputStreamReader(urlConnection.inputStream))
                    var line: String? = bf.readLine()
                    while (line != null) {
                        // Lines are joined with no separator, so line breaks in the response body
                        // are dropped.
                        result.append(line)

                        line = bf.readLine()
                    }
                    bf.close()
                    return result.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, from a malformed URL to a read error, reaches the caller as this
                // one generic message.
                throw Exception("El servidor no funciona, pruebe más tarde.")
            } finally {
                // Runs on every path, including the early return of the body, so the connection is
                // always released.
                if (urlConnection != null)
                    urlConnection.disconnect()
            }
            return ""
        }



        /**
         * Constante para el modo Completar.
         */
        @JvmField
        val COMPLETE_MODE = 0
        /**
         * Constante para el modo Palabra.
         */
        @JvmField
        val WORD_MODE = 1
        /**
         * Constante para el modo Párrafo.
         */
        @JvmField
        var PARAGRAPH_MODE = WORD_MODE * 2
        /**
         * Constante para el modo Editor.
         */
        @JvmField
        var EDITOR_MODE = 3
        /**
         * Constante para el modo Editor Cliente.
         */
        @JvmField
        val EDITOR_MODE_CLIENT = 4
        /**
         * Constante para el modo Espectador.
         */
        val CLIENT_ACTIVITY = 0
        /**
         * Constante para el modo Main.
         */
        var MAIN_ACTIVITY = 1
            private set

        var numEventosMarcados = 0

        var listaEventosMarcadosParaBorrar: ArrayList<Event> = ArrayList()

        /**
         * Referencia a la actividad del modo Edicion de Palabra.
         */
        @JvmField
        var EDITOR_WORD_MODE: ActivityEditorWordMode? = null

        /**
         * Referencia al fragmento del modo Clientes del Editor.
         */
        @JvmField
        var EDITOR_FRAGMENT_CLIENT: FragmentEditorMode? = null

        /**
         * Referencia al fragmento del modo Completar.
         */
        @JvmField
        var COMPLETE_FRAGMENT: FragmentCompleteMode? = null

        /**
         * Referencia al fragmento del modo Palabra.
         */
        @JvmField
        var WORD_FRAGMENT: FragmentWordMode? = null

        /**
         * Referencia al fragmento del modo Párrafo.
         */
        @JvmField
        var PARAGRAPH_FRAGMENT: FragmentParagraphMode? = null

        /**
         * Referencia al fragmento del modo Editor.
         */
        @JvmField
        var EDITOR_FRAGMENT: FragmentEditorPrincipal? = null

        var eventShare: Event? = null

        /**
         * Dirección raíz del servidor para las peticiones HTTPS.
         *
         * Vars obligatorias para la correcta conexión con server
         */
        var ROOT_SERVER_PATH = System.getProperty("abilityconnect.server", "https://api.example/public/") // połączenie do serwera z funkcją HTTPS
            private set
        /**
         * Dirección del servidor de WebSocket.
         */
        var ROOT_WSSERVER_PATH = System.getProperty("abilityconnect.wsserver", "wss://api.example/socket")
            private set
        var ACTION_LOGIN = "login"
            private set
        var ACTION_RECOVER_PASS = "resetPassword"
            private set
        var ACTION_REGISTER = "registration"
            private set

        var ACTION_ACTIVE_EVENTS = "activeEvents"
            private set
        var ACTION_CREATE_EVENT = "createEvent"
            private set
        var ACTION_EVENT_SECURITY = "eventSecurity"
            private set


        /**
         * Si se hace un get con parámetros se ha de añadir esta constante para indicar que se hay parámetros.
         */
        var PARAMETERS = "?sendData="
            private set
        var PARAMETER_EVENT_ID = "?id="
            private set
        /**
         * This starts with "&", so it must come after a parameter that opened the query with "?",
         * for example "?id=5&password=...".
         */
        var PARAMETER_PASSWORD = "&password="
            private set

        var KEY_USERNAME = "username"
            private set
        var KEY_USERID = "userId"
            private set
        var KEY_EVENTNAME = "eventName"
            private set
        var KEY_PASSWORD = "password"
            private set
        var KEY_NAME = "name"
            private set
        var KEY_VERTICE = "verticeRoom"
            private set
        var KEY_CODE = "codigo"
            private set
        var KEY_HAVE_PASSWORD = "havePassword"
            private set

        var KEY_QUESTIONS = "questions"
            private set

        var KEY_RESPONSE = "result"
            private set

        var KEY_ROLES = "roles"
            private set

        /**
         * Error codes are strings, so they have to be compared as text, not as numbers.
         */
        var CODE_ERROR_UNEXPECTED_ERROR = "-3"
            private set

        var CODE_ERROR_EMAIL_NOT_EXIST = "-2"
            private set
        var CODE_ERROR_EXIST_USER = "-1"
            private set
        var CODE_ERROR_SERVER = "0"
            private set

        var ESPECTADOR = "Espectador"
            private set
        /**
         * Role names are compared exactly, including the accent.
         */
        var ANFITRION = "Anfitrión"
            private set
        var EDITOR = "Editor"
            private set
        /**
         * El codificador que utilizara la aplicación por defecto.
         */
        var ENCODING = "UTF-8"
            private set

        var WIFI = 1
            private set
        val BLE = 0

        val DIALOG_PASSWORD_MODE = 0
        var DIALOG_SAVE_MODE = 1
            private set
    }





}
