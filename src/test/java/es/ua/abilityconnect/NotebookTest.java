/*
 * Robolectric tests that drive the main screen's notebook tab as a user would, then the
 * word-by-word reader it opens. openNotebook builds ActivityMain and switches its pager to page 2,
 * type appends text to the last paragraph EditText and idles the main looper, and paragraphs reads
 * each paragraph's text back. Every test starts from freshProcess, which resets static fields by
 * reflection so nothing from an earlier test leaks in. waitFor polls a condition while advancing
 * the looper, for work that ends on other threads or timers; SettingsTest reuses it.
 */
package es.ua.abilityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.presenter.presenter.PresenterArchive;
import es.ua.abilityconnect.view.activities.ActivityEditorWordMode;
import es.ua.abilityconnect.view.activities.ActivityMain;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The notebook tab of the main screen and the word-by-word reader it opens. */
@RunWith(RobolectricTestRunner.class)
public class NotebookTest {

    /**
     * Controller of the latest main screen; openNotebook replaces it, so a test that destroys it
     * and reopens works with a second activity.
     */
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @BeforeClass
    public static void startStub() throws Exception {
        // Runs once before all tests of this class, ahead of any activity start.
        TestStub.get();
    }

    /** Each test is a new app process: drop the database helper and archive selection a former test left behind. */
    @Before
    public void freshProcess() throws Exception {
        // Each row is a class, a static field name and the value it is reset to: null for the
        // DataHelper singleton, and off, zero and an empty list for the archive's multi-selection
        // state.
        Object[][] statics = {{DataHelper.class, "mInstance", null}, {PresenterArchive.class, "isMultipleSelectionMode", false},
                {PresenterArchive.class, "mSelectedItemsCount", 0}, {PresenterArchive.class, "mSelectedItems", new ArrayList<>()}};
        for (Object[] s : statics) {
            Field field = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            // setAccessible allows writing private fields; set(null, ...) writes the static and
            // would throw if the field were an instance field.
            field.setAccessible(true);
            field.set(null, s[2]);
        }
    }

