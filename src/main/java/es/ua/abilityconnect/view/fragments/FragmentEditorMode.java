/*
 * Provides a text editor screen that opens blank for a new text or pre-filled from its arguments
 * to edit an existing event. Whether mTitle and listParagraphs are null selects the mode: for a
 * new text the host's save option follows whether the editor is empty, while for an existing event
 * the menu's save item is shown. Saving updates that event and asks the host to switch to
 * paragraph mode. The editor text is split at line breaks both when saving, as numbered paragraph
 * maps, and when reading it aloud with TextToSpeech, where each finished line queues the next.
 * Colors, size and font come from the default shared preferences, and the host activity must
 * implement OnFragmentInteractionListener or attaching throws.
 */
package es.ua.abilityconnect.view.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.settingsoptions.CompleteSettingsOptions;
import es.ua.abilityconnect.model.settingsoptions.Configuracion;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.view.activities.ActivityEditorWordMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentEditorMode#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentEditorMode extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_LISTPARAGRAPHS = "listParagraphs";
    private static final String ARG_EVENTID = "eventId";
    private static final String ARG_USERTYPE = "userType";


    /**
     * Stays null until onCreateView reads arguments; together with listParagraphs, its nullness
     * decides new-text mode versus edit mode in the watcher, the menu, saving and onPause.
     */
    private String mTitle;
    /**
     * Stays 0 in new-text mode; in edit mode it is read from arguments and written into the event
     * on save so the existing row is updated.
     */
    private Integer mEventId = 0;
    private ArrayList<Map<String, Object>> listParagraphs;

    /**
     * Set in onAttach and cleared in onDetach, so every use checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Kept from onCreateOptionsMenu so onResume and the logout dialog can swap the exit and
     * sign_in items later.
     */
    private Menu mMenu;
    private EditText editorText;
    //Dialog box
    private Dialog dialogMessage;
    private Dialog dialogSaveEditor;

    /**
     * Replaced by a newly built Event each time the save dialog confirms.
     */
    private Event event = new Event();

    /**
     * True from the moment dialogMessage is shown until either of its buttons is pressed or it is
     * cancelled.
     */
    private boolean ifExitDialog = false;

    /**
     * Set when the first line is queued and cleared by stopSpeaker; playPauseSpeaker uses it to
     * choose between starting and stopping.
     */
    private boolean isPlayingSpeaker = false;
    /**
     * Index into listWords of the line being spoken; onDone advances it and stopSpeaker resets it
     * to 0, so a new play always starts from the first line.
     */
    private int positionSpeech = 0;
    /**
     * Each entry holds one whole line of the editor text, captured when playback starts.
     */
    private List<String> listWords = new ArrayList<String>();
    private int textSizeBefore = 0;

    /**
     * Speech parameters that give every line the same utterance id, so onDone cannot tell lines
     * apart and relies on positionSpeech instead.
     */
    HashMap<String, String> myHash = new HashMap<String, String>();
    /**
     * Created lazily on the first play, then reused until onDestroy shuts it down and clears it.
     */
    private TextToSpeech tts = null;
    private boolean isSpeaking = false;

    /**
     * Bound to the looper of the thread that constructs the fragment; the speaker runnable runs
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Used only as a Runnable handed to handler.post and never started, so its run method executes
     * on the handler's thread rather than on a new one.
     */
    private Thread speaker;
    private ScrollView scrollContainer;
    private String mUserType;

    public FragmentEditorMode() {
        // Required empty public constructor
    }

    /**
     * Arguments are attached only when both title and paragraphs are non-null; otherwise the
     * fragment has no arguments and opens in new-text mode. eventId must be non-null in that case,
     * since putInt unboxes it.
     */
    public static FragmentEditorMode newInstance(String title, ArrayList<Map<String, Object>> paragraphs, String userType, Integer eventId) {
        FragmentEditorMode fragment = new FragmentEditorMode();
        if (title != null && paragraphs != null) {
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putInt(ARG_EVENTID, eventId);
            args.putString(ARG_USERTYPE, userType);
            args.putSerializable(ARG_LISTPARAGRAPHS, paragraphs);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Menu items exist only after onCreateOptionsMenu, which runs only in edit mode because
        // setHasOptionsMenu is called there; in new-text mode mMenu stays null and this step is
        // skipped.
        if (mMenu != null && mMenu.findItem(R.id.exit) != null && mMenu.findItem(R.id.sign_in) != null)
            if (UserPreferences.Companion.isLoggedIn(getContext())) {
                mMenu.findItem(R.id.exit).setVisible(true);
                mMenu.findItem(R.id.sign_in).setVisible(false);
            } else {
                mMenu.findItem(R.id.exit).setVisible(false);
                mMenu.findItem(R.id.sign_in).setVisible(true);
            }
        // For a new text, the host's save option is shown again on resume when UserPreferences
        // holds non-empty editor text.
        if (getArguments() == null  && !UserPreferences.Companion.getEditorText(getContext()).isEmpty()) {
            if (mListener != null) {
                mListener.showSaveOption(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_mode, container, false);
        editorText = (EditText) view.findViewById(R.id.editorText);

        editorText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies only to new texts: typing the first character shows the host's save
                // option and deleting the last one hides it.
                if (mTitle == null && listParagraphs == null) {
                    if (editorText != null && editorText.getText().toString().isEmpty()) {
                        if (mListener != null) {
                            mListener.showSaveOption(false);
                        }
                    }
                    else {
                        if (mListener != null) {
                            mListener.showSaveOption(true);
                        }
                    }
                }
            }
        });

        // Arguments present means an existing event is being edited, and only then is the options
        // menu enabled.
        if (getArguments() != null) {
            setHasOptionsMenu(true);
            mTitle = getArguments().getString(ARG_TITLE);
            mEventId = getArguments().getInt(ARG_EVENTID);
            mUserType = getArguments().getString(ARG_USERTYPE);
            listParagraphs = (ArrayList<Map<String, Object>>) getArguments().getSerializable(ARG_LISTPARAGRAPHS);

            // The watcher is already attached, but mTitle was set above, so filling the editor
            // here does not toggle the host's save option.
            editorText.setText("");
            // Each paragraph takes one line, as saving splits the text into paragraphs at line
            // breaks. Each map needs a non-null "content".
            String separator = "";
            // For example, paragraphs "A\nB" and "C" become the text "AB\nC": embedded breaks are
            // removed so that the line count matches the paragraph count.
            for (Map<String, Object> item : listParagraphs) {
                editorText.append(separator + item.get("content").toString().replace("\n", ""));
                separator = "\n";
            }

            // The view is focused first because showSoftInput acts on the focused view, letting
            // the user type straight away.
            editorText.requestFocus();
            if (editorText != null) {
                if (getActivity() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editorText, 0);
                }
            }
        }

        // Styling runs in both modes, after editorText has been inflated.
        prepareTextView();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here guarantees that mListener is non-null between onAttach and onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.read_mode_menu, menu);
        // The save item is made visible only when editing an existing event; new texts rely on the
        // host's showSaveOption instead.
        if (mTitle != null && listParagraphs != null) {
            menu.findItem(R.id.save).setVisible(true);
        }

        mMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.actions:
                // The popup is anchored to the toolbar's actions view in the activity.
                showMenu(getActivity().findViewById(R.id.actions));
                return true;
            case R.id.save:
                // The text is captured when the item is tapped, so edits made while the dialog is
                // open are not part of the save.
                showDialogSaveEditor(getContext(), getTextEditor()); // crear un dialogo donde el usuario ponga el titulo al editor, se guardará y el texto generado se borrara
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showMenu(View v) {
        // The themed wrapper gives the popup PopupTheme; every item title below is replaced with
        // an icon plus its text.
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupTheme);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.inflate(R.menu.menu_actions);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.act_word_mode:
                        Intent intent = new Intent(getContext(), ActivityEditorWordMode.class);
                        intent.putExtra("TITLE", mTitle);
                        intent.putExtra("TEXTO", getTextEditor());
                        // The shared static Utils.EDITOR_WORD_MODE is cleared before the word-mode
                        // activity starts with the title and the current text.
                        Utils.EDITOR_WORD_MODE = null;
                        startActivity(intent);
                        return true;
                    case R.id.act_voice:
                        playPauseSpeaker();
                        return true;
                    case R.id.act_accessibility:
                        if (mListener != null) {
                            mListener.onShowSettingsOptions(getContext(), CompleteSettingsOptions.getListOptionsSettings(getContext(),false, false));
                        }
                        return true;
                    case R.id.act_share:
                        if (mListener != null) {
                            // Shares the title and paragraph list received as arguments, not the
                            // current editor text; both are null for a new text.
                            mListener.onShareText(mTitle, listParagraphs);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.getMenu().findItem(R.id.act_word_mode).setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.word_reading), getResources().getString(R.string.read_word)));
        popup.getMenu().findItem(R.id.act_voice).setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.ic_read_text_grey), getResources().getString(R.string.read_text)));
        popup.getMenu().findItem(R.id.act_accessibility).setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.ic_accessibility), getResources().getString(R.string.accessibility)));
        popup.getMenu().findItem(R.id.act_share).setTitle(Utils.Companion.menuIconWithText(getResources().getDrawable(R.drawable.share), getResources().getString(R.string.compartir)));
        popup.show();
    }

    public void playPauseSpeaker() {
        if (isPlayingSpeaker) {
            stopSpeaker();
        } else {
            playSpeaker();
        }
    }

    public void playSpeaker() {
        // The list is rebuilt on every start so playback reflects the current text. split drops
        // trailing empty strings, so "Hola\nAdios\n" gives two lines, while a blank line in the
        // middle becomes an empty entry.
        listWords.clear();
        for (String item: getTextEditor().split("\n")) {
            listWords.add(item);
        }

        // Engine setup is asynchronous, so on first use play waits for onInit; later starts call
        // it directly.
        if (tts == null) {
            tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // From Lollipop the default voice's locale is used; older versions fall
                        // back to the engine's default language.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            tts.setLanguage(tts.getDefaultVoice().getLocale());
                        } else {
                            tts.setLanguage(tts.getDefaultLanguage());
                        }
                        play();
                    } else {
                        // On failure nothing is queued and isPlayingSpeaker stays false.
                        Log.e("TTS", "Initilization Failed!");
                    }
                }
            });
        } else {
            play();
        }
    }

    public void play() {

        // Empty editor text still yields one empty entry, so the toast appears only when the text
        // consists solely of line breaks, which split reduces to nothing.
        if (!listWords.isEmpty()) {
            myHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
            speaker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each finished line queues the next one until the list is exhausted
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            positionSpeech++;
                            // Example with three lines: when the third finishes, positionSpeech
                            // becomes 3, which equals the size, so playback stops and resets.
                            // Otherwise the next line is queued only after the previous one
                            // finishes.
                            if (positionSpeech == listWords.size()) {
                                stopSpeaker();
                            } else {
                                if (isPlayingSpeaker) {
                                    tts.speak(listWords.get(positionSpeech), TextToSpeech.QUEUE_ADD, myHash);
                                }
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {
                        }
                    });

                    // The guard stops a repeated post from restarting playback; QUEUE_FLUSH drops
                    // anything the engine still had queued.
                    if (!isPlayingSpeaker) {
                        isPlayingSpeaker = true;
                        tts.speak(listWords.get(positionSpeech), TextToSpeech.QUEUE_FLUSH, myHash);
                    }
                }
            });
            handler.post(speaker);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_text_to_show), Toast.LENGTH_SHORT).show();
        }
    }

    public void stopSpeaker() {
        // Because the position resets, this acts as a stop and not a pause: the next play starts
        // again at the first line.
        isPlayingSpeaker = false;
        positionSpeech = 0;
        // tts is non-null on every path that reaches here: onDone runs only once the engine
        // exists, playPauseSpeaker calls this only while playing, and onDestroy checks it.
        tts.stop();
        // Removes the posted runnable if it has not run yet.
        handler.removeCallbacks(speaker);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void exitDialog() {
        // Logout confirmation: yes logs the user out and swaps the menu items, and both buttons
        // close the dialog and clear ifExitDialog.
        showMessageOKCancel(getString(R.string.cerrar_sesion_titulo),
                getString(R.string.cerrar_sesion_mensaje),
                getString(R.string.si),
                getString(R.string.no),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPreferences.Companion.logout(getContext());
                        if (mMenu != null && mMenu.findItem(R.id.exit) != null && mMenu.findItem(R.id.sign_in) != null) {
                            mMenu.findItem(R.id.exit).setVisible(false);
                            mMenu.findItem(R.id.sign_in).setVisible(true);
                        }
                        dialogMessage.cancel();
                        ifExitDialog = false;
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMessage.cancel();
                        ifExitDialog = false;
                    }
                });
    }

    /**
     * Builds a custom dialog in the shared dialogMessage field, so the button listeners always
     * cancel the latest one. A null title hides the title view and a null cancel text hides the
     * second button.
     */
    private void showMessageOKCancel(String dialogTitle, String dialogBody, String okButtonText, String cancelButtonText, View.OnClickListener btnOKListener, View.OnClickListener cancelListener) {
        dialogMessage = new Dialog(getActivity());
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setContentView(R.layout.dialog_message);

        TextView title = (TextView) dialogMessage.findViewById(R.id.dialog_Title);
        if (dialogTitle != null) {
            title.setText(dialogTitle);
        } else {
            title.setVisibility(View.GONE);
        }

        TextView message = (TextView) dialogMessage.findViewById(R.id.dialog_message);
        message.setText(dialogBody);

        Button btnOk = (Button) dialogMessage.findViewById(R.id.btn_ok_dialog);
        btnOk.setText(okButtonText);
        btnOk.setOnClickListener(btnOKListener);

        Button btnNo = (Button) dialogMessage.findViewById(R.id.btn_no_dialog);
        if (cancelButtonText != null) {
            btnNo.setText(cancelButtonText);
            btnNo.setOnClickListener(cancelListener);
        } else {
            btnNo.setVisibility(View.GONE);
        }
        dialogMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ifExitDialog = false;
            }
        });
        dialogMessage.show();
        ifExitDialog = true;
    }

    public void showDialogSaveEditor(final Context context, final String text) {
        // In edit mode the title field is pre-filled with the current title and the cursor placed
        // at its end.
        dialogSaveEditor = new Dialog(context);
        dialogSaveEditor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSaveEditor.setContentView(R.layout.dialog_save_editor);

        final EditText title = (EditText) dialogSaveEditor.findViewById(R.id.dialog_title_editor);
        if (mTitle != null) {
            title.setText(mTitle);
            title.setSelection(title.length());
        }

        Button btnOk = (Button) dialogSaveEditor.findViewById(R.id.btn_ok_dialog);
        btnOk.setText(R.string.guardar);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty title is rejected, and the dialog stays open; a title made only of
                // spaces passes.
                if (title.getText().toString().isEmpty()) {
                    Toast.makeText(context, R.string.error_debe_introducir, Toast.LENGTH_LONG).show();
                } else {
                    DataHelper dbh = DataHelper.getInstance(context);
                    // Formatting and then parsing with a pattern that has no fraction drops the
                    // milliseconds, so 12:00:05.789 becomes 12:00:05.000. The same formatter does
                    // both steps, and the 'Z' is a literal. On a ParseException the unrounded time
                    // is kept.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("es","ES"));
                    Date currentDate = new Date();
                    try {
                        currentDate = sdf.parse(sdf.format(currentDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    event = new Event(0, title.getText().toString(), currentDate, null, UserPreferences.Companion.getUserId(context), Utils.Companion.getEDITOR());

                    // The user type from the arguments is applied only when one was given.
                    if (mUserType != null) {
                        event.setUserType(mUserType);
                    }

                    // Example: "Uno\nDos" becomes [{content "Uno", numorder 1.0}, {content "Dos",
                    // numorder 2.0}]; orders are doubles counting from 1, and trailing empty lines
                    // are dropped by split.
                    String[] list = text.split("\n");
                    ArrayList<Map<String, Object>> elementsList = new ArrayList<Map<String, Object>>();
                    double paragraphOrder = 1;
                    for (String item : list) {
                        Map<String, Object> paragraph = new HashMap<>();
                        paragraph.put("content", item);
                        paragraph.put("numorder", paragraphOrder);
                        paragraphOrder++;
                        elementsList.add(paragraph);
                    }

                    // No title and no paragraphs means this is a new text, so a new event is
                    // stored and the shared editor fragment is cleared. Otherwise the existing
                    // event keeps mEventId and is updated, and the host switches to paragraph mode.
                    if (mTitle == null && listParagraphs == null) {
                        Event.Companion.saveEvent(event, DataHelper.getInstance(context), elementsList);
                        // Clears the editor fragment held in the static Utils.EDITOR_FRAGMENT,
                        // which is checked for null because it may not be set.
                        if (Utils.EDITOR_FRAGMENT != null) {
                            Utils.EDITOR_FRAGMENT.setText("");
                        }
                    } else {
                        event.setEventId(mEventId);
                        event.updateEvent(event, dbh, elementsList);
                        if (mListener != null) {
                            mListener.onChangeReadMode(Utils.PARAGRAPH_MODE);
                        }
                    }
                    // The dialog closes only after a save; an empty title leaves it open.
                    dialogSaveEditor.cancel();
                }
            }

        });

        // Cancel only closes the dialog; nothing is saved.
        Button btnNo = (Button) dialogSaveEditor.findViewById(R.id.btn_no_dialog);
        btnNo.setText(R.string.cancelar);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSaveEditor.cancel();
            }
        });
        dialogSaveEditor.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        dialogSaveEditor.show();
    }

    public String getTextEditor() {
        // Devuelve el texto que contiene el editor
        if (editorText != null) {
            return editorText.getText().toString();
        }

        return "";
    }

    public void setText(String s) {
        // Only valid after onCreateView, because editorText is null before that.
        editorText.setText(s);
    }

    public void hideInputMethod() {
        // Esconde el teclado que ha generado el EditText
        if (getActivity() != null && ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).isActive() && editorText != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editorText.getWindowToken(), 0);
        }
    }

    public void prepareTextView() {
        // Unknown scheme values leave the colors unchanged. The size preference is parsed as an
        // integer in sp, so a non-numeric value throws. The font name becomes an asset path, for
        // example the default "ArialMT" becomes "en/fonts/app/ArialMT.ttf", and a missing asset
        // makes createFromAsset throw.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String scheme = prefs.getString("settings_color_text_background", "negro_blanco");
        String size_text = prefs.getString("settings_size_text_standard_mode", "32");
        String font_type = prefs.getString("settings_type_font", "ArialMT");

        if (editorText != null) {
            switch (scheme) {
                case "blanco_negro":
                    editorText.setTextColor(getResources().getColor(R.color.vi_blanco));
                    editorText.setHintTextColor(getResources().getColor(R.color.vi_blanco));
                    editorText.setBackgroundColor(getResources().getColor(R.color.vi_negro));
                    break;
                case "negro_blanco":
                    editorText.setTextColor(getResources().getColor(R.color.vi_negro));
                    editorText.setHintTextColor(getResources().getColor(R.color.vi_negro));
                    editorText.setBackgroundColor(getResources().getColor(R.color.vi_blanco));
                    break;
                case "grisoscuro_gris":
                    editorText.setTextColor(getResources().getColor(R.color.vi_grisoscuro));
                    editorText.setHintTextColor(getResources().getColor(R.color.vi_grisoscuro));
                    editorText.setBackgroundColor(getResources().getColor(R.color.vi_gris));
                    break;
                case "gris_grisoscuro":
                    editorText.setTextColor(getResources().getColor(R.color.vi_gris));
                    editorText.setHintTextColor(getResources().getColor(R.color.vi_gris));
                    editorText.setBackgroundColor(getResources().getColor(R.color.vi_grisoscuro));
                    break;
                case "amarillo_azul":
                    editorText.setTextColor(getResources().getColor(R.color.vi_amarillo));
                    editorText.setHintTextColor(getResources().getColor(R.color.vi_amarillo));
                    editorText.setBackgroundColor(getResources().getColor(R.color.vi_azul));
                    break;
            }
            editorText.setTextSize(Integer.parseInt(size_text));
            Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "en/fonts/app/" + font_type + ".ttf");

            editorText.setTypeface(face);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only for a new text with some content is the keyboard hidden when the screen pauses.
        if (mTitle == null && listParagraphs == null) {
            if (editorText != null && !editorText.getText().toString().isEmpty()) {
                if (editorText != null) {
                    hideInputMethod();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the speech engine's service connection; a later play makes a new engine.
        if (tts != null) {
            stopSpeaker();
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFullScreen();
        void onRemoveFullScreen();
        /**
         * Receives the read mode to switch to; this fragment passes Utils.PARAGRAPH_MODE after
         * updating an existing event.
         */
        void onChangeReadMode(int readMode);
        void onShareText(String title, ArrayList<Map<String, Object>> listParagraphs);
        void onShowSettingsOptions(Context context, ArrayList<Configuracion> settingsOptions);
        /**
         * Called with true or false from the text watcher and with true from onResume, for new
         * texts only.
         */
        void showSaveOption(boolean show);
    }
}
