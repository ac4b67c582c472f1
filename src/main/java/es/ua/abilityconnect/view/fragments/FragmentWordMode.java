/*
 * Shows text one word at a time in a read-only EditText and can advance through the words on a
 * timer. Paragraphs arrive as maps with a "content" string and a Double "numorder", from the
 * arguments, from the history database by event id, or from the clipboard. setText splits each
 * paragraph into words with separarPalabras, appends them to one shared word list, and then
 * selectAction moves positionWord over that list. Buttons and swipe or tap gestures all funnel
 * into selectAction. The host activity must implement OnFragmentInteractionListener and receives
 * full-screen and settings requests. Position and words are saved across recreation.
 */
package es.ua.abilityconnect.view.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.settingsoptions.Configuracion;
import es.ua.abilityconnect.model.settingsoptions.WordSettingsOptions;
import es.ua.abilityconnect.model.utils.OnSwipeTouchListener;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.view.activities.ActivityClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentWordMode extends Fragment {

    private ImageButton btn_settings;
    private ImageButton btn_backward;
    private ImageButton btn_previous;
    private ImageButton btn_play;
    private ImageButton btn_next;
    private ImageButton btn_forward;
    private ImageButton btn_expand;

    /**
     * True while the Timer is running; PLAY_WORD and PAUSE_WORD use it to avoid starting a second
     * timer or cancelling one that does not exist.
     */
    private boolean isPlaying = false;
    private boolean isExpand = false;
    /**
     * Set when the fragment shows a stored event. In this mode words are shown at once instead of
     * autoplaying, and the settings button asks for the other options list.
     */
    private boolean historial = false;
    /**
     * Holds only the content of the most recent paragraph given to setText, not the whole text;
     * separarPalabras splits this value.
     */
    private String texto = "";
    /**
     * All words of all loaded paragraphs in order. Each paragraph's words sit in a contiguous run
     * starting at startPosition for the last one.
     */
    private ArrayList<String> listWords = new ArrayList<>();
    /**
     * Index into listWords of the word on screen. The value -1 means "before the first word", so
     * the first NEXT_WORD, which is the first timer tick, shows index 0.
     */
    private int positionWord = 0;

    private EditText etVisualizacion = null;

    private Timer timer = null;
    private TimerTask tarea = null;

    /**
     * Index in listWords where the last appended paragraph's words begin; removeCurrentParagraph
     * trims from here when that paragraph arrives again.
     */
    private int startPosition = 0;

    private static final String ARG_TITLE = "mtitle";
    private static final String ARG_HISTORIAL = "mhistorial";
    private static final String ARG_EVENTID = "meventid";
    private static final String ARG_LISTPARAGRAPHS = "listparagraphs";

    private ArrayList<Map<String, Object>> mListParagraphs;

    private Dialog dialogSettingsOptions;
    private boolean isShowDialog = false;
    private Dialog dialogSettingItems;
    private boolean isShowDialogSettingItems = false;
    private Event event = new Event();

    /**
     * Set to the client-activity code in onAttach when the host is ActivityClient; compared with
     * the main-activity code to choose gestures and settings options.
     */
    private int activityParent;

    /**
     * Preference values read by prepareTextView. palabra_velocidad is the timer period in
     * milliseconds, kept as a string and parsed when playback starts.
     */
    private String palabra_color, palabra_fuente, palabra_tamanyo, palabra_velocidad;

    /**
     * Action codes passed to selectAction by buttons, gestures and the timer.
     */
    private final int PLAY_WORD = 0;
    private final int PAUSE_WORD = 1;
    private final int NEXT_WORD = 2;
    private final int PREVIOUS_WORD = 3;
    private final int FORWARD_WORD = 4;
    private final int BACKWARD_WORD = 5;

    /**
     * numorder of the last paragraph handled by setText. A paragraph with the same numorder
     * replaces that paragraph's words instead of adding them again.
     */
    private double currentNumOrder = 0;

    private String title;
    private String eventId;

    private OnFragmentInteractionListener mListener;

    public FragmentWordMode() {
    }

    /**
     * Any argument may be null. The paragraph list goes into the Bundle as a Serializable, so its
     * maps and values must be serializable for the arguments to survive recreation.
     */
    public static FragmentWordMode newInstance(@Nullable String title, boolean historial, @Nullable String eventId, @Nullable ArrayList<Map<String, Object>> listParagraphs) {
        FragmentWordMode fragment = new FragmentWordMode();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_EVENTID, eventId);
        args.putBoolean(ARG_HISTORIAL, historial);
        args.putSerializable(ARG_LISTPARAGRAPHS, listParagraphs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the reading position, the words and the identifiers so onViewCreated and
        // onActivityCreated can rebuild the display without reloading or autoplaying.
        super.onSaveInstanceState(outState);
        outState.putBoolean("EXPAND", isExpand);
        outState.putBoolean("PLAYING", isPlaying);
        outState.putInt("POSITION", positionWord);
        outState.putInt("STARTPOSITION", startPosition);
        outState.putDouble("CURRENTNUMORDER", currentNumOrder);
        outState.putInt("ACTIVITYPARENT", activityParent);
        outState.putSerializable("LISTWORDS", listWords);
        outState.putString(ARG_TITLE, title);
        // The literal keys here are the same strings as ARG_EVENTID and ARG_HISTORIAL.
        outState.putString("meventid", eventId);
        outState.putBoolean("mhistorial", historial);
        String textoFinal = saveText();
        if (textoFinal != "") {
            outState.putString("TEXTO", textoFinal);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // In the support-library lifecycle this runs after onCreateView and onViewCreated, so
        // listWords is already restored here but positionWord is not yet restored.
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            positionWord = savedInstanceState.getInt("POSITION");
            startPosition = savedInstanceState.getInt("STARTPOSITION");
            currentNumOrder = savedInstanceState.getDouble("CURRENTNUMORDER");
            activityParent = savedInstanceState.getInt("ACTIVITYPARENT");
            this.title = savedInstanceState.getString(ARG_TITLE);
            this.eventId = savedInstanceState.getString("meventid");
            this.historial = savedInstanceState.getBoolean("mhistorial");
        }
        // For history, redisplay the word at the position just restored, since onViewCreated
        // showed the word at the position the field held before this restore.
        if (this.historial && etVisualizacion != null) {
            if (listWords.size() > 0) {
                etVisualizacion.setText(listWords.get(positionWord));
            }
        }
    }

    @Override
    public void onResume() {
        // Preferences are reapplied on every resume, so changes made in another screen show up
        // when the user returns.
        super.onResume();
        prepareTextView();
        if (!isExpand)
            addTouchListenerEnPantallaNormal();
        else
            pantallaCompleta();
        // The button icon is recreated with the view, so it is set back to pause if playback is
        // still marked as running.
        if (isPlaying) {
            btn_play.setImageDrawable(Utils.Companion.getDrawable(getContext(), R.drawable.pause));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.title = getArguments().getString(ARG_TITLE);
            this.historial = getArguments().getBoolean(ARG_HISTORIAL);
            this.eventId = getArguments().getString(ARG_EVENTID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_word_mode, container, false);

        etVisualizacion = (EditText) view.findViewById(R.id.etVisualizacion);
        // Removing the key listener stops keyboard editing while the EditText still shows text and
        // receives touches.
        etVisualizacion.setKeyListener(null);

        btn_settings = (ImageButton) view.findViewById(R.id.vi_settings);
        btn_backward = (ImageButton) view.findViewById(R.id.vi_backward);
        btn_previous = (ImageButton) view.findViewById(R.id.vi_previous);
        btn_play = (ImageButton) view.findViewById(R.id.vi_play);
        btn_next = (ImageButton) view.findViewById(R.id.vi_next);
        btn_forward = (ImageButton) view.findViewById(R.id.vi_forward);
        btn_expand = (ImageButton) view.findViewById(R.id.vi_expand);

        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first flag of getListOptionsSettings is true only for a client host outside
                // history mode; any other case asks for the list with both flags false.
                if (mListener != null) {
                    if (activityParent == Utils.Companion.getCLIENT_ACTIVITY() && !historial)
                        mListener.onShowSettingsOptions(getContext(), WordSettingsOptions.getListOptionsSettings(getContext(), true, false));
                    else
                        mListener.onShowSettingsOptions(getContext(), WordSettingsOptions.getListOptionsSettings(getContext(), false, false));
                }

            }
        });

        btn_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAction(BACKWARD_WORD);
            }
        });

        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAction(PREVIOUS_WORD);
            }
        });

        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying)
                    selectAction(PLAY_WORD);
                else {
                    isPlaying = false;
                    selectAction(PAUSE_WORD);
                }

            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAction(NEXT_WORD);
            }
        });

        btn_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAction(FORWARD_WORD);
            }
        });

        btn_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isExpand) {
                    pantallaCompleta();
                } else {
                    salirDePantallaCompleta();
                }
            }
        });

        //Si el fragment es llamado desde el historial, separar las palabras al crear la vista
        if (this.historial && this.eventId != null) {
            // The event id must be a decimal integer string, or parseInt throws
            // NumberFormatException. With first set to true, any words already held are cleared
            // before the stored paragraphs are split.
            setText(event.getMapParagraphs(new DataHelper(getContext()), Integer.parseInt(this.eventId)), true);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Replaces any words loaded in onCreateView with the saved list. Then positionWord is
            // clamped to the list: -1 becomes 0, past the end becomes the last index. For example,
            // with 5 words and a position of 7, the position becomes 4. With an empty list the
            // position becomes -1 and nothing is shown.
            listWords = (ArrayList<String>) savedInstanceState.getSerializable("LISTWORDS");
            if (positionWord == -1) positionWord = 0;
            if (etVisualizacion != null) {
                if (positionWord >= listWords.size()) positionWord = listWords.size() - 1;
                if (listWords.size() > 0) etVisualizacion.setText(listWords.get(positionWord));
            }
        }

        // Argument paragraphs are loaded only on a fresh creation. After recreation the saved
        // words are used instead, so autoplay is not triggered again.
        if (this.getArguments() != null && savedInstanceState == null) {
            mListParagraphs = (ArrayList<Map<String, Object>>) getArguments().getSerializable(ARG_LISTPARAGRAPHS);
            if (mListParagraphs != null && !mListParagraphs.isEmpty()) {
                setText(mListParagraphs, true);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails immediately with a RuntimeException
        // rather than later on first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // Other hosts leave activityParent unchanged, which is its default 0 or the value restored
        // from saved state.
        if (context instanceof ActivityClient)
            activityParent = Utils.Companion.getCLIENT_ACTIVITY();


    }

    public void showTutorial() {
        // The dialog is not cancelable, so back or an outside tap cannot close it; only the got_it
        // button dismisses it.
        final Dialog dialog = new Dialog(getActivity(), R.style.alertDialogFullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tutorial_visualizacion);

        Button got_it = (Button) dialog.findViewById(R.id.got_it);

        got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public String getTexto() {
        return texto;
    }

    public void removeCurrentParagraph() {
        // Walks backwards from the end so each removal does not shift the indices still to be
        // visited. Example: with 7 words and startPosition 4, it removes indices 6, 5 and 4 and
        // leaves 4 words. If startPosition is past the end, nothing is removed.
        for (int i = listWords.size() - 1; i >= startPosition; i--) {
            listWords.remove(i);
        }
    }

    /**
     * Paragraph maps indexed by numorder minus one, as kept by setText.
     */
    public ArrayList<Map<String, Object>> getmListParagraphs() {
        return mListParagraphs;
    }

    /**
     * Each numorder value must be a Double: the cast unboxes Object through Double, so an Integer
     * would throw ClassCastException. With first true the words are cleared but currentNumOrder is
     * not, so a first paragraph whose numorder equals the previous one also goes through
     * removeCurrentParagraph.
     */
    public void setText(ArrayList<Map<String, Object>> listParagraphs, boolean first) {
        if (listParagraphs != null && !listParagraphs.isEmpty()) {
            texto = "";
            // The history view fills the list from onCreateView, before onViewCreated takes it
            // from the arguments; after a rotation or with no list given it is not taken at all.
            if (mListParagraphs == null) mListParagraphs = new ArrayList<>();
            if (first) listWords.clear();
            for (Map<String, Object> paragraph : listParagraphs) {

                // The same numorder arriving twice means the last paragraph was resent. Its old
                // words are removed before the new content is split and appended in their place.
                if ((double) paragraph.get("numorder") == currentNumOrder)
                    removeCurrentParagraph();
                else
                    currentNumOrder = (double) paragraph.get("numorder");

                // Añade el contenido del párrafo a la variable global texto
                texto = paragraph.get("content").toString();
                // Keeps the paragraph map list aligned with numorder. Example: numorder 1.0 with 3
                // stored maps overwrites index 0. numorder 3.0 with 2 stored maps gives pos 2,
                // which is not less than 2, so the map is appended at index 2. A larger gap also
                // appends at the end rather than at pos.
                int pos = (int) ((double) paragraph.get("numorder")) - 1;
                if (pos < getmListParagraphs().size()) getmListParagraphs().set(pos, paragraph);
                else getmListParagraphs().add(paragraph);
                separarPalabras();

                if (historial) {
                    if (positionWord == -1) positionWord = 0;
                    if (etVisualizacion != null)
                        etVisualizacion.setText(listWords.get(positionWord));
                } else {
                    // A first paragraph with nothing shown yet moves the position to -1. Example:
                    // "hola mundo" with positionWord 0 gives -1; PLAY schedules with zero delay,
                    // the tick runs NEXT_WORD, and the position becomes 0 and shows "hola".
                    if (positionWord == 0 && startPosition == 0) {
                        positionWord = -1;
                    }
                    // Autoplay happens only while attached, since onDetach clears mListener. If
                    // already playing, the running timer simply continues into the appended words.
                    if (!isPlaying && mListener != null) {
                        selectAction(PLAY_WORD);
                    }
                }
            }
        }

    }

    // Comprobar que elemento ha sido seleccionado
    public void selectAction(int id) {
        switch (id) {
            case PLAY_WORD:
                // A cancelled Timer cannot schedule again, so each play creates a new Timer and
                // TimerTask.
                if (!listWords.isEmpty() && !isPlaying) {
                    isPlaying = true;
                    btn_play.setImageDrawable(this.getResources().getDrawable(R.drawable.pause));
                    tarea = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask.run executes on the Timer's background thread, so the word
                            // change is posted to the UI thread through the view.
                            etVisualizacion.post(new Runnable() {
                                @Override
                                public void run() {
                                    selectAction(NEXT_WORD);
                                    // On reaching the last word, the pause is posted as a separate
                                    // message, so it runs after this one and the last word stays
                                    // visible when the timer stops.
                                    if (positionWord == listWords.size() - 1) {
                                        btn_play.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                selectAction(PAUSE_WORD);
                                            }
                                        });
                                    }

                                }
                            });
                        }
                    };
                    timer = new Timer();
                    // The speed is loaded from preferences only if it has never been read. A
                    // non-numeric or non-positive value makes parseInt or schedule throw.
                    if (palabra_velocidad == null)
                        prepareTextView();
                    timer.schedule(tarea, 0, Integer.parseInt(palabra_velocidad));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_text_to_show), Toast.LENGTH_SHORT).show();
                }
                break;
            case PAUSE_WORD:
                // tarea and timer are assigned whenever isPlaying becomes true, so they are
                // non-null inside this check.
                if (isPlaying) {
                    isPlaying = false;
                    tarea.cancel();
                    timer.cancel();
                    btn_play.setImageDrawable(Utils.Companion.getDrawable(getContext(), R.drawable.play));
                }
                break;
            case NEXT_WORD:
                // Advances while words remain, which also covers the step from -1 to 0. If the
                // list shrank below the position, for example after removeCurrentParagraph, the
                // position is clamped to the last word instead.
                if (!listWords.isEmpty() && listWords.size() - 1 > positionWord) {
                    positionWord++;
                    etVisualizacion.setText(listWords.get(positionWord));
                } else if (!listWords.isEmpty() && listWords.size() - 1 < positionWord) {
                    positionWord = listWords.size() - 1;
                    etVisualizacion.setText(listWords.get(positionWord));
                }

                break;
            case PREVIOUS_WORD:
                // From index 0 or from -1 this does nothing.
                if (!listWords.isEmpty() && positionWord > 0) {
                    positionWord--;
                    etVisualizacion.setText(listWords.get(positionWord));
                }

                break;
            case BACKWARD_WORD:
                if (!listWords.isEmpty()) {
                    positionWord = 0;
                    etVisualizacion.setText(listWords.get(positionWord));
                }

                break;
            case FORWARD_WORD:
                if (!listWords.isEmpty() && listWords.size() > positionWord) {
                    positionWord = listWords.size() - 1;
                    etVisualizacion.setText(listWords.get(positionWord));
                }

                break;
        }

    }

    //Poner en pantalla completa
    public void pantallaCompleta() {
        // Swaps the gesture set for the full-screen one and asks the host to enter full screen;
        // the isExpand flag also makes onResume restore this mode.
        isExpand = true;
        addTouchListenerEnPantallaCompleta();
        btn_expand.setImageDrawable(Utils.Companion.getDrawable(getContext(), R.drawable.ic_fullscreen_exit));
        if (mListener != null) {
            mListener.onFullScreen();
        }

    }

    //Salir de pantalla completa
    public void salirDePantallaCompleta() {
        // Restores the normal gesture set and icon and asks the host to leave full screen.
        isExpand = false;
        addTouchListenerEnPantallaNormal();
        btn_expand.setImageDrawable(Utils.Companion.getDrawable(getContext(), R.drawable.ic_fullscreen));
        if (mListener != null) {
            mListener.onRemoveFullScreen();
        }

    }

    /**
     * In full screen a tap toggles playback, horizontal swipes pause and then step one word, and a
     * swipe down leaves full screen. Long press pastes only when the host is the main activity.
     */
    private void addTouchListenerEnPantallaCompleta() {

        etVisualizacion.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

            @Override
            public void onSingleTap() {
                if (isPlaying) {
                    selectAction(PAUSE_WORD);
                } else {
                    selectAction(PLAY_WORD);
                }
            }

            @Override
            public void onSwipeRight() {
                if (isPlaying) {
                    selectAction(PAUSE_WORD);
                }
                selectAction(PREVIOUS_WORD);
            }

            @Override
            public void onSwipeLeft() {
                if (isPlaying) {
                    selectAction(PAUSE_WORD);
                }
                selectAction(NEXT_WORD);
            }

            @Override
            public void onSwipeBottom() {
                salirDePantallaCompleta();
            }

            @Override
            public void longPress() {
                // Pasting from the clipboard is offered only in the main-activity host.
                if (activityParent == Utils.Companion.getMAIN_ACTIVITY())
                    pasteClipBoard();
            }
        });
    }

    private void addTouchListenerEnPantallaNormal() {
        // The main-activity host gets tap, swipe-up and long-press paste, with no swipe
        // navigation. Every other host gets tap, swipe-up and horizontal swipes to step through
        // words, with no paste.
        if (activityParent == Utils.Companion.getMAIN_ACTIVITY()) {

            etVisualizacion.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                @Override
                public void onSingleTap() {
                    if (isPlaying) {
                        selectAction(PAUSE_WORD);
                    } else {
                        selectAction(PLAY_WORD);
                    }
                }

                @Override
                public void onSwipeTop() {
                    pantallaCompleta();
                }

                @Override
                public void longPress() {
                    pasteClipBoard();
                }

            });

        } else {

            etVisualizacion.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                @Override
                public void onSingleTap() {
                    if (isPlaying) {
                        selectAction(PAUSE_WORD);
                    } else {
                        selectAction(PLAY_WORD);
                    }
                }

                @Override
                public void onSwipeTop() {
                    pantallaCompleta();
                }

                @Override
                public void onSwipeRight() {
                    if (isPlaying) {
                        selectAction(PAUSE_WORD);
                    }
                    selectAction(PREVIOUS_WORD);
                }

                @Override
                public void onSwipeLeft() {
                    if (isPlaying) {
                        selectAction(PAUSE_WORD);
                    }
                    selectAction(NEXT_WORD);
                }
            });
        }

    }

    //Actualizar velocidad de lectura modo palabra
    public void actualizarVelocidad() {
        // Restarting schedules a new timer with palabra_velocidad. The new speed applies only if
        // prepareTextView has reloaded that field before this call, since PLAY_WORD rereads
        // preferences only when the field is null.
        if (isPlaying) {
            selectAction(PAUSE_WORD);
            selectAction(PLAY_WORD);
        }
    }


    public void pasteClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {

            ClipData clip = clipboard.getPrimaryClip();
            // Only the first clip item is read.
            ClipData.Item item = clip.getItemAt(0);
            // A link or other non-text item gives its text form here, not null.
            CharSequence textToPaste = item.coerceToText(getActivity());
            // Each line becomes one paragraph, with numorder counting up from 1.0 as a boxed
            // Double to match the cast in setText. Example: "a b\nc" gives two paragraphs with
            // orders 1.0 and 2.0 and three words.
            String sequences[] = textToPaste.toString().split("\n");
            ArrayList<Map<String, Object>> listParagraphs = new ArrayList<>();
            double paragraphOrder = 1;
            for (String sequence : sequences) {
                Map<String, Object> paragraph = new HashMap<>();
                paragraph.put("content", sequence);
                paragraph.put("numorder", paragraphOrder);
                listParagraphs.add(paragraph);
                paragraphOrder++;
            }

            // first is true, so pasted text replaces any words already loaded, and reading starts
            // again at its first word.
            positionWord = 0;
            setText(listParagraphs, true);

            Toast.makeText(getActivity(), getText(R.string.paste), Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getActivity(), getText(R.string.noPaste), Toast.LENGTH_SHORT).show();
        }
    }

    //Preparar el etVisualizacion con las preferencias obtenidas por el usuario
    public void prepareTextView() {
        // Preferences are read even when the view does not exist yet, so PLAY_WORD can still get a
        // speed from here.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getContext());

        palabra_color = sharedPref.getString("settings_color_text_background", "negro_blanco");
        palabra_tamanyo = sharedPref.getString("settings_size_text_word_mode", "82");
        palabra_fuente = sharedPref.getString("settings_type_font", "ArialMT");
        palabra_velocidad = sharedPref.getString("settings_speed_word_mode", "500");

        if (etVisualizacion != null) {
            // Each key sets a text colour and background colour pair. An unknown key leaves the
            // current colours unchanged.
            switch (palabra_color) {
                case "blanco_negro":
                    etVisualizacion.setTextColor(getResources().getColor(R.color.vi_blanco));
                    etVisualizacion.setBackgroundColor(getResources().getColor(R.color.vi_negro));
                    break;
                case "negro_blanco":
                    etVisualizacion.setTextColor(getResources().getColor(R.color.vi_negro));
                    etVisualizacion.setBackgroundColor(getResources().getColor(R.color.vi_blanco));
                    break;
                case "grisoscuro_gris":
                    etVisualizacion.setTextColor(getResources().getColor(R.color.vi_grisoscuro));
                    etVisualizacion.setBackgroundColor(getResources().getColor(R.color.vi_gris));
                    break;
                case "gris_grisoscuro":
                    etVisualizacion.setTextColor(getResources().getColor(R.color.vi_gris));
                    etVisualizacion.setBackgroundColor(getResources().getColor(R.color.vi_grisoscuro));
                    break;
                case "amarillo_azul":
                    etVisualizacion.setTextColor(getResources().getColor(R.color.vi_amarillo));
                    etVisualizacion.setBackgroundColor(getResources().getColor(R.color.vi_azul));
                    break;

                default:
                    break;
            }

            // The size preference is parsed as an integer and applied in scaled pixels. The font
            // is loaded from the assets file named by the font preference.
            etVisualizacion.setTextSize(Integer.parseInt(palabra_tamanyo));
            Typeface face = Typeface.createFromAsset(this.getActivity().getAssets(), "en/fonts/app/" + palabra_fuente + ".ttf");
            etVisualizacion.setTypeface(face);
        }
    }


    public void separarPalabras() {
        // Recording startPosition before appending marks where this paragraph's words begin for a
        // later removeCurrentParagraph.
        if (texto != null && texto != "") {
            startPosition = listWords.size();
            // Separar palabra por palabra
            String[] items = texto.split("\\s");
            // añadir las palabras a un arrayList
            for (String item : items) {
                listWords.add(item);
            }
        }
    }

    public String saveText() {
        // Joins the words with a space after each one. Example: ["a", "b"] gives "a b ", and an
        // empty list gives "".
        String textoFinal = "";
        for (int i = 0; i < listWords.size(); i++) {
            textoFinal += listWords.get(i) + " ";
        }
        return textoFinal;
    }

    @Override
    public void onDestroyView() {
        // Playback stops with the view, so the timer posts nothing to a view that is gone.
        selectAction(PAUSE_WORD);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops setText from autoplaying and makes the settings and
        // full-screen handlers skip their host calls after detach.
        mListener = null;
    }

    /**
     * Callbacks the host activity must implement. Here the fragment calls onFullScreen,
     * onRemoveFullScreen and onShowSettingsOptions.
     */
    public interface OnFragmentInteractionListener {
        public void onFullScreen();

        public void onRemoveFullScreen();

        public void setListParagraphs(ArrayList<Map<String, Object>> listParagraphs);

        public void onShowSettingsOptions(Context context, ArrayList<Configuracion> items);

        public void onChangeReadMode(int typeChange);

        public void onShareText(String text, ArrayList<Map<String, Object>> listParagraphs);


    }
}
