/*
 * Robolectric tests of the app's speech features: dictation through the platform SpeechRecognizer,
 * and reading paragraphs aloud with TextToSpeech, on the notebook, transmitter, spectator and
 * archive screens. They also cover network prompts, missing-recogniser and permission cases,
 * language discovery and Bluetooth headset routing. Each test first builds its fakes with the
 * helpers: a package-manager entry for the Google app's recogniser, a ServiceSpeech made bindable
 * from Robolectric, and an active network. It then drives the screens with clicks and fires
 * callbacks on the latest shadowed SpeechRecognizer, calling idle() before each assertion so
 * posted work has run.
 */
package es.ua.abilityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.handlers.HSpeechRecognizerPresenter;
import es.ua.abilityconnect.model.network.RegistrationTask;
import es.ua.abilityconnect.model.services.ServiceClient;
import es.ua.abilityconnect.model.services.ServiceServer;
import es.ua.abilityconnect.model.services.ServiceSpeech;
import es.ua.abilityconnect.model.utils.Constants;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.view.activities.ActivityArchiveNotebook;
import es.ua.abilityconnect.view.activities.ActivityClient;
import es.ua.abilityconnect.view.activities.ActivityMain;
import es.ua.abilityconnect.view.activities.ActivityNewSession;
import es.ua.abilityconnect.view.activities.ActivitySettingsAccessibility;
import es.ua.abilityconnect.view.activities.ActivityTransmitter;
import es.ua.abilityconnect.view.fragments.FragmentNotebook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechTest.ShadowVoicedTextToSpeech.class)
public class SpeechTest {

