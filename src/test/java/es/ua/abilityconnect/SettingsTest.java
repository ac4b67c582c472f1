/*
 * Robolectric tests for the settings screens and the places that apply their values: the
 * notebook's text style, the archive editor, session creation against TestStub, help, the contact
 * form and onboarding. The helpers work on the PreferenceFragment each settings activity puts in
 * frame_settings: screen finds its PreferenceScreen, click performs a preference's click and
 * returns the next started intent, and choose opens a ListPreference dialog and picks an index.
 * Stored values are then read back from default SharedPreferences with setting. No statics are
 * reset per test here, so a test that depends on one clears it itself.
 */
package es.ua.abilityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.network.CreateEventTask;
import es.ua.abilityconnect.model.network.RegistrationTask;
import es.ua.abilityconnect.model.settingsoptions.CompleteSettingsOptions;
import es.ua.abilityconnect.model.settingsoptions.WordSettingsOptions;
import es.ua.abilityconnect.model.utils.ComponentesInterfaz;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.presenter.presenter.PresenterMain;
import es.ua.abilityconnect.view.activities.ActivityClient;
import es.ua.abilityconnect.view.activities.ActivityContact;
import es.ua.abilityconnect.view.activities.ActivityHelp;
import es.ua.abilityconnect.view.activities.ActivityLogin;
import es.ua.abilityconnect.view.activities.ActivityMain;
import es.ua.abilityconnect.view.activities.ActivityNewSession;
import es.ua.abilityconnect.view.activities.ActivitySettings;
import es.ua.abilityconnect.view.activities.ActivitySettingsAccessibility;
import es.ua.abilityconnect.view.activities.ActivitySettingsSessions;
import es.ua.abilityconnect.view.activities.ActivityTermsSettings;
import es.ua.abilityconnect.view.activities.OnBoardingActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application Robolectric creates for each test; the default preferences read through it
     * start empty in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStub() throws Exception {
        TestStub.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The preference screen of the settings fragment that the activity shows in frame_settings. */
    private static PreferenceScreen screen(Activity activity) {
        // Idles first so pending fragment transactions run before the lookup; if no fragment is
        // found the cast still passes and getPreferenceScreen throws NullPointerException.
        idle();
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.frame_settings)).getPreferenceScreen();
    }

    /** Clicks the preference as its list row does and returns the screen it started. */
    private static Intent click(Activity activity, String key) {
        // Preference.performClick(PreferenceScreen) is the path a list-row tap takes, so click
        // listeners and preference intents both fire; screen is looked up twice, idling each time.
        screen(activity).findPreference(key).performClick(screen(activity));
        idle();
        // Null when nothing was started, as for toggles and preferences that open a dialog.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens a list preference's dialog and picks the choice at index. */
    private static void choose(Activity activity, String key, int index) {
        click(activity, key);
        AlertDialog dialog = (AlertDialog) ((ListPreference) screen(activity).findPreference(key)).getDialog();
        // Clicks the dialog's list at position index; for a ListPreference this stores
        // entryValues[index] and closes the dialog.
        dialog.getListView().performItemClick(null, index, index);
        idle();
    }

    private String setting(String key) {
        // Null if the key was never stored; the seek-bar size is stored as a string such as "48".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /** Opens the main screen on its notebook tab and returns the notebook's paragraphs. */
    private static ViewGroup notebook(Activity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Selecting tab 2 through the TabLayout, then idling, lays out the notebook page so its
        // paragraph list exists.
        idle();
        return main.findViewById(R.id.ll_list_paragraphs);
    }

    /** Taps a row of a settings list as a finger does: down and up over it, through its RecyclerView. */
    private static void tap(View row) {
        // Both events share one time and a point one pixel inside the row's top-left corner, and
        // go to the parent RecyclerView so its own touch handling sees the tap.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 1, row.getTop() + 1, 0));
        idle();
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        Activity settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        PreferenceScreen screen = screen(settings);
        // Signed out, the sign-in entry leads to login.
        assertEquals(ActivityLogin.class.getName(), click(settings, "iniciosesion").getComponent().getClassName());
        // The version entry's title is the string plus " (v.1.0)".
        assertEquals(context.getString(R.string.ua_fve) + " (v.1.0)", screen.findPreference("settings_ua_fve").getTitle().toString());
        Class<?>[] screens = {ActivitySettingsAccessibility.class, ActivitySettingsSessions.class, ActivityContact.class, ActivityTermsSettings.class};
        for (int i = 0; i < screens.length; i++) {
            // Positions 1 to 4 must start the four screens in this order, so reordering the
            // preference screen breaks this loop.
            screen.getPreference(i + 1).performClick(screen);
            assertEquals(screens[i].getName(), started(settings));
        }

        // Login data is saved before a new activity is built, so the entry's title is the email;
        // the exit menu and its OK button sign out, and the entry leads to login again.
        UserPreferences.Companion.setLoginData(context, 7, "ana@example.com", null);
        settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertEquals("ana@example.com", screen(settings).findPreference("iniciosesion").getTitle().toString());
        shadowOf(settings).clickMenuItem(R.id.exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
        assertEquals(ActivityLogin.class.getName(), click(settings, "iniciosesion").getComponent().getClassName());
    }

    @Test
    public void accessibilitySettingsAreAppliedByTheNotebook() {
        // The recogniser's answer to PresenterMain's language request, stored as PresenterMain stores it.
        Bundle answer = new Bundle();
        // Result extras built by hand: the preferred language and the list of supported ones.
        answer.putString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "es-ES");
        answer.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(Arrays.asList("en-US", "es-ES")));
        // The presenter gets an empty activity reference; only its LanguageDetailsChecker receiver
        // is exercised.
        PresenterMain presenter = new PresenterMain(context, new WeakReference<>(null));
        // An ordered broadcast whose final receiver is the checker: it gets RESULT_OK and the
        // bundle as result extras and stores them where the accessibility screen reads them.
        context.sendOrderedBroadcast(new Intent("android.speech.action.GET_LANGUAGE_DETAILS"), null,
                presenter.new LanguageDetailsChecker(), null, Activity.RESULT_OK, null, answer);
        idle();

        Activity settings = Robolectric.buildActivity(ActivitySettingsAccessibility.class).setup().get();
        ListPreference language = (ListPreference) screen(settings).findPreference("settings_language_speechrecognizer");
        // Entry values come from the supported list and the current value from the preferred
        // language; choosing index 0 stores "en-US".
        assertEquals(Arrays.asList("en-US", "es-ES"), Arrays.asList(language.getEntryValues()));
        assertEquals("es-ES", language.getValue());
        choose(settings, "settings_language_speechrecognizer", 0);
        assertEquals("en-US", setting("settings_language_speechrecognizer"));

        // Index 1 of the colour list stores blanco_negro, whose summary is checked below; font
        // index 1, word size index 2 and word speed index 2 store DejaVuSerif, 100 and 300.
        choose(settings, "settings_color_text_background", 1);
        choose(settings, "settings_type_font", 1);
        choose(settings, "settings_size_text_word_mode", 2);
        choose(settings, "settings_speed_word_mode", 2);
        assertEquals("Texto blanco, fondo negro", screen(settings).findPreference("settings_color_text_background").getSummary());
        // The standard size is a custom preference: its view is built with a throwaway parent and
        // its seek bar set directly; progress 3 maps to size 48, shown as "x48" and stored as
        // "48".
        View size = screen(settings).findPreference("settings_size_text_standard_mode").getView(null, new ListView(settings));
        ((SeekBar) size.findViewById(R.id.selector_size)).setProgress(3);
        assertEquals("x48", ((TextView) size.findViewById(R.id.text_size_value)).getText().toString());
        assertEquals(Arrays.asList("blanco_negro", "DejaVuSerif", "48", "100", "300"), Arrays.asList(setting("settings_color_text_background"),
                setting("settings_type_font"), setting("settings_size_text_standard_mode"), setting("settings_size_text_word_mode"),
                setting("settings_speed_word_mode")));

        // The speech engine entry starts the system settings action by name; the language download
        // entry targets the search app's package.
        assertEquals("com.android.settings.TTS_SETTINGS", click(settings, "settings_tts").getAction());
        assertEquals("com.google.android.googlequicksearchbox", click(settings, "settings_download_language").getComponent().getPackageName());

        // A new main screen reads the stored values: white paragraph text, a text size of 48
        // pixels, and the font taken from the en/fonts/app asset path.
        EditText paragraph = (EditText) notebook(Robolectric.buildActivity(ActivityMain.class).setup().get()).getChildAt(0);
        assertEquals(ContextCompat.getColor(context, R.color.vi_blanco), paragraph.getCurrentTextColor());
        assertEquals(48f, paragraph.getTextSize(), 0.01f);
        assertEquals("en/fonts/app/DejaVuSerif.ttf", shadowOf(paragraph.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void sessionSettingsAreSentByCreateEvent() throws Exception {
        Activity sessions = Robolectric.buildActivity(ActivitySettingsSessions.class).setup().get();
        // Signed out, the screen has no vertice_options entry.
        assertNull(screen(sessions).findPreference("vertice_options"));

        // Registers a user through the real task and blocks on get(); the returned id goes into
        // the login data along with one vertice value, 3.0.
        int userId = new RegistrationTask(context).execute("settings.eva@example.com", "secret", "secret", "Eva").get();
        ArrayList<Double> vertice = new ArrayList<>(Arrays.asList(3.0));
        UserPreferences.Companion.setLoginData(context, userId, "settings.eva@example.com", vertice);
        sessions = Robolectric.buildActivity(ActivitySettingsSessions.class).setup().get();
        // Clicks each toggle once, which flips it from its default; the assertions below expect a
        // password and questions on.
        for (String key : new String[] {"password_session", "allow_questions", "key_send_vertice"})
            click(sessions, key);
        click(sessions, "text_password_session");
        EditTextPreference password = (EditTextPreference) screen(sessions).findPreference("text_password_session");
        // Text set directly in the dialog's field; the OK click then stores it in the preference.
        password.getEditText().setText("4321");
        ((AlertDialog) password.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Creating an event sends the stored session settings; the stub's events map, keyed by the
        // returned id, holds what it received.
        int eventId = new CreateEventTask(context).execute("Clase").get();
        Object event = ((Map<?, ?>) field(TestStub.get(), "events")).get(eventId);
        assertEquals("4321", field(event, "password"));
        assertEquals(true, field(event, "questions"));
        assertEquals("Par", field(event, "room"));
    }

    /**
     * Looks only at fields declared in the object's own class; an inherited field raises
     * NoSuchFieldException.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void settingsDialogChangesTheNotebook() {
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ViewGroup paragraphs = notebook(main);
        // The accessibility button opens the settings dialog, and its text-colour entry opens a
        // second dialog listing five choices.
        main.findViewById(R.id.accessibility_editor).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_color).performClick();
        idle();
        Dialog items = ShadowDialog.getLatestDialog();
        RecyclerView list = items.findViewById(R.id.list_items);
        assertEquals(5, list.getChildCount());
        // Row 1 is the same blanco_negro choice as index 1 of the preference list; picking it
        // closes the list dialog, stores the value and at once recolours the paragraphs and the
        // scroll view's background.
        tap(list.getChildAt(1));

        assertFalse(items.isShowing());
        assertEquals("blanco_negro", setting("settings_color_text_background"));
        assertEquals(ContextCompat.getColor(main, R.color.vi_blanco), ((EditText) paragraphs.getChildAt(0)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.vi_negro),
                ((ColorDrawable) main.findViewById(R.id.sv_list_paragraphs).getBackground()).getColor());
    }

    @Test
    public void settingsDialogChangesTheArchiveEditor() {
        // Cleared so the client screen does not pick up an editor fragment left by an earlier
        // test.
        Utils.EDITOR_FRAGMENT_CLIENT = null; // a static that outlives the screens of other tests
        // Saves an event with one paragraph into the local database; its id is read after saving
        // and narrowed to int for the intent extra.
        Event event = new Event(null, "Clase", null, null, 1, null);
        Event.Companion.saveEvent(event, DataHelper.getInstance(context), Arrays.asList(Map.of("content", "Hola", "numorder", 1.0)));
        // The extras ask the client screen to show this saved event from the archive.
        Intent intent = new Intent(context, ActivityClient.class).putExtra("TITLE", "Clase").putExtra("HISTORIAL", true)
                .putExtra("EVENTID", (int) event.getEventId()).putExtra("CURRENT_MODE", 4);
        ActivityClient client = Robolectric.buildActivity(ActivityClient.class, intent).setup().get();
        idle();
        // What the editor's support PopupMenu item act_accessibility calls (Robolectric shadows only the framework one).
        client.onShowSettingsOptions(client, CompleteSettingsOptions.getListOptionsSettings(client, false, false));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_color).performClick();
        idle();
        // The same second row as in the notebook test, here applied to the editor's text.
        tap(((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list_items)).getChildAt(1));
        assertEquals(ContextCompat.getColor(client, R.color.vi_blanco), ((EditText) client.findViewById(R.id.editorText)).getCurrentTextColor());
    }

    @Test
    public void onlyEnterSwitchesOfTheReadingDialogsAreStored() {
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Dialog 0 with the complete option list; turning its only-Enter switch on writes
        // enviar_solo_enter at once, while the dialog is still open.
        ComponentesInterfaz.showSettingsOptions(main, 0, CompleteSettingsOptions.getListOptionsSettings(main, false, true), null, null);
        ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.switch_enter)).setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enviar_solo_enter", false));
        // The word-mode dialog reads the same key, so its switch starts checked, and unchecking it
        // stores false.
        ComponentesInterfaz.showSettingsOptions(main, 1, WordSettingsOptions.getListOptionsSettings(main, false, true), null, null);
        Switch onlyEnter = ShadowDialog.getLatestDialog().findViewById(R.id.switch_enter);
        assertTrue(onlyEnter.isChecked());
        onlyEnter.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enviar_solo_enter", true));
    }

    @Test
    public void helpOfEveryScreenShowsTheHelpContent() throws Exception {
        Class<?>[] screens = {ActivityMain.class, ActivityNewSession.class, ActivitySettings.class,
                ActivitySettingsAccessibility.class, ActivitySettingsSessions.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // Each screen must handle the help item (clickMenuItem returns true) and start
            // ActivityHelp; the screen's name is the assertion message.
            assertTrue(shadowOf(activity).clickMenuItem(R.id.ayuda));
            assertEquals(screen.getSimpleName(), ActivityHelp.class.getName(), started(activity));
        }
        ActivityController<ActivityHelp> controller = Robolectric.buildActivity(ActivityHelp.class).setup();
        Activity help = controller.get();
        // The help view loads a bundled asset page, and that asset must exist and not be empty.
        String url = shadowOf((WebView) help.findViewById(R.id.webview_ayuda)).getLastLoadedUrl();
        assertEquals("file:///android_asset/ayuda.html", url);
        try (InputStream content = help.getAssets().open("ayuda.html")) {
            assertTrue(content.available() > 0);
        }
        // Signed out, help offers to sign in; back from signing in, the logout item takes its place.
        idle();
        Menu menu = ((Toolbar) help.findViewById(R.id.toolbar_ayuda)).getMenu();
        assertTrue(menu.findItem(R.id.sign_in).isVisible() && !menu.findItem(R.id.exit).isVisible());
        UserPreferences.Companion.setLoginData(context, 7, "ana@example.com", null);
        // Pausing and resuming makes the screen read the login state again and swap the two menu
        // items.
        controller.pause().resume();
        assertTrue(menu.findItem(R.id.exit).isVisible() && !menu.findItem(R.id.sign_in).isVisible());
    }

    @Test
    public void contactFormIsCheckedAndSent() throws Exception {
        Activity contact = Robolectric.buildActivity(ActivityContact.class).setup().get();
        EditText name = contact.findViewById(R.id.name), email = contact.findViewById(R.id.email), message = contact.findViewById(R.id.message);
        TextView info = contact.findViewById(R.id.message_info);
        View send = contact.findViewById(R.id.send_contact);

        // An invalid email with an empty name and message: all three fields get errors and the
        // info line stays hidden.
        email.setText("ana");
        send.performClick();
        assertEquals(context.getString(R.string.error_field_required), name.getError().toString());
        assertEquals(context.getString(R.string.error_invalid_email), email.getError().toString());
        assertNotNull(message.getError());
        assertEquals(View.GONE, info.getVisibility());

        // A one-space name still gets the form sent, and it ends in the unexpected-error message
        // once the background send returns; the message text is kept.
        name.setText(" ");
        email.setText("ana@example.com");
        message.setText("Hola");
        send.performClick();
        // The screen goes on while the message is sent.
        assertEquals(View.GONE, info.getVisibility());
        String error = context.getString(R.string.code_error_unexpected_error);
        NotebookTest.waitFor(() -> error.equals(info.getText().toString()));
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Hola", message.getText().toString());

        // With a real name the send succeeds and all three fields are cleared.
        name.setText("Ana");
        send.performClick();
        String sent = context.getString(R.string.send_message_success);
        NotebookTest.waitFor(() -> sent.equals(info.getText().toString()));
        assertEquals("", name.getText().toString() + email.getText() + message.getText());
    }

    @Test
    public void onboardingNeedsTheTermsAndLeadsToTheMainScreen() {
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager pages = onboarding.findViewById(R.id.container);
        TextView next = onboarding.findViewById(R.id.next);
        // Six pages, so five next clicks reach the last, where the button reads start.
        assertEquals(6, pages.getAdapter().getCount());
        for (int i = 0; i < 5; i++)
            next.performClick();
        idle();
        assertEquals(context.getString(R.string.start), next.getText().toString());
        // With the terms switch off, start only shows a toast and opens nothing.
        next.performClick();
        assertEquals(context.getString(R.string.necessary_accept_terms), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(onboarding).getNextStartedActivity());

        View last = null;
        // The terms switch is visible only on the last page; if no child matches, last stays null
        // and the click below throws.
        for (int i = 0; i < pages.getChildCount(); i++)
            if (pages.getChildAt(i).findViewById(R.id.s_terms).getVisibility() == View.VISIBLE)
                last = pages.getChildAt(i);
        last.findViewById(R.id.tv_terms).performClick();
        Intent termsIntent = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(ActivityTermsSettings.class.getName(), termsIntent.getComponent().getClassName());
        // The terms are only read: closing them from the toolbar slides them down and leaves the last page.
        Activity terms = Robolectric.buildActivity(ActivityTermsSettings.class, termsIntent).setup().get();
        Toolbar bar = terms.findViewById(R.id.toolbar_terminos);
        // The toolbar's navigation icon has no id, so its ImageButton child is found by type.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton)
                bar.getChildAt(i).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(R.anim.slide_down, shadowOf(terms).getPendingTransitionExitAnimationResourceId());
        // Reading the terms does not accept them, and onboarding stays on page 5.
        assertFalse(UserPreferences.Companion.isTermsReaded(context) || onboarding.isFinishing());
        assertEquals(5, pages.getCurrentItem());
        ((Switch) last.findViewById(R.id.s_terms)).setChecked(true);
        next.performClick();
        assertEquals(ActivityMain.class.getName(), started(onboarding));
        assertTrue(UserPreferences.Companion.isShowedAssistant(context));
    }
}