    /**
     * Polls up to 250 times, each round sleeping 20 ms of real time and advancing the paused main
     * looper by 20 ms, so both background threads and delayed main-thread work progress; the bound
     * is about 5 s of each. A condition already true returns with no wait, and one never true
     * fails the final assert.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private void openNotebook() {
        // setup() runs create, start, resume and visible, so the layout and menu exist before the
        // tab switch.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        // The switch to page 2, the notebook, posts work that must run before the tests read its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout paragraphsView() {
        return main.findViewById(R.id.ll_list_paragraphs);
    }

    /**
     * Casts every child to EditText, so a child of another type would throw ClassCastException.
     */
    private List<String> paragraphs() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < paragraphsView().getChildCount(); i++)
            texts.add(((EditText) paragraphsView().getChildAt(i)).getText().toString());
        return texts;
    }

    /** Types into the last paragraph as the keyboard does, Enter included. */
    private void type(String text) {
        // Always the last child, so after a newline creates a new paragraph the next call types
        // into it.
        EditText last = (EditText) paragraphsView().getChildAt(paragraphsView().getChildCount() - 1);
        last.requestFocus();
        last.append(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typingMakesParagraphs() {
        openNotebook();
        // The newline in "Hola\n" is what splits paragraphs: the two calls give ["Hola", "mundo"],
        // with the newline itself removed.
        type("Hola\n");
        type("mundo");
        assertEquals(List.of("Hola", "mundo"), paragraphs());
        // Text present makes the save item visible.
        assertTrue(main.getMMenu().findItem(R.id.save_option).isVisible());
    }

    @Test
    public void textIsKeptAcrossStopAndRestart() {
        openNotebook();
        type("Hola\n");
        type("mundo");
        // Full teardown before a new activity, so the paragraphs must come back from storage
        // rather than from the same views.
        controller.pause().stop().destroy();
        openNotebook();
        assertEquals(List.of("Hola", "mundo"), paragraphs());
    }

    @Test
    public void saveAsksTitleSavesDocumentClearsNotebookAndArchiveShowsIt() throws Exception {
        openNotebook();
        type("Hola\n");
        type("mundo");
        shadowOf(main).clickMenuItem(R.id.save_option);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first positive click, with an empty title, leaves the dialog up and puts the
        // required-field error on the title field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditText title = dialog.findViewById(R.id.et_dialog);
        assertEquals(main.getString(R.string.error_field_required), String.valueOf(title.getError()));
        title.setText("Apuntes");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After saving, the notebook is left with one empty paragraph.
        assertEquals(List.of(""), paragraphs());
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        // Tab 1 is the archive; its rows may arrive after more than one looper pass, hence waitFor
        // rather than a single idle.
        waitFor(() -> ArchiveTest.rowTitles(main).equals(List.of("Apuntes")));
        Event saved = ArchiveTest.db().getEvents().get(0);
        // The stored text joins paragraphs with newlines and has no trailing one.
        assertEquals("Hola\nmundo", saved.getTextParagraphs(ArchiveTest.db(), saved.getEventId()));
    }

    @Test
    public void shareNotebookSharesTheText() {
        openNotebook();
        type("Hola\n");
        type("mundo");
        shadowOf(main).clickMenuItem(R.id.share_notebook);
        Intent sent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Shared text ends every paragraph with a newline, so two paragraphs give "Hola\nmundo\n",
        // unlike the saved form above.
        assertEquals("Hola\nmundo\n", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** With an engine that reports no default voice; leaving the screen shuts the engine down. */
    @Test
    public void readsAloudAndReleasesTheSpeechEngineOnLeaving() {
        openNotebook();
        type("Hola\n");
        type("mundo");
        main.findViewById(R.id.tts_editor).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Invoking the stored listener with SUCCESS plays the engine finishing start-up; after
        // idling, each paragraph has been spoken as its own text.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Hola", "mundo"), tts.getSpokenTextList());
        controller.pause().stop().destroy();
        // Destroying the activity must have shut the engine down.
        assertTrue(tts.isShutdown());
    }

    @Test
    public void fullScreenOnAndOff() {
        openNotebook();
        main.findViewById(R.id.fullscreen_editor).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
        // Two clicks restore the bars; the third enters full screen again so Back can be checked
        // to leave full screen without finishing the activity.
        main.findViewById(R.id.fullscreen_editor).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        main.findViewById(R.id.fullscreen_editor).performClick();
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void wordButtonOpensTheWordReaderWithTextAndTitle() {
        openNotebook();
        main.findViewById(R.id.word_mode_editor).performClick();
        // With no text the button only shows a toast and starts nothing.
        assertEquals(main.getString(R.string.no_text_to_show), ShadowToast.getTextOfLatestToast());
        type("Hola mundo");
        main.findViewById(R.id.word_mode_editor).performClick();
        Intent word = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ActivityEditorWordMode.class.getName(), word.getComponent().getClassName());
        // The handed-over text gets a space after the last word, so "Hola mundo" arrives as "Hola
        // mundo "; an untitled notebook sends the unnamed string as TITLE.
        assertEquals("Hola mundo ", word.getStringExtra("TEXTO"));
        assertEquals(main.getString(R.string.unnamed), word.getStringExtra("TITLE"));
    }

    /**
     * Sends a down, three moves at 1/4, 2/4 and 3/4 of the way and an up at the end, 10 ms apart
     * over 40 ms; from 400,100 to 100,110 the moves pass x 325, 250 and 175.
     */
    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 3; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void wordReaderShowsOneWordAtATime() throws Exception {
        // Committed before the activity is built so the reader sees it at creation; the play check
        // below expects going from "uno" to "cuatro" to take at least 200 ms of wall time.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("settings_speed_word_mode", "100").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditorWordMode.class)
                .putExtra("TITLE", "Apuntes").putExtra("TEXTO", "uno dos tres cuatro ");
        ActivityController<ActivityEditorWordMode> controller = Robolectric.buildActivity(ActivityEditorWordMode.class, intent).setup();
        ActivityEditorWordMode reader = controller.get();
        EditText word = reader.findViewById(R.id.etVisualizacion2);
        assertEquals("Apuntes", reader.getSupportActionBar().getTitle());
        assertEquals("uno", word.getText().toString());

        reader.findViewById(R.id.vi_next).performClick();
        assertEquals("dos", word.getText().toString());
        reader.findViewById(R.id.vi_previous).performClick();
        assertEquals("uno", word.getText().toString());
        // A right-to-left swipe advances one word and a left-to-right one goes back, as the next
        // and previous buttons do.
        swipe(word, 400, 100, 100, 110);
        assertEquals("dos", word.getText().toString());
        swipe(word, 100, 100, 400, 110);
        assertEquals("uno", word.getText().toString());

        long start = System.currentTimeMillis();
        reader.findViewById(R.id.vi_play).performClick();
        waitFor(() -> word.getText().toString().equals("cuatro"));
        assertTrue(System.currentTimeMillis() - start >= 200);
        // After going backward, playing again must move the word off "uno".
        reader.findViewById(R.id.vi_backward).performClick();
        reader.findViewById(R.id.vi_play).performClick();
        waitFor(() -> !word.getText().toString().equals("uno"));
        // A third play click pauses: after a short settle the word is read, and 300 ms later it
        // must be unchanged.
        reader.findViewById(R.id.vi_play).performClick();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        String paused = word.getText().toString();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, word.getText().toString());

        // A mostly vertical upward swipe, y 400 to 50, hides the toolbar.
        swipe(word, 200, 400, 210, 50);
        assertEquals(View.GONE, reader.findViewById(R.id.toolbar2).getVisibility());

        // Leaving the screen while it plays stops its timer.
        reader.findViewById(R.id.vi_play).performClick();
        controller.pause().stop().destroy();
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // this proves destroy cancelled the timer that was playing, read from the private field.
        Timer timer = ReflectionHelpers.getField(reader, "timer");
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {}
        }, 0));
    }
}