    /** The device's speech engine, which has a default voice once it is ready. */
    @Implements(TextToSpeech.class)
    public static class ShadowVoicedTextToSpeech extends ShadowTextToSpeech {
        /**
         * Returns a fixed Spanish voice with normal quality and latency, needing no network and
         * carrying no feature set (null).
         */
        @Implementation
        protected Voice getDefaultVoice() {
            return new Voice("es-es", new Locale("es", "ES"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
        }
    }

    /**
     * Set afresh in setUp; the helpers read it to reach the package manager, connectivity,
     * permissions and service bindings.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Gets the stub server, the StubServer type that StartApp also uses, before any screen
        // talks to the network; the returned value is not kept here.
        TestStub.get();
        app = RuntimeEnvironment.getApplication();
        // The database singleton of an earlier test holds that test's application.
        ReflectionHelpers.setStaticField(DataHelper.class, "mInstance", null);
        // Recognition needs the microphone permission, so each test starts with it granted; the
        // permission-path tests deny it themselves.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Wi-Fi is the default network, so the mobile-data prompt appears only once a test
        // switches to TYPE_MOBILE.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** Installs the Google app, with or without its speech recognition service. */
    private void googleApp(boolean withRecogniser) {
        // The component belongs to the package in Constants.PACKAGE_NAME_GOOGLE_APP; its class
        // name is used only within this helper.
        ComponentName recogniser = new ComponentName(Constants.PACKAGE_NAME_GOOGLE_APP, "Recogniser");
        // Adding only if not present lets the helper run several times in one test without
        // duplicating the entry.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recogniser);
        // With the filter, a query for RecognitionService.SERVICE_INTERFACE finds this component;
        // without it, the service entry is removed again so no component answers that query.
        if (withRecogniser)
            shadowOf(app.getPackageManager()).addIntentFilterForService(recogniser,
                    new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        else
            shadowOf(app.getPackageManager()).removeService(recogniser);
    }

    /** With the Google app and its recogniser installed, creates ServiceSpeech to be bound. */
    private void recogniserReady() {
        googleApp(true);
        // The Google app must be registered first; speechService() then makes the binder that the
        // screen's bindService will receive.
        speechService();
    }

    private void network(int type) {
        // Reports a connected, available network of the given ConnectivityManager type with
        // subtype 0. The app's Wi-Fi and mobile-data checks read this active network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Creates ServiceSpeech as the system would on binding, and hands its binder to whoever binds it. */
    private void speechService() {
        // setupService runs the service's create steps, and onBind yields its binder. Tests call
        // this again before each new listening session that follows a destroyed recogniser.
        bindable(ServiceSpeech.class, Robolectric.setupService(ServiceSpeech.class).onBind(new Intent()));
    }

    private void bindable(Class<?> service, IBinder binder) {
        // Any bindService with an explicit intent for this class is connected to the given
        // component and binder, so the screen under test gets the service created here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), binder);
    }

    private static void idle() {
        // Drains the main looper: posted handler messages, delivered broadcasts and UI callbacks
        // all run before it returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowSpeechRecognizer recogniser() {
        // Each call fetches the most recently created recogniser. After the app creates a new one,
        // the result differs from an earlier call's.
        return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static Bundle heard(String text) {
        Bundle results = new Bundle();
        // One hypothesis under RESULTS_RECOGNITION, the shape that both partial and final result
        // callbacks carry here.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return results;
    }

    private static FragmentNotebook notebook() {
        // setup() takes the activity through create, start, resume and visible, so its pager and
        // fragments are built.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        idle();
        return (FragmentNotebook) main.getFragmentNotebook();
    }

    @Test
    public void notebookDictation() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_language_speechrecognizer", "es-ES").commit();
        recogniserReady();
        FragmentNotebook notebook = notebook();
        // Clicking the microphone button (stt_editor) starts listening through the bound
        // ServiceSpeech.
        notebook.getView().findViewById(R.id.stt_editor).performClick();
        idle();
        ShadowSpeechRecognizer recogniser = recogniser();
        assertEquals("es-ES", recogniser.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // A partial result shows at once in the last paragraph, with its first letter capitalised:
        // "hola que" becomes "Hola que".
        recogniser.triggerOnPartialResults(heard("hola que"));
        idle();
        assertEquals("Hola que", notebook.getLastParagraphView().getText().toString());
        // Final results append to the same paragraph. Once the silences close it, "hola que tal"
        // and "bien" give "Hola que tal, bien.": a comma between results, a full stop at the end,
        // and an empty paragraph after it.
        recogniser.triggerOnResults(heard("hola que tal"));
        recogniser.triggerOnResults(heard("bien"));
        // Two silences in a row close the paragraph.
        recogniser.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        recogniser.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        idle();
        assertEquals(Arrays.asList("Hola que tal, bien.", ""), notebook.getTextNotebook());

        // A second click on the microphone ends listening, and the recogniser is destroyed.
        notebook.getView().findViewById(R.id.stt_editor).performClick();
        idle();
        assertTrue(recogniser.isDestroyed());
    }

    /** Runs the main looper until the condition holds (the WebSocket threads post to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 50 ms, about ten seconds. Each round sleeps so background threads
        // progress, then idles so what they posted runs.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The condition is checked once more after the loop, so the failure reports the final
        // state rather than the last round's.
        assertTrue("timed out", condition.call());
    }

    private static String text(ViewGroup paragraphs) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < paragraphs.getChildCount(); i++)
            text.append(((TextView) paragraphs.getChildAt(i)).getText()).append('|');
        return text.toString();
    }

    @Test
    public void transmitterDictationReachesTheSpectators() throws Exception {
        // Both the server and the client services are made bindable, since the transmitter binds
        // the first and the spectator the second.
        bindable(ServiceServer.class, Robolectric.setupService(ServiceServer.class).onBind(null));
        bindable(ServiceClient.class, Robolectric.setupService(ServiceClient.class).onBind(null));
        recogniserReady();
        // Registers a new account whose address differs on each run through System.nanoTime();
        // get() blocks until the task finishes, so the session below can be created.
        new RegistrationTask(app).execute("speech" + System.nanoTime() + "@ua.es", "secreto", "secreto", "Ana").get();
        ActivityNewSession newSession = Robolectric.buildActivity(ActivityNewSession.class).setup().get();
        ((EditText) newSession.findViewById(R.id.title)).setText("Dictado");
        // The session is created with the Wi-Fi switch toggled; the spectator below joins with
        // WIFI true.
        newSession.findViewById(R.id.switch_wifi).performClick();
        newSession.findViewById(R.id.button_crear_sesion).performClick();
        // Creating the session runs off the main thread, so the test polls until the new-session
        // screen has started its next activity.
        waitFor(() -> shadowOf(newSession).peekNextStartedActivity() != null);
        Intent started = shadowOf(newSession).getNextStartedActivity();
        // The transmitter is opened with the exact intent the new-session screen produced,
        // including its eventId extra.
        ActivityTransmitter host = Robolectric.buildActivity(ActivityTransmitter.class, started).setup().get();
        host.findViewById(R.id.stt_editor).performClick();
        idle();
        recogniser().triggerOnPartialResults(heard("hola a todos"));
        idle();
        // The partial result appears in the host's paragraph list as a single capitalised
        // paragraph.
        assertEquals("Hola a todos|", text(host.findViewById(R.id.ll_list_paragraphs)));

        // Static state cleared before the spectator screen is built, as in the spectator test
        // below, so no earlier value carries over.
        Utils.PARAGRAPH_FRAGMENT = null;
        // The spectator joins the same event through the eventId taken from the transmitter's
        // intent; getIntExtra gives 0 if it is missing.
        Intent join = new Intent(app, ActivityClient.class).putExtra("TITLE", "Dictado").putExtra("WIFI", true)
                .putExtra("EVENTID", started.getIntExtra("eventId", 0)).putExtra("QUESTIONS", false)
                .putExtra("CURRENT_MODE", Utils.PARAGRAPH_MODE);
        ActivityClient spectator = Robolectric.buildActivity(ActivityClient.class, join).setup().get();
        // Text dictated on the host reaches the spectator's paragraph container through the
        // services, so the test waits for it rather than idling once.
        waitFor(() -> text(spectator.findViewById(R.id.paragraphs_container)).equals("Hola a todos|"));
        recogniser().triggerOnResults(heard("hola a todos"));
        recogniser().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        recogniser().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        waitFor(() -> text(spectator.findViewById(R.id.paragraphs_container)).equals("Hola a todos.|"));
        // Dictation goes on in the new last paragraph while the cursor is in the first one.
        ((ViewGroup) host.findViewById(R.id.ll_list_paragraphs)).getChildAt(0).requestFocus();
        // The trailing space is kept, giving "Seguimos |", and the text lands in the new last
        // paragraph, not the focused first one.
        recogniser().triggerOnPartialResults(heard("seguimos "));
        waitFor(() -> text(spectator.findViewById(R.id.paragraphs_container)).equals("Hola a todos.|Seguimos |"));
    }

    @Test
    public void withoutIntelligentSpeechResultsJoinWithSpacesInOneParagraph() {
        // With the intelligent-speech setting off, results are joined by single spaces with no
        // punctuation. Only the first letter is capitalised, and everything stays in one
        // paragraph, even after the closing errors.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constants.key_settings_speech_intelligent, false).commit();
        recogniserReady();
        FragmentNotebook notebook = notebook();
        notebook.getView().findViewById(R.id.stt_editor).performClick();
        idle();
        for (String heard : new String[]{"hola", "que tal", "estas", "hoy", "bien"}) recogniser().triggerOnResults(heard(heard));
        recogniser().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        recogniser().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        assertEquals(Arrays.asList("Hola que tal estas hoy bien"), notebook.getTextNotebook());
    }

    @Test
    public void aRecogniserMessageAfterTheScreenIsGoneIsDropped() {
        // Both weak references hold null, as when the screen and its view are gone. The test
        // passes if handleMessage returns for a MSG_SET_TEXT message without throwing.
        new HSpeechRecognizerPresenter(app, new WeakReference<>(null), new WeakReference<>(null))
                .handleMessage(Message.obtain(null, Constants.MSG_SET_TEXT, "hola"));
    }

    @Test
    public void mobileDataAndOfflinePromptsLetTheUserGoOn() {
        recogniserReady();
        // Mobile data with the Wi-Fi-only setting off: the first click listens without any dialog,
        // and the second stops.
        network(ConnectivityManager.TYPE_MOBILE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constants.key_settings_wifi, false).commit();
        FragmentNotebook notebook = notebook();
        View mic = notebook.getView().findViewById(R.id.stt_editor);
        mic.performClick();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(recogniser().isDestroyed());
        mic.performClick();
        idle();

        // With the Wi-Fi-only setting on, the same mobile network brings up the mobile-data
        // warning. Its positive button goes on listening until the next click destroys the
        // recogniser.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constants.key_settings_wifi, true).commit();
        speechService();
        mic.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.title_warning_mobile_data), shadowOf(prompt).getTitle());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(recogniser().isDestroyed());
        mic.performClick();
        idle();
        assertTrue(recogniser().isDestroyed());

        // No active network gives the no-internet prompt. Its positive button still starts
        // listening, and the button then offers mic_off, as it does while listening.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        speechService();
        mic.performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.title_no_internet_connection), shadowOf(prompt).getTitle());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(recogniser().isDestroyed());
        assertEquals(app.getString(R.string.mic_off), mic.getContentDescription());
    }

    @Test
    public void withoutRecogniserAppOrPermissionNothingListens() {
        // setUp installs no Google app, so the click shows the install prompt and the button keeps
        // its mic_on description.
        FragmentNotebook notebook = notebook();
        View mic = notebook.getView().findViewById(R.id.stt_editor);
        mic.performClick();
        assertEquals(app.getString(R.string.title_install_google_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(app.getString(R.string.mic_on), mic.getContentDescription());

        googleApp(true);
        // With the app present but the permission denied, the click asks for RECORD_AUDIO, and no
        // SpeechRecognizer is ever created.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        mic.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(notebook.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void recogniserErrorsShowTheirMessages() {
        recogniserReady();
        FragmentNotebook notebook = notebook();
        View mic = notebook.getView().findViewById(R.id.stt_editor);
        mic.performClick();
        idle();
        // The permission is revoked while listening. The recogniser's insufficient-permissions
        // error makes the activity request it again and destroys the recogniser.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        recogniser().triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        idle();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(notebook.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(recogniser().isDestroyed());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        speechService();
        mic.performClick();
        idle();
        // A server error is shown with the no-internet title; its negative button ends the session
        // and destroys the recogniser.
        recogniser().triggerOnError(SpeechRecognizer.ERROR_SERVER);
        idle();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.title_no_internet_connection), shadowOf(message).getTitle());
        message.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(recogniser().isDestroyed());

        // The Google app is there but offers no recognition service.
        googleApp(false);
        speechService();
        mic.performClick();
        idle();
        assertEquals(app.getString(R.string.title_install_google_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(app.getString(R.string.mic_on), mic.getContentDescription());
    }

    @Test
    public void supportedLanguagesReachTheAccessibilitySettings() {
        // The recogniser app answers the ordered broadcast.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The preferred language becomes the list's selected value, and the supported list
                // becomes its entry values.
                Bundle details = new Bundle();
                details.putString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "es-ES");
                details.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(Arrays.asList("es-ES", "en-US")));
                setResultExtras(details);
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
        // The main screen's start-up is what asks for language details here; idling delivers the
        // broadcast and its result before the settings screen opens.
        Robolectric.buildActivity(ActivityMain.class).setup();
        idle();

        ActivitySettingsAccessibility settings = Robolectric.buildActivity(ActivitySettingsAccessibility.class).setup().get();
        ListPreference languages = (ListPreference) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.frame_settings)).findPreference("settings_language_speechrecognizer");
        assertEquals(Arrays.asList("es-ES", "en-US"), Arrays.asList(languages.getEntryValues()));
        // Entries are each locale's display name in the default locale, in the order the
        // recogniser reported them.
        assertEquals(Arrays.asList(new Locale("es", "ES").getDisplayName(), Locale.US.getDisplayName()),
                Arrays.asList(languages.getEntries()));
        assertEquals("es-ES", languages.getValue());
    }

    @Test
    public void aConnectedHeadsetCarriesTheMicrophone() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An enabled adapter whose headset profile has one connected device is set up before the
        // service is created.
        shadowOf(adapter).setEnabled(true);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        // The service is only created, not bound; its broadcast receivers are enough for this
        // test.
        ServiceController<ServiceSpeech> service = Robolectric.buildService(ServiceSpeech.class).create();
        AudioManager audio = app.getSystemService(AudioManager.class);

        // A connected SCO state makes the service turn Bluetooth SCO on, so the microphone audio
        // goes through the headset.
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        idle();
        assertTrue(audio.isBluetoothScoOn());
        // After the headset disconnects and SCO reports disconnected, SCO is off again.
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
        idle();
        assertFalse(audio.isBluetoothScoOn());

        // Destroying the service closes the headset profile proxy.
        service.destroy();
        assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.HEADSET));
    }

    /** Presses the speaker button, lets the engine get ready and returns what it has spoken. */
    private static ShadowTextToSpeech readAloud(View speaker) {
        speaker.performClick();
        // The click creates the engine; the shadow does not call its init listener, so the test
        // reports SUCCESS itself.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Idling lets the queued paragraphs be spoken, one utterance per paragraph.
        idle();
        return tts;
    }

    /** Presses the speaker button again while the first paragraph is being spoken. */
    private static void stopReadingAloud(View speaker, ShadowTextToSpeech tts) {
        int spoken = tts.getSpokenTextList().size();
        // The first click starts reading again, and running a single task speaks only the first
        // paragraph. The second click stops, so exactly one utterance is added.
        speaker.performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        speaker.performClick();
        idle();
        assertTrue(tts.isStopped());
        assertEquals(spoken + 1, tts.getSpokenTextList().size());
    }

    /** Types the paragraphs into the focused paragraph, each but the last ended by Enter. */
    private static void type(ViewGroup paragraphs, String... lines) {
        for (int i = 0; i < lines.length; i++) {
            // Each line goes into the current last paragraph. The "\n" on all but the last acts as
            // Enter and splits off a new paragraph: "Primero.", "Segundo." gives two paragraphs.
            EditText last = (EditText) paragraphs.getChildAt(paragraphs.getChildCount() - 1);
            last.requestFocus();
            last.setText(lines[i] + (i < lines.length - 1 ? "\n" : ""));
        }
    }

    @Test
    public void notebookReadsEachParagraphAloud() {
        FragmentNotebook notebook = notebook();
        type(notebook.getView().findViewById(R.id.ll_list_paragraphs), "Primero.", "Segundo.");
        View speaker = notebook.getView().findViewById(R.id.tts_editor);
        ShadowTextToSpeech tts = readAloud(speaker);
        assertEquals(Arrays.asList("Primero.", "Segundo."), tts.getSpokenTextList());
        // While reading, the speaker button offers vol_on.
        assertEquals(app.getString(R.string.vol_on), speaker.getContentDescription());
        stopReadingAloud(speaker, tts);
    }

    @Test
    public void transmitterReadsEachParagraphAloud() {
        bindable(ServiceServer.class, Robolectric.setupService(ServiceServer.class).onBind(null));
        // The transmitter is opened directly with a title and event id, without creating a
        // session.
        Intent open = new Intent(app, ActivityTransmitter.class).putExtra("TITULO", "Clase").putExtra("eventId", 7);
        ActivityTransmitter host = Robolectric.buildActivity(ActivityTransmitter.class, open).setup().get();
        type(host.findViewById(R.id.ll_list_paragraphs), "Uno.", "Dos.");
        View speaker = host.findViewById(R.id.tts_editor);
        ShadowTextToSpeech tts = readAloud(speaker);
        assertEquals(Arrays.asList("Uno.", "Dos."), tts.getSpokenTextList());
        stopReadingAloud(speaker, tts);
    }

    private int savedEvent(String... paragraphs) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (int i = 0; i < paragraphs.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("content", paragraphs[i]);
            // Order numbers start at 1 and are stored as doubles: "Uno.", "Dos." get 1.0 and 2.0.
            map.put("numorder", (double) i + 1);
            maps.add(map);
        }
        // The event starts with a null id. The method returns getEventId() after saving, and the
        // screens receive that value as EVENTID.
        Event event = new Event(null, "Clase", new Date(), new Date(), 1, Utils.Companion.getESPECTADOR());
        Event.Companion.saveEvent(event, DataHelper.getInstance(app), maps);
        return event.getEventId();
    }

    @Test
    public void archiveEditorReadsEachParagraphAloud() {
        Intent open = new Intent(app, ActivityArchiveNotebook.class).putExtra("TITLE", "Clase")
                .putExtra("EVENTID", savedEvent("Uno.", "Dos.")).putExtra("USERTYPE", Utils.Companion.getESPECTADOR());
        ActivityArchiveNotebook editor = Robolectric.buildActivity(ActivityArchiveNotebook.class, open).setup().get();
        idle();
        View speaker = editor.findViewById(R.id.tts_editor);
        ShadowTextToSpeech tts = readAloud(speaker);
        assertEquals(Arrays.asList("Uno.", "Dos."), tts.getSpokenTextList());
        stopReadingAloud(speaker, tts);
    }

    @Test
    public void spectatorParagraphModeReadsEachParagraphAloud() {
        // The same static reset as in the transmitter test, before this spectator screen is built.
        Utils.PARAGRAPH_FRAGMENT = null;
        // HISTORIAL opens the saved event instead of a live session, and CURRENT_MODE shows it as
        // paragraphs.
        Intent open = new Intent(app, ActivityClient.class).putExtra("TITLE", "Clase").putExtra("HISTORIAL", true)
                .putExtra("EVENTID", savedEvent("Uno.", "Dos.")).putExtra("CURRENT_MODE", Utils.PARAGRAPH_MODE);
        ActivityController<ActivityClient> controller = Robolectric.buildActivity(ActivityClient.class, open).setup();
        ActivityClient client = controller.get();
        idle();
        // In paragraph mode, the spectator's speaker is button_tts_paragraph rather than
        // tts_editor.
        View speaker = client.findViewById(R.id.button_tts_paragraph);
        ShadowTextToSpeech tts = readAloud(speaker);
        assertEquals(Arrays.asList("Uno.", "Dos."), tts.getSpokenTextList());
        stopReadingAloud(speaker, tts);
        // Leaving the screen releases the engine.
        controller.pause().stop().destroy();
        assertTrue(tts.isShutdown());
    }
}
