/*
 * Hosts a plain text editor screen: the user types into one EditText, and the options menu and an
 * actions popup work on its current text. Saving splits the text on line breaks into numbered
 * paragraphs stored with a new Event. Sharing sends the text as plain text. Reading aloud speaks
 * the lines one at a time through a TextToSpeech engine created on first use, with each line's
 * completion callback queuing the next. The host activity must implement
 * OnFragmentInteractionListener, which receives full-screen and settings requests. The isExpand
 * and ifExitDialog flags go into the saved state so that full-screen mode and the logout dialog
 * come back after recreation.
 */
package es.ua.abilityconnect.view.fragments;

import android.annotation.SuppressLint;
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
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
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
import android.widget.ImageView;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragmento principal para el editor
*/

public class FragmentEditorPrincipal extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private EditText editorText;
    /**
     * Replaced by a freshly built Event on each successful save in the save dialog.
     */
    private Event event = new Event();
    private ImageView expand;
    /**
     * True while full-screen mode is on; expand() and compress() change it only when a listener is
     * attached, and it is written to the saved state.
     */
    private boolean isExpand = false;
    /**
     * Set when showMessageOKCancel shows its dialog and cleared on cancel or on either button; a
     * true value restored in onActivityCreated reopens the logout dialog.
     */
    private boolean ifExitDialog = false;
    /**
     * Latest dialog built by showMessageOKCancel; the button listeners from exitDialog close it
     * through this field, so it must be assigned before they can run.
     */
    private Dialog dialogMessage;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first.
     */
    private Menu mMenu;
    private Dialog dialogSaveEditor;
    /**
     * Posted to handler only as a Runnable and never started as a thread, so its run() executes on
     * the handler's looper; kept so stopSpeaker can remove it if it is still pending.
     */
    private Thread speaker;
    /**
     * True from the first spoken line until stopSpeaker; it decides whether the voice action
     * starts or stops, and whether onDone queues the next line.
     */
    private boolean isPlayingSpeaker = false;
    /**
     * Index into listWords of the line being spoken; stopSpeaker resets it to 0 so the next
     * reading starts from the top.
     */
    private int positionSpeech = 0;
    /**
     * Editor lines for reading aloud, rebuilt on every playSpeaker call.
     */
    private List<String> listWords = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Speech parameters holding one utterance id shared by every line; without an id the legacy
     * speak call reports no completion, and the chain would stop after the first line.
     */
    HashMap<String, String> myHash = new HashMap();

    /**
     * Created on first use by playSpeaker and released in onDestroy.
     */
    private TextToSpeech tts = null;

    public FragmentEditorPrincipal() {
    }

    public interface OnFragmentInteractionListener {
        void onFullScreen();
        void onRemoveFullScreen();
        void onShowSettingsOptions(Context context, ArrayList<Configuracion> list);
    }


    /**
     * Both flags are read back in onActivityCreated, which re-runs the matching UI actions.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ISEXPAND", isExpand);
        outState.putBoolean("IFEXITDIALOG", ifExitDialog);
    }

    /**
     * Runs after onCreateView, so expand() can already reach the expand ImageView; with no saved
     * state nothing is restored.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            ifExitDialog = savedInstanceState.getBoolean("IFEXITDIALOG");
            if (ifExitDialog) {
                exitDialog();
            }
            isExpand = savedInstanceState.getBoolean("ISEXPAND");
            if (isExpand) {
                expand();
            }
        }

    }

    /**
     * Matches the exit and sign-in items to the current login state; skipped if the menu is not
     * yet created or lacks either item.
     */
    public void onResume() {
        super.onResume();
        if (mMenu != null) {
            if (mMenu.findItem(R.id.exit) != null && mMenu.findItem(R.id.sign_in) != null) {
                if (UserPreferences.Companion.isLoggedIn(getContext())) {
                    mMenu.findItem(R.id.exit).setVisible(true);
                    mMenu.findItem(R.id.sign_in).setVisible(false);
                } else {
                    mMenu.findItem(R.id.exit).setVisible(false);
                    mMenu.findItem(R.id.sign_in).setVisible(true);
                }
            }
        }
        if (!UserPreferences.Companion.getEditorText(getContext()).isEmpty()){

        }

    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static FragmentEditorPrincipal newInstance() {
        FragmentEditorPrincipal fragment = new FragmentEditorPrincipal();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_editor_principal, container, false);
        // The text is typed in the editor's EditText, placed in the layout's paragraph list.
        inflater.inflate(R.layout.fragment_editor_mode, (ViewGroup) rootView.findViewById(R.id.ll_list_paragraphs));
        editorText = (EditText) rootView.findViewById(R.id.editorText);
        expand = (ImageView) rootView.findViewById(R.id.fullscreen_editor);

        return rootView;
    }

    /**
     * The save item is made visible only when the editor already holds text at menu creation;
     * otherwise it keeps the visibility from the menu resource. The menu is kept for later changes
     * in onResume and in the logout dialog.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_editor, menu);

        if(!getTextEditor().isEmpty()){
            menu.findItem(R.id.save).setVisible(true);
        }
        mMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Save with empty text only shows a toast. The actions item anchors a popup on the
        // activity's view with the same id. Any other id goes to the superclass.
        switch (id) {
            case R.id.save:
                    if (!getTextEditor().isEmpty()) {
                        showDialogSaveEditor(getContext(), getTextEditor());
                    } else {
                        Toast.makeText(getContext(), getString(R.string.editor_empty), Toast.LENGTH_SHORT).show();
                    }
                return true;
            case R.id.actions:
                showMenu(getActivity().findViewById(R.id.actions));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the actions popup themed by PopupTheme and anchored to v, and replaces each item's
     * title with an icon-plus-text label before showing it. Voice toggles reading aloud.
     * Accessibility hands the settings list to the listener. Word mode opens
     * ActivityEditorWordMode with the current text. Share sends non-empty text through
     * ACTION_SEND.
     */
    public void showMenu(View v) {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.PopupTheme);
        PopupMenu popup = new PopupMenu(contextWrapper, v);
        popup.inflate(R.menu.menu_actions);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.act_voice:
                        playPauseSpeaker();
                        return true;
                    case R.id.act_accessibility:
                        // Skipped while detached, because onDetach nulls the listener.
                        if (mListener != null) {
                            mListener.onShowSettingsOptions(
                                    getContext(), CompleteSettingsOptions.getListOptionsSettings(getContext(), false, false));

                        }
                        return true;

                    case R.id.act_word_mode:
                        Intent intent = new Intent(getContext(), ActivityEditorWordMode.class);
                        intent.putExtra("TITLE", getString(R.string.unnamed));
                        intent.putExtra("TEXTO", getTextEditor());
                        Utils.EDITOR_WORD_MODE = null;
                        startActivity(intent);
                        return true;
                    case R.id.act_share:

                        if (!getTextEditor().isEmpty()) {
                            String text = getTextEditor();

                            Intent sharingIntent = new Intent();
                            sharingIntent.setAction(Intent.ACTION_SEND);
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                            sharingIntent.setType("text/plain");
                            startActivity(sharingIntent);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.editor_share_empty),
                                    Toast.LENGTH_SHORT).show();
                        }

                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.getMenu().findItem(R.id.act_word_mode).setTitle(Utils.Companion.menuIconWithText(
                getResources().getDrawable(R.drawable.word_reading),
                getResources().getString(R.string.read_word)));
        popup.getMenu().findItem(R.id.act_voice).setTitle(Utils.Companion.menuIconWithText(
                getResources().getDrawable(R.drawable.ic_read_text_grey),
                getResources().getString(R.string.read_text)));
        popup.getMenu().findItem(R.id.act_accessibility).setTitle(Utils.Companion.menuIconWithText(
                getResources().getDrawable(R.drawable.ic_accessibility),
                getResources().getString(R.string.accessibility)));
        popup.getMenu().findItem(R.id.act_share).setTitle(Utils.Companion.menuIconWithText(
                getResources().getDrawable(R.drawable.share),
                getResources().getString(R.string.compartir)));

        popup.show();
    }

    /**
     * Does nothing while detached: the icon swap, the listener call and the flag change all sit
     * behind the listener check, so isExpand stays false.
     */
    public void expand() {
        if (mListener != null) {
            expand.setImageDrawable(getResources().getDrawable(R.drawable.ic_compress_grey));
            mListener.onFullScreen();
            isExpand = true;
        }
    }

    /**
     * Reverses expand(): it restores the expand icon and leaves full screen, and also does nothing
     * while detached.
     */
    public void compress() {
        if (mListener != null) {
            expand.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_grey));
            mListener.onRemoveFullScreen();
            isExpand = false;
        }
    }

    //TEXT TO SPEECH
    public void playPauseSpeaker() {
        // One action both starts and stops reading, chosen by isPlayingSpeaker.
        if (isPlayingSpeaker) {
            stopSpeaker();
        } else {
            playSpeaker();
        }
    }

    /**
     * Splits the text on line breaks so that each line is one utterance; for example "Hola\nAdiós"
     * gives two entries. String.split drops trailing empty strings, so a final blank line is not
     * spoken. The engine is built on first use, and play() then runs from its init callback; later
     * calls reuse the engine and play at once.
     */
    public void playSpeaker() {
        listWords.clear();
        for (String line : getTextEditor().split("\n")) {
            listWords.add(line);
        }

        if (tts == null) {
            tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void onInit(int status) {
                    // On failure only a log entry is written; play() is not called, so nothing is
                    // spoken and the flag stays false.
                    if (status == TextToSpeech.SUCCESS) {
                        // getDefaultVoice needs API 21, so older devices fall back to
                        // getDefaultLanguage, which exists from API 18, matching the RequiresApi
                        // mark.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            tts.setLanguage(tts.getDefaultVoice().getLocale());
                        } else {
                            tts.setLanguage(tts.getDefaultLanguage());
                        }
                        play();
                    } else {
                        Log.e("TTS", "Initilization Failed!");
                    }

                }
            });

        } else {
            play();
        }
    }

    public void play() {

            if (!listWords.isEmpty()) {
                //specify the utterance id
                myHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
                //run tts
                speaker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            //at the start of utterance
                            @Override
                            public void onStart(String utteranceId) {
                            }

                            //at the end of utterance, if successful
                            @Override
                            public void onDone(String utteranceId) {
                                positionSpeech++;
                                if (positionSpeech == listWords.size()) {
                                    stopSpeaker();
                                } else {
                                    // After stopSpeaker the flag is false, so a late completion
                                    // queues nothing.
                                    if (isPlayingSpeaker) {
                                        tts.speak(listWords.get(positionSpeech), TextToSpeech.QUEUE_ADD, myHash);
                                    }
                                }
                            }

                            //called if an error occurs during the utterance
                            @Override
                            public void onError(String utteranceId) {

                            }
                        });
                        // The guard keeps a repeated play call from restarting a reading in
                        // progress; QUEUE_FLUSH discards anything the engine still had queued.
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

    /**
     * Clearing the flag first keeps onDone from queuing further lines. tts.stop drops the current
     * utterance, and removeCallbacks cancels the posted Runnable if it has not run yet. Calls tts
     * unguarded, so the engine must already exist.
     */
    public void stopSpeaker() {
        isPlayingSpeaker = false;
        positionSpeech = 0;
        tts.stop();
        handler.removeCallbacks(speaker);
    }

    /**
     * Asks the user to confirm logout. Yes logs out and swaps the menu to show sign-in instead of
     * exit. Both buttons close the dialog with cancel(), which also fires the cancel listener.
     */
    private void exitDialog() {
        showMessageOKCancel(getString(R.string.cerrar_sesion_titulo),
                getString(R.string.cerrar_sesion_mensaje),
                getString(R.string.si), getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserPreferences.Companion.logout(getContext());

                        if (mMenu != null) {

                            if (mMenu.findItem(R.id.exit) != null && mMenu.findItem(R.id.sign_in) != null) {

                                mMenu.findItem(R.id.exit).setVisible(false);
                                mMenu.findItem(R.id.sign_in).setVisible(true);
                            }
                        }
                        dialogMessage.cancel();
                        ifExitDialog = false;

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogMessage.cancel();
                        ifExitDialog = false;
                    }
                });
    }

    /**
     * Builds a titleless dialog from dialog_message. A null title hides the title view and a null
     * textNO hides the second button, while the OK button always gets textOK and onClickOK.
     * Showing the dialog sets ifExitDialog, and a cancel, including the back key, clears it, so
     * the saved flag tracks whether the dialog is open.
     */
    private void showMessageOKCancel(String title, String msg, String textOK, String textNO, View.OnClickListener onClickOK, View.OnClickListener onClickNO) {
        dialogMessage = new Dialog(getActivity());
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setContentView(R.layout.dialog_message);
        TextView tvTitle = (TextView) dialogMessage.findViewById(R.id.dialog_Title);
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        TextView tvMessage = (TextView) dialogMessage.findViewById(R.id.dialog_message);
        tvMessage.setText(msg);

        Button btnOk = (Button) dialogMessage.findViewById(R.id.btn_ok_dialog);
        btnOk.setText(textOK);
        btnOk.setOnClickListener(onClickOK);

        Button btnNo = (Button) dialogMessage.findViewById(R.id.btn_no_dialog);
        if (textNO != null) {
            btnNo.setText(textNO);
            btnNo.setOnClickListener(onClickNO);
        } else {
            btnNo.setVisibility(View.GONE);
        }

        //Events
        dialogMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                ifExitDialog = false;

            }
        });

        dialogMessage.show();
        ifExitDialog = true;
    }

    /**
     * Throws a RuntimeException if the host does not implement the listener, so elsewhere a
     * non-null mListener means the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Returns an empty string before onCreateView sets editorText, so callers can test isEmpty at
     * any point in the lifecycle.
     */
    public String getTextEditor(){
        if(editorText != null){
            return editorText.getText().toString();
        }else{
            return "";
        }
    }

    /**
     * Hides the keyboard, using the editor's window token, only when the input method manager
     * reports it active; does nothing without an activity or editor.
     */
    public void hideInputMethod() {
        if (getActivity() != null && ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
            if (editorText != null) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(editorText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Applies the colour pair, text size and font from the default shared preferences, with
     * defaults negro_blanco, 32 and ArialMT. An unknown colour key leaves the current colours. The
     * size string goes through Integer.parseInt into setTextSize, which reads it as sp, and a
     * non-numeric value throws NumberFormatException. The font comes from assets; for example
     * ArialMT resolves to en/fonts/app/ArialMT.ttf.
     */
    @SuppressLint("ResourceAsColor")
    public void prepareTextView() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String colorBackground = preferences.getString("settings_color_text_background", "negro_blanco");
        String fontSize = preferences.getString("settings_size_text_standard_mode", "32");
        String fontType = preferences.getString("settings_type_font", "ArialMT");

        if (editorText != null) {
                // Text and hint share one colour of the pair and the background takes the other.
                switch (colorBackground) {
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
                editorText.setTextSize(Integer.parseInt(fontSize));

                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "en/fonts/app/" + fontType + ".ttf");
                editorText.setTypeface(font);

        }

    }

    /**
     * Requires onCreateView to have run, since editorText is used without a null check.
     */
    public void setText(String text) {
        editorText.setText(text);
    }

    /**
     * Saves the text passed in when the dialog opens, so anything typed after that is not
     * included. An empty title only shows a toast and keeps the dialog open.
     */
    public void showDialogSaveEditor(final Context context, final String txt) {
        dialogSaveEditor = new Dialog(context);
        dialogSaveEditor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSaveEditor.setContentView(R.layout.dialog_save_editor);
        final EditText title = (EditText) dialogSaveEditor.findViewById(R.id.dialog_title_editor);

        Button btnOk = (Button) dialogSaveEditor.findViewById(R.id.btn_ok_dialog);
        btnOk.setText(R.string.guardar);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title.getText().toString().isEmpty()) {
                    Toast.makeText(context, R.string.error_debe_introducir, Toast.LENGTH_LONG).show();
                } else {
                    DataHelper db = DataHelper.getInstance(context);
                    // Formatting then parsing drops the milliseconds: 10:15:30.789 becomes
                    // 10:15:30.000. Both steps use the same formatter and zone, so the instant is
                    // otherwise unchanged; on a parse failure d keeps the unrounded time.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("es", "ES"));
                    Date d = new Date();
                    try {
                        d = df.parse(df.format(d));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Passes 0 as the id, the user id from stored preferences and the EDITOR type
                    // from Utils.
                    event = new Event(0, title.getText().toString(), d, null,
                            UserPreferences.Companion.getUserId(context),Utils.Companion.getEDITOR());

                    // Each line becomes one paragraph numbered from 1.0 upward: "a\nb" yields
                    // content a with numorder 1.0 and b with 2.0. split drops trailing empty lines
                    // but keeps blank lines in the middle as empty paragraphs.
                    String[] split = txt.split("\n");

                    double paragraphOrder = 1.0;
                    ArrayList<Map<String, Object>> alItems = new ArrayList<>();
                    HashMap<String, Object> values;
                    for (String splitted : split
                            ) {
                        values = new HashMap<>();
                        values.put("content", splitted);
                        values.put("numorder", paragraphOrder);
                        paragraphOrder++;
                        alItems.add(values);
                    }

                    Event.Companion.saveEvent(event, db, alItems);
                    // Clears whichever editor fragment Utils.EDITOR_FRAGMENT refers to, then
                    // closes the dialog.
                    if(Utils.EDITOR_FRAGMENT != null){
                        Utils.EDITOR_FRAGMENT.setText("");
                    }
                    dialogSaveEditor.cancel();

                }
            }
        });

        Button btnNo = (Button) dialogSaveEditor.findViewById(R.id.btn_no_dialog);
        btnNo.setText(R.string.cancelar);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSaveEditor.cancel();
            }
        });
        //Events
        dialogSaveEditor.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        dialogSaveEditor.show();
    }


    /**
     * With the listener nulled, expand, compress and the accessibility action do nothing until the
     * next attach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(editorText != null) {
            if (!editorText.getText().toString().isEmpty()) {

            }
        }
        if(editorText!= null){
            // Hides the keyboard whenever the screen is paused.
            hideInputMethod();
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

}
