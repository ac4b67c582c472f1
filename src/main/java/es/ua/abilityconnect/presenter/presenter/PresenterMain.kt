/*
 * Collects the speech languages and voices the app can offer, and shares text.
 * getSupportedLanguages asks one speech package, through an ordered broadcast, for its recognition
 * languages. The inner receiver stores the preferred language and tab-separated lists of codes and
 * display names in UserPreferences. setListVoicesTTS starts a TextToSpeech engine whose init
 * callback calls saveEntries, which stores voice names and locale names the same way.
 */
package es.ua.abilityconnect.presenter.presenter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.support.annotation.RequiresApi
import android.util.Log
import android.widget.Toast

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.utils.UserPreferences
import es.ua.abilityconnect.presenter.interfaces.IPresenterMain
import es.ua.abilityconnect.view.interfaces.activities.IActivityMain

import java.lang.ref.WeakReference
import java.util.Locale

class PresenterMain(val context: Context, view: WeakReference<IActivityMain>) : IPresenterMain {

    /**
     * Resolved once at construction; if the referent is already gone, this stays null for the
     * presenter's whole life.
     */
    private val view: IActivityMain? = view.get()

    /**
     * Only setListVoicesTTS assigns this, and saveEntries reads it, so calling saveEntries first
     * throws on the uninitialized property.
     */
    lateinit var tts: TextToSpeech

    override fun getSupportedLanguages() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The broadcast is sent only while the stored codes list is empty, so a stored list
            // acts as a cache; the !! throws if getListEntries returns null.
            val entries = UserPreferences.getListEntries(context, UserPreferences.LIST_ENTRIES_CODES)!!
            if (entries.isEmpty()) {
                // Because the broadcast is ordered, the LanguageDetailsChecker passed as result
                // receiver runs last and reads the result extras the target package set.
                context.sendOrderedBroadcast(
                    Intent("android.speech.action.GET_LANGUAGE_DETAILS")
                        .setPackage("com.google.android.googlequicksearchbox"),
                    null, LanguageDetailsChecker(), null, Activity.RESULT_OK, null, null
                )
            }
        }
    }

    override fun share(title: String, message: java.util.ArrayList<String>) {
        if (message.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.editor_share_empty), Toast.LENGTH_SHORT).show()
        } else {
            // Empty lines are dropped and each kept line ends with a newline; the title is
            // prepended with no separator, so title "T" with lines "a", "", "b" sends "Ta\nb\n".
            var stringMsg = ""
            for (msg in message) {
                if (msg.isNotEmpty()) {
                    stringMsg += msg + "\n"
                }
            }

            val intentShare = Intent()

            intentShare.action = Intent.ACTION_SEND
            intentShare.putExtra(Intent.EXTRA_TEXT, title + stringMsg)
            intentShare.type = "text/plain"
            // NEW_TASK lets the activity start when the context is not an Activity.
            intentShare.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intentShare)

        }
    }

    override fun setListVoicesTTS() {
        tts = TextToSpeech(
            context,
            object : TextToSpeech.OnInitListener {
                override fun onInit(status: Int) {
                    // The language is set before saveEntries, so voices are read only from an
                    // engine that reported success.
                    if (status == TextToSpeech.SUCCESS) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            tts.setLanguage((tts.defaultVoice).locale)
                        else
                            tts.setLanguage(tts.defaultLanguage)

                        saveEntries()
                    } else {
                        Log.e("TTS", "Initilization Failed!")
                    }
                }
            })
    }

    override fun saveEntries() {
        var names = ""
        var codes = ""
        // Names and codes come from one pass over the same voice set, so the n-th name matches the
        // n-th code, and every entry, including the last, ends with a tab. Nothing is written
        // below Lollipop or when no voice set is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && tts.voices != null) {
            for (voice: Voice in tts.voices) {
                val locale: Locale = voice.locale
                names += locale.displayName + "\t"
                codes += voice.name + "\t"
            }
            UserPreferences.setSharedPreferenceString(context, UserPreferences.getENTRIES_VOICES(), names)
            UserPreferences.setSharedPreferenceString(context, UserPreferences.getENTRY_VALUES_VOICES(), codes)
        }
    }

    // Stores the recognizer's preferred language and the supported language codes and names
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    inner class LanguageDetailsChecker : BroadcastReceiver() {

        var supportedLanguagesNames: ArrayList<String> = ArrayList<String>()
        var supportedLanguagesCodes: ArrayList<String> = ArrayList<String>()

        override fun onReceive(context: Context, intent: Intent) {

            // Passing true yields an empty Bundle when no extras were set, so the key checks below
            // fail instead of meeting null.
            val results = getResultExtras(true)

            if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                UserPreferences.setSharedPreferenceString(
                    context, UserPreferences.PREFERENCE_LANGUAGE,
                    results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)!!
                )
            }
            if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                supportedLanguagesCodes =
                    results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)!!
                // Names keep the order of the codes, so both stored strings line up entry by
                // entry.
                for (code in supportedLanguagesCodes)
                    supportedLanguagesNames.add(Locale.forLanguageTag(code).displayName)

                var codes = ""
                var names = ""
                val builder = StringBuilder()
                for (code in supportedLanguagesCodes) {
                    builder.append(code)
                    builder.append("\t")
                }
                codes = builder.toString()
                UserPreferences.setSharedPreferenceString(context, UserPreferences.LIST_ENTRIES_CODES, codes)

                // The builder is emptied and reused, so the names string also ends with a tab.
                builder.clear()
                for (name in supportedLanguagesNames) {
                    builder.append(name)
                    builder.append("\t")
                }
                names = builder.toString()
                UserPreferences.setSharedPreferenceString(context, UserPreferences.LIST_ENTRIES_NAMES, names)

            }
        }
    }
}
