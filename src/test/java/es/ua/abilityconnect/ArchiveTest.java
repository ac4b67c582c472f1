/*
 * Robolectric tests of the archive tab in the main screen and of ActivityArchiveNotebook, the
 * screen a row opens. store writes events and their paragraphs straight into the database.
 * openArchive then builds the main activity, turns its pager to the archive page and waits until
 * the list shows the expected titles. Each test drives rows, menus and dialogs, and checks both
 * the views and what db() reads back. Before each test, NotebookTest's own per-test preparation
 * runs, and the shared TestStub is obtained once per class.
 */
package es.ua.abilityconnect;

import static es.ua.abilityconnect.NotebookTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.ComponentesInterfaz;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.view.activities.ActivityArchiveNotebook;
import es.ua.abilityconnect.view.activities.ActivityMain;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The archive tab of the main screen and the stored document it opens. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    /**
     * Set only by openArchive together with main, so tests can later pause, resume or destroy the
     * same main screen the rows belong to.
     */
    private ActivityController<ActivityMain> mainController;
    private ActivityMain main;

    @BeforeClass
    public static void startStub() throws Exception {
        TestStub.get();
    }

    @Before
    public void freshProcess() throws Exception {
        // Runs NotebookTest's per-test preparation here too, so both classes start each test the
        // same way.
        new NotebookTest().freshProcess();
    }

    /** A helper of the test's own, as the app's singleton closes its connection after each call on any thread. */
    static DataHelper db() {
        // Each call builds a new DataHelper on the application context, so the test's reads and
        // writes never go through the app's shared instance.
        return new DataHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds one map per paragraph with the keys content and numorder, numbering from 1.0 as a
     * double: two paragraphs get 1.0 and 2.0, and none gives an empty list. The event's two dates
     * both take the given time.
     */
    private static void store(int id, String name, long time, String userType, String... paragraphs) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < paragraphs.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("content", paragraphs[i]);
            map.put("numorder", i + 1.0);
            list.add(map);
        }
        Event.Companion.saveEvent(new Event(id, name, new Date(time), new Date(time), 0, userType), db(), list);
    }

    static RecyclerView list(Activity main) {
        return main.findViewById(R.id.historial);
    }

    /**
     * Reads only the child views the RecyclerView has attached, in screen order, so a title
     * appears here once its row is laid out.
     */
    static List<String> rowTitles(Activity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(main).getChildCount(); i++)
            titles.add(((TextView) list(main).getChildAt(i).findViewById(R.id.title_archive)).getText().toString());
        return titles;
    }

    private View row(int i) {
        return list(main).getChildAt(i);
    }

    private void openArchive(List<String> titles) throws InterruptedException {
        mainController = Robolectric.buildActivity(ActivityMain.class).setup();
        // The next line turns the pager to index 1, the archive page; the wait that follows is
        // needed because the rows show up only after the list is filled.
        main = mainController.get();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        waitFor(() -> rowTitles(main).equals(titles));
    }

    @Test
    public void theWordRowOfTheReadingModeDialogOpensWordMode() {
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Calls the dialog helper directly with an event of id 5. The default passed to
        // getIntExtra is COMPLETE_MODE, so a missing CURRENT_MODE extra fails the check instead of
        // matching by chance.
        ComponentesInterfaz.showDialogReadingMode(main, new Event(5, "Charla", null, null, 0, null), false, false, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.modo_palabra).performClick();
        assertEquals(Utils.WORD_MODE, shadowOf(main).getNextStartedActivity().getIntExtra("CURRENT_MODE", Utils.COMPLETE_MODE));
    }

    private void storeThree() {
        // Three events with different times and roles. The second has a blank first paragraph and
        // the third has no paragraphs; the list test expects both to show the empty string
        // resource.
        store(1, "Charla", 1546423200000L, Utils.Companion.getANFITRION(), "Buenos dias", "Segundo");
        store(2, "Apuntes", 1583316000000L, Utils.Companion.getEDITOR(), "", "Otro");
        store(3, "Clase", 1514800000000L, Utils.Companion.getESPECTADOR());
    }

    @Test
    public void listsNewestFirstWithDateFirstParagraphAndRole() throws Exception {
        storeThree();
        // Apuntes has the latest time, then Charla, then Clase, so newest-first gives this title
        // order.
        openArchive(List.of("Apuntes", "Charla", "Clase"));
        // Each description is the day in dd/MM/yyyy form, a dash, then the first paragraph, or the
        // empty string resource when that paragraph is blank or missing. The profile column shows
        // the string of the event's role.
        String[][] expected = {
                {"04/03/2020 - " + main.getString(R.string.empty), main.getString(R.string.editor)},
                {"02/01/2019 - Buenos dias", main.getString(R.string.anfitrion)},
                {"01/01/2018 - " + main.getString(R.string.empty), main.getString(R.string.espectador)}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], ((TextView) row(i).findViewById(R.id.description_archive)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row(i).findViewById(R.id.perfil_archive)).getText().toString());
        }
    }

    @Test
    public void emptyArchiveShowsItsMessageAndPullToRefreshLists() throws Exception {
        openArchive(List.of());
        waitFor(() -> main.findViewById(R.id.empty_historial).getVisibility() == View.VISIBLE);
        store(1, "Charla", 1546423200000L, Utils.Companion.getANFITRION(), "Hola");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection fires a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> rowTitles(main).equals(List.of("Charla")));
        // Once a row is listed, the empty message must be hidden again.
        assertEquals(View.GONE, main.findViewById(R.id.empty_historial).getVisibility());

        // Pulled again and left at once: the reload and the spinner's timer find the screen gone.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Catches uncaught exceptions from any thread into the list, so a crash in the reload or
        // the spinner's timer fails the assertion instead of ending the run. The old handler is
        // put back before asserting.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        mainController.pause().stop().destroy();
        // The sleep lets background work started by the refresh finish, and idling the main looper
        // runs whatever it posted to the destroyed screen.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void selectSeveralAndDeleteThem() throws Exception {
        storeThree();
        openArchive(List.of("Apuntes", "Charla", "Clase"));
        // A long click puts the list into selection mode. The row's checkbox appears later, hence
        // the wait.
        assertTrue(row(0).performLongClick());
        waitFor(() -> row(0).findViewById(R.id.checkBoxArchive).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.select_all_archive).getVisibility());
        // In selection mode, clicks toggle rows instead of opening them. With rows 0 and 2
        // selected, the action bar title is the count 2, delete is shown and share is hidden.
        row(0).performClick();
        row(2).performClick();
        assertEquals("2", main.getSupportActionBar().getTitle());
        assertTrue(main.getMMenu().findItem(R.id.delete_events).isVisible());
        assertFalse(main.getMMenu().findItem(R.id.share_event).isVisible());
        // Confirming deletes Apuntes and Clase, leaving only Charla in the list and in the
        // database. Selection mode also ends, which hides select-all.
        shadowOf(main).clickMenuItem(R.id.delete_events);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rowTitles(main).equals(List.of("Charla")));
        assertEquals(1, db().getEvents().size());
        assertEquals(View.GONE, main.findViewById(R.id.select_all_archive).getVisibility());

        // The edit option enters selection mode from the menu. Select-all then checks the only
        // remaining row, so the count becomes 1.
        shadowOf(main).clickMenuItem(R.id.edit_option);
        CheckBox all = main.findViewById(R.id.cb_select_all);
        all.performClick();
        waitFor(() -> ((CheckBox) row(0).findViewById(R.id.checkBoxArchive)).isChecked());
        assertEquals("1", main.getSupportActionBar().getTitle());
    }

    @Test
    public void shareEventSharesTheOneSelected() throws Exception {
        storeThree();
        openArchive(List.of("Apuntes", "Charla", "Clase"));
        // Selecting only Charla, row 1, makes share visible.
        row(1).performLongClick();
        waitFor(() -> row(1).findViewById(R.id.checkBoxArchive).getVisibility() == View.VISIBLE);
        row(1).performClick();
        assertTrue(main.getMMenu().findItem(R.id.share_event).isVisible());
        shadowOf(main).clickMenuItem(R.id.share_event);
        // The send intent is read from the application's shadow, not the activity's.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // From the list, the text is the title, a blank line, then the paragraphs joined without a
        // separator; the opened document's own share puts a newline between them instead.
        assertEquals("Charla\n\nBuenos diasSegundo", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Clicks the row of the archive and builds the screen it starts. */
    private ActivityController<ActivityArchiveNotebook> openRow(int i) {
        // A click outside selection mode records a start of ActivityArchiveNotebook. Robolectric
        // does not launch it, so the test builds that screen from the recorded intent.
        row(i).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityArchiveNotebook.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityArchiveNotebook.class, intent).setup();
    }

    private static List<String> paragraphs(Activity document) {
        // Reads each child as an EditText, one per stored paragraph in numorder.
        LinearLayout view = document.findViewById(R.id.ll_list_paragraphs);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++)
            texts.add(((EditText) view.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void openedDocumentShowsItsParagraphsAndKeepsEdits() throws Exception {
        storeThree();
        openArchive(List.of("Apuntes", "Charla", "Clase"));
        // Row 1 is Charla, stored under event id 1.
        ActivityController<ActivityArchiveNotebook> controller = openRow(1);
        ActivityArchiveNotebook document = controller.get();
        assertEquals("Charla", document.getTitle().toString());
        assertEquals(List.of("Buenos dias", "Segundo"), paragraphs(document));

        ((EditText) ((LinearLayout) document.findViewById(R.id.ll_list_paragraphs)).getChildAt(1)).setText("Cambiado");
        // Word mode is tapped after the second paragraph was changed to Cambiado, and the intent
        // it starts carries the document's title.
        document.findViewById(R.id.word_mode_editor).performClick();
        assertEquals("Charla", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("TITLE"));
        // The stored text is checked only after the screen is destroyed. By then the edit must be
        // saved, with paragraphs joined by a newline.
        controller.pause().stop().destroy();
        assertEquals("Buenos dias\nCambiado", new Event().getTextParagraphs(db(), 1));
        assertEquals("Charla", db().getEventByEventId(1).getName());

        // Emptying a document leaves the text saved for the main notebook.
        UserPreferences.Companion.setEditorText(main, new ArrayList<>(List.of("Mis notas")));
        // Sets the main notebook's saved text, then reopens Charla and empties both its
        // paragraphs. The saved editor text must stay as it was.
        LinearLayout again = openRow(1).get().findViewById(R.id.ll_list_paragraphs);
        ((EditText) again.getChildAt(1)).setText("");
        ((EditText) again.getChildAt(0)).setText("");
        assertEquals(List.of("Mis notas"), UserPreferences.Companion.getEditorText(main));
    }

    @Test
    public void renameDuplicateShareAndDeleteTheOpenedDocument() throws Exception {
        storeThree();
        openArchive(List.of("Apuntes", "Charla", "Clase"));
        ActivityController<ActivityArchiveNotebook> controller = openRow(1);
        ActivityArchiveNotebook document = controller.get();

        // Renaming through the dialog must change both the screen title and event 1's name in the
        // database.
        shadowOf(document).clickMenuItem(R.id.rename_option);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog)).setText("Charla nueva");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Charla nueva", document.getTitle().toString());
        assertEquals("Charla nueva", db().getEventByEventId(1).getName());

        // Duplicating stores a new event under the dialog's name, with a different id and the same
        // paragraphs.
        shadowOf(document).clickMenuItem(R.id.duplicate_option);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog)).setText("Copia");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Event copy = db().getEvents().stream().filter(e -> "Copia".equals(e.getName())).findFirst().get();
        assertNotEquals(1, (int) copy.getEventId());
        assertEquals("Buenos dias\nSegundo", copy.getTextParagraphs(db(), copy.getEventId()));

        // Sharing the opened document uses the renamed title and separates paragraphs with
        // newlines.
        shadowOf(document).clickMenuItem(R.id.share_notebook);
        Intent sent = shadowOf(document).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Charla nueva\n\nBuenos dias\nSegundo", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Confirming delete finishes the screen and removes both the event and its paragraphs.
        shadowOf(document).clickMenuItem(R.id.delete_option);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(document.isFinishing());
        controller.pause().stop().destroy();
        assertNull(db().getEventByEventId(1));
        assertTrue(db().getParagraphsByEventId(1).isEmpty());

        // After main is paused and resumed, the list is expected to show Copia second, where
        // Charla was.
        mainController.pause().resume();
        waitFor(() -> rowTitles(main).equals(List.of("Apuntes", "Copia", "Clase")));
    }
}
