/*
 * Keeps the app's login state, role flags, remembered login fields, terms and assistant flags and
 * list settings in one private SharedPreferences file, using typed get and set helpers in the
 * companion object. Each helper opens the file by name on every call, so callers need only a
 * Context. Login writes the user id, email and role flags together. Logout reuses that same path
 * with id 0, an empty email and no roles, and isLoggedIn treats id 0 as signed out. Editor text is
 * handled through TinyDB instead of these helpers.
 */
package es.ua.abilityconnect.model.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Manage shared preferences
 */
class UserPreferences {
    companion object {

        /**
         * Name of the single preferences file that every get and set helper opens in private mode,
         * so all keys here share one namespace.
         */
        private val PREF_FILE = "ABILITYCONNECT_PREFS"
        private val ID_USER = "iduser"
        private val EMAIL_USER = "emailuser"
        private val EDITOR_TEXT = "editortext"
        private val ROL_VERTICE = "vertice"
        private val ROL_ADMIN = "admin"
        private val ROL_USER = "user"
        private val REMEMBER_EMAIL = "rememberEmail"
        private val REMEMBER_PASSWORD = "rememberPassword"
        private val TERMS_READED = "terms"
        private val ENTRIES_VOICES = "entries_voices"
        private val ENTRY_VALUES_VOICES = "entry_values_voices"
        @JvmField
        var PREFERENCE_LANGUAGE = "PREFERENCE_LANGUAGE"
        @JvmField
        var LIST_ENTRIES_NAMES = "LIST_ENTRIES_NAMES"
        @JvmField
        var LIST_ENTRIES_CODES = "LIST_ENTRIES_CODES"
        private val SHOW_ASSITANT = "assistant"

        /**
         * Writes only the in-memory companion field, not the preferences file, so getUserId does
         * not see this value.
         */
        fun setUserId(id: Int) {
            userId = id
        }

        fun setUserEmail(user: String) {
            userEmail = user
        }

        fun setTermsReaded(context: Context, readed: Boolean) {
            setSharedPreferenceBoolean(context, TERMS_READED, readed)
        }

        /**
         * Defaults to false, so terms count as not read until setTermsReaded stores true.
         */
        fun isTermsReaded(context: Context): Boolean {
            return getSharedPreferenceBoolean(context, TERMS_READED, false)
        }

        /**
         * Returns the key name itself, not a stored value, so callers can use it with the generic
         * helpers.
         */
        fun getENTRIES_VOICES(): String {
            return ENTRIES_VOICES
        }

        fun getENTRY_VALUES_VOICES(): String {
            return ENTRY_VALUES_VOICES
        }

        /**
         * Zero is both the default when no id is stored and what logout writes, so both cases read
         * as signed out.
         */
        fun isLoggedIn(context: Context): Boolean {
            return getSharedPreferenceInt(context, ID_USER, 0) != 0
        }

        fun setRememberLoginData(context: Context, rememberEmail: String, rememberPassword: String) {
            setSharedPreferenceString(context, REMEMBER_EMAIL, rememberEmail)
            setSharedPreferenceString(context, REMEMBER_PASSWORD, rememberPassword)
        }

        /**
         * Returns an empty string when nothing has been remembered, since that is the default
         * passed in.
         */
        fun getRememberEmail(context: Context): String? {
            return getSharedPreferenceString(context, REMEMBER_EMAIL, "")
        }

        fun getRememberPassword(context: Context): String? {
            return getSharedPreferenceString(context, REMEMBER_PASSWORD, "")
        }

        fun getEditorText(context: Context): ArrayList<String>? {
            val tinyDB = TinyDB(context)
            return tinyDB.getListString(EDITOR_TEXT)
        }

        /**
         * Splits a tab-separated stored string into entries and drops empty pieces. A null
         * context, a missing key or an empty string all give an empty array rather than null. For
         * example, "en\tes\t" yields ["en", "es"], and "a\t\tb" yields ["a", "b"].
         */
        fun getListEntries(context: Context?, key: String): Array<CharSequence?>? {
            val array = ArrayList<String>()
            if (context != null) {
                val aux = getSharedPreferenceString(context, key, "")
                if (aux != null && aux.isNotEmpty()) {
                    // The stored lists end in a tab, so the empty piece after it is skipped.
                    for (e in aux.split("\t")) {
                        if (e.isNotEmpty()) array.add(e)
                    }
                }
            }
            // The array is sized to the pieces kept, so no slot is left null even though the
            // element type allows it.
            val entries = arrayOfNulls<CharSequence?>(array.size)
            var i = 0
            for (entry in array) {
                entries[i++] = entry
            }
            return entries
        }

        fun setEditorText(context: Context, text: ArrayList<String>) {
            val tinyDB = TinyDB(context)
            tinyDB.putListString(EDITOR_TEXT, text)
        }

        /**
         * apply() updates the in-memory copy at once and writes to disk in the background, so a
         * read made right after sees the new value.
         */
        fun setSharedPreferenceString(context: Context, key: String, value: String) {
            val editor: SharedPreferences.Editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
            editor.putString(key, value)
            editor.apply()
        }

        fun setSharedPreferenceInt(context: Context, key: String, value: Int) {
            val editor: SharedPreferences.Editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
            editor.putInt(key, value)
            editor.apply()
        }

        fun setSharedPreferenceFloat(context: Context, key: String, value: Float) {
            val editor: SharedPreferences.Editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
            editor.putFloat(key, value)
            editor.apply()
        }

        fun setSharedPreferenceBoolean(context: Context, key: String, value: Boolean) {
            val editor: SharedPreferences.Editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        fun getSharedPreferenceString(context: Context, key: String, defValue: String): String? {
            return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(key, defValue)
        }

        fun getSharedPreferenceInt(context: Context, key: String, defValue: Int): Int {
            return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getInt(key, defValue)
        }

        fun getSharedPreferenceFloat(context: Context, key: String, defValue: Float): Float {
            return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getFloat(key, defValue)
        }

        fun getSharedPreferenceBoolean(context: Context, key: String, defValue: Boolean): Boolean {
            return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getBoolean(key, defValue)
        }

        /**
         * Stores the id and email, then maps each role code to a flag: 1 is admin, 2 is user and 3
         * is vertice, and other codes are ignored. Codes arrive as Double and are truncated by
         * toInt, so 2.0 and 2.7 both count as 2. A non-null list only turns flags on, and a null
         * list turns all three off.
         */
        fun setLoginData(context: Context, userId: Int, userEmail: String, roles: ArrayList<Double>?) {
            setSharedPreferenceInt(context, ID_USER, userId)
            setSharedPreferenceString(context, EMAIL_USER, userEmail)
            if (roles != null) {
                for (role: Double in roles) {
                    when (role.toInt()) {
                        1 -> setSharedPreferenceBoolean(context, ROL_ADMIN, true) // user is admin
                        2 -> setSharedPreferenceBoolean(context, ROL_USER, true) // user is normal user
                        3 -> setSharedPreferenceBoolean(context, ROL_VERTICE, true)
                    }
                }
            } else {
                // This branch is what logout relies on to clear every role flag.
                setSharedPreferenceBoolean(context, ROL_ADMIN, false)
                setSharedPreferenceBoolean(context, ROL_USER, false)
                setSharedPreferenceBoolean(context, ROL_VERTICE, false)
            }
        }

        fun getUserId(context: Context): Int {
            return getSharedPreferenceInt(context, ID_USER, 0)
        }

        fun getUserEmail(context: Context): String? {
            return getSharedPreferenceString(context, EMAIL_USER, "")
        }

        fun isAdmin(context: Context): Boolean {
            return getSharedPreferenceBoolean(context, ROL_ADMIN, false)
        }

        fun isUser(context: Context): Boolean {
            return getSharedPreferenceBoolean(context, ROL_USER, false)
        }

        fun isVertice(context: Context): Boolean {
            return getSharedPreferenceBoolean(context, ROL_VERTICE, false)
        }

        /**
         * Passes id 0, an empty email and null roles to setLoginData, which clears the role flags
         * and makes isLoggedIn return false.
         */
        fun logout(context: Context) {
            setLoginData(context, 0, "", null)
        }

        //use a boolean to save if the assistant is showed
        fun setShowAssistent(context: Context, readed: Boolean) {
            setSharedPreferenceBoolean(context, SHOW_ASSITANT, readed)
        }

        /**
         * Defaults to false, so the assistant counts as not shown until setShowAssistent stores
         * true.
         */
        fun isShowedAssistant(context: Context): Boolean {
            return getSharedPreferenceBoolean(context, SHOW_ASSITANT, false)
        }

        /**
         * These in-memory fields are set only by setUserId and setUserEmail and are lost when the
         * process ends. The stored values come from setLoginData instead.
         */
        private var userId = 0
        private var userEmail: String? = null
        var getUserEm: String? = null

    }
}
