/*
 * Shows a list of paragraph maps as read-only text boxes in a scrolling column, styles them from
 * shared preferences, and can read them aloud with TextToSpeech. Each map carries "content" and a
 * Double "numorder", and may also carry "userName" and "owner". The first list comes from the
 * fragment arguments in onViewCreated and replaces everything. Each later setText call with
 * textInit false looks only at the first entry, which either appends a paragraph with a higher
 * numorder or overwrites the one at position numorder - 1. The host activity must implement
 * OnFragmentInteractionListener; the toolbar buttons, full screen, settings and mode switches are
 * all handed to it.
 */
package es.ua.abilityconnect.view.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.Toast;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.settingsoptions.CompleteSettingsOptions;
import es.ua.abilityconnect.model.settingsoptions.Configuracion;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.view.activities.ActivityClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentParagraphMode extends Fragment {
    /**
     * Bundle keys for the values that newInstance stores and that onCreate and onViewCreated read
     * back.
     */
    private static final String ARG_TITLE = "mtitle";
    private static final String ARG_HISTORIAL = "mhistorial";
    private static final String ARG_EVENTID = "meventid";
    private static final String ARG_LISTPARAGRAPHS = "listparagraphs";

    private String title;
    private boolean historial = false;
    private String eventId;
    private Event event = new Event();
    /**
     * Highest numorder applied so far; setParagraph compares against it to choose between
     * appending and replacing.
     */
    private double mLastNumOrder = 0;
    private int mCurrentParagraphIndex = 0;
    /**
     * Kept in the same order as the children of mListParagraphsView, so one index addresses both.
     */
    private ArrayList<EditText> mListEditText = new ArrayList<>();
    /**
     * Data copy of the shown paragraphs that speech reads from; a replace writes it at index
     * numorder - 1.
     */
    private ArrayList<Map<String,Object>> mListMapParagraphs = new ArrayList<>();
    /**
     * Set by the scroll listener to true only while the view is scrolled to the bottom.
     */
    private boolean scrollEnable = false;
    private boolean mFullScreen = false;
    private boolean mTTS = false;
    private int activityParent;
    private ImageView ivFullScreen;
    private ImageView ivTTS;
    /**
     * Index in mListMapParagraphs of the paragraph being spoken; stopSpeaker resets it to 0, so
     * the next playback starts again at the first paragraph.
     */
    private int positionSpeech = 0;
    private boolean pauseSpeech = false;
    private boolean stopSpeech = true;
    /**
     * Decides whether playPauseSpeaker stops or starts speech, independently of mTTS, which only
     * tracks the button state.
     */
    private boolean isPlayingSpeaker = false;
    private Thread speaker;
    private List<String> listWords = new ArrayList<>();
    private int textSizeBefore = 0;

    /**
     * Utterance parameters for every speak call; each paragraph uses the same id, so onDone does
     * not tell paragraphs apart and relies on positionSpeech instead.
     */
    HashMap<String, String> myHash = new HashMap<>();

    private TextToSpeech tts = null;

    private ScrollView scrollContainer;
    private LinearLayout mListParagraphsView;

    private boolean isSpeaking = false;

    private OnFragmentInteractionListener mListener;

    /**
     * Bound to the looper of the thread that constructed the fragment; the speech runnable and the
     * end-of-speech button reset both run through it.
     */
    private Handler handler = new Handler();

    /**
     * The paragraph list travels as a Serializable argument. It is read in onViewCreated, not in
     * onCreate, because showing it needs the inflated views.
     */
    public static FragmentParagraphMode newInstance(String title, boolean historial, String mEventId, ArrayList<Map<String,Object>> listMapParagraphs) {
        FragmentParagraphMode fragment = new FragmentParagraphMode();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_EVENTID, mEventId);
        args.putBoolean(ARG_HISTORIAL, historial);
        args.putSerializable(ARG_LISTPARAGRAPHS, listMapParagraphs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            historial = getArguments().getBoolean(ARG_HISTORIAL);
            eventId = getArguments().getString(ARG_EVENTID);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_paragraph_mode, container, false);

        scrollContainer = view.findViewById(R.id.scrollview_container);

        // diff is how far the content extends below the visible area. For example, child bottom
        // 2000, height 800 and scrollY 1200 give diff 0, so the view is at the bottom. This needs
        // the ScrollView to have a child at index 0.
        scrollContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollContainer != null) {
                    int diff = (scrollContainer.getChildAt(0).getBottom() - ((scrollContainer.getHeight() + scrollContainer.getScrollY())));
                    if (diff <= 0) {
                        scrollEnable = true;
                    } else {
                        scrollEnable = false;
                    }
                }
            }
        });

        mListParagraphsView = view.findViewById(R.id.paragraphs_container);

        // onAttach runs before onCreateView, so mListener is already set here; the question button
        // appears only when the host allows questions.
        if (mListener != null && mListener.isAllowedQuestion()) {
            view.findViewById(R.id.fab_ask_question_paragraph).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fab_ask_question_paragraph).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSendQuestion();
                    }
                }
            });
        } else {
            view.findViewById(R.id.fab_ask_question_paragraph).setVisibility(View.GONE);
        }

        ivTTS = view.findViewById(R.id.button_tts_paragraph);
        ivTTS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips speech relative to the current icon state held in mTTS.
                if (mTTS) {
                    initTTS(false);
                } else {
                    initTTS(true);
                }
            }
        });

        view.findViewById(R.id.btning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Paragraphs are handed over renumbered from the current views before
                    // switching to word mode.
                    ArrayList<Map<String, Object>> paragraphsToSend = FragmentParagraphMode.this.getListParagraphs();
                    mListener.setListParagraphs(paragraphsToSend);
                    mListener.onChangeReadMode(Utils.WORD_MODE);
                }
            }
        });

        view.findViewById(R.id.button_settings_paragraph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The settings list built with the first flag true is used only when the host
                    // is ActivityClient and the fragment is not in history mode; every other case
                    // gets the list built with false.
                    if (activityParent == Utils.Companion.getCLIENT_ACTIVITY() && !historial) {
                        mListener.onShowSettingsOptions(getContext(), CompleteSettingsOptions.getListOptionsSettings(getContext(), true, false));
                    } else {
                        mListener.onShowSettingsOptions(getContext(), CompleteSettingsOptions.getListOptionsSettings(getContext(), false, false));
                    }
                }
            }
        });

        ivFullScreen = view.findViewById(R.id.button_fullscreen_paragraph);
        ivFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFullScreen) {
                    setFullScreen(false);
                } else {
                    setFullScreen(true);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackgroundColor();
        if (getArguments() != null) {
            // The unchecked cast assumes newInstance stored an ArrayList of maps under this key; a
            // null or empty list leaves the column blank.
            ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) getArguments().getSerializable(ARG_LISTPARAGRAPHS);
            if (list != null && !list.isEmpty()) {
                setText(list, true);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws at once, so the null
        // checks elsewhere only cover the time after onDetach.
        if (context instanceof FragmentParagraphMode.OnFragmentInteractionListener) {
            mListener = (FragmentParagraphMode.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // For any other host, activityParent keeps its default of 0.
        if (context instanceof ActivityClient) {
            activityParent = Utils.Companion.getCLIENT_ACTIVITY();
        }
    }

    /**
     * Updates the icon, its content description and mTTS, then calls playPauseSpeaker in both
     * branches. Whether speech actually starts or stops depends on isPlayingSpeaker, not on init.
     * When the last paragraph has been spoken, play calls initTTS(false) while isPlayingSpeaker is
     * still true, so speech stops and the position goes back to 0.
     */
    public void initTTS(boolean init) {
        if (mListener != null && ivTTS != null) {
            if (init) {
                ivTTS.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_volume_up));
                ivTTS.setContentDescription(getString(R.string.vol_off));
                mTTS = true;
                playPauseSpeaker();
                Toast.makeText(getContext(), getString(R.string.vol_initialized), Toast.LENGTH_SHORT).show();

            } else {
                ivTTS.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_volume_off));
                ivTTS.setContentDescription(getString(R.string.vol_on));
                mTTS = false;
                playPauseSpeaker();
            }
        }
    }

    public void setFullScreen(boolean fullScreen) {
        if (mListener != null && ivFullScreen != null) {
            if (fullScreen) {
                mFullScreen = true;
                mListener.onFullScreen();
                ivFullScreen.setContentDescription(getString(R.string.salir_pantalla_completa));
                ivFullScreen.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen_exit));
            } else {
                mFullScreen = false;
                mListener.onRemoveFullScreen();
                ivFullScreen.setContentDescription(getString(R.string.pantalla_completa));
                ivFullScreen.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen));

            }
        }
    }

    /**
     * Toggles on isPlayingSpeaker. stopSpeaker is reached only after play has set that flag, and
     * by then the engine already exists.
     */
    public void playPauseSpeaker() {
        if (isPlayingSpeaker) {
            stopSpeaker();
        } else {
            playSpeaker();
        }
    }

    /**
     * Creates the engine on first use and starts playing from its init callback once it reports
     * SUCCESS. From API 21 the language is taken from the default voice's locale, and below that
     * from the default language. A failed init only logs, and nothing is spoken. Later calls reuse
     * the engine and play at once.
     */
    public void playSpeaker() {
        if (tts == null) {
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            tts.setLanguage(tts.getDefaultVoice().getLocale());
                        } else {
                            tts.setLanguage(tts.getDefaultLanguage());
                        }
                        play();
                    } else
                        Log.e("TTS", "Initilization Failed!");
                }

            });
        } else {
            play();
        }

    }

    /**
     * An empty list shows a toast and starts nothing. Otherwise the runnable is posted to the
     * handler and runs on that handler's looper. It installs the progress listener and speaks the
     * paragraph at positionSpeech with QUEUE_FLUSH.
     */
    public void play() {
        if (!mListMapParagraphs.isEmpty()) {
            myHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
            stopSpeech = false;
            speaker = new Thread(new Runnable() {
                @Override
                public void run() {
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        // Each finished utterance advances the position and queues the next
                        // paragraph with QUEUE_ADD while playback is on. With 3 paragraphs, the
                        // positions go 0, 1, 2, 3. At 3, which equals the size, nothing more is
                        // queued and initTTS(false) is posted to reset the button and stop
                        // playback.
                        public void onDone(String utteranceId) {
                            positionSpeech++;
                            if (positionSpeech == mListMapParagraphs.size()) {
                                // Posted through the handler so the icon and state change runs on
                                // the handler's looper rather than in the speech engine's
                                // callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        initTTS(false);
                                    }
                                });
                            }
                            if (isPlayingSpeaker && positionSpeech < mListMapParagraphs.size()) {
                                tts.speak(mListMapParagraphs.get(positionSpeech).get("content").toString(), TextToSpeech.QUEUE_ADD, myHash);
                            }
                        }

                        public void onError(String utteranceId) {
                        }

                        public void onStart(String utteranceId) {
                        }
                    });
                    // Prevents a second start while one is already in progress, for example when
                    // the runnable is posted twice.
                    if (!isPlayingSpeaker) {
                        isPlayingSpeaker = true;
                        tts.speak(mListMapParagraphs.get(positionSpeech).get("content").toString(), TextToSpeech.QUEUE_FLUSH, myHash);
                    }
                }
            });
            handler.post(speaker);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_text_to_show), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires tts to exist. It resets the position, silences the engine and removes the speech
     * runnable if it has not run yet.
     */
    public void stopSpeaker() {
        stopSpeech = true;
        isPlayingSpeaker = false;
        positionSpeech = 0;
        tts.stop();
        handler.removeCallbacks(speaker);
    }

    /**
     * Reapplies the current preferences to the background and to every paragraph, for example
     * after the settings change.
     */
    public void prepareTextView() {
        setBackgroundColor();
        for(EditText text : mListEditText) {
            modifyView(text);
        }
    }

    /**
     * Each preference value sets a background colour here and its matching text colour in
     * modifyView. An unknown value leaves the background unchanged. The default is "negro_blanco",
     * and nothing happens before the views exist.
     */
    private void setBackgroundColor() {
        SharedPreferences prefferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String colorTextBackground = prefferences.getString("settings_color_text_background", "negro_blanco");
        if (scrollContainer != null) {
            switch (colorTextBackground) {
                case "blanco_negro":
                    scrollContainer.setBackgroundColor(getResources().getColor(R.color.vi_negro));
                    break;
                case "negro_blanco":
                    scrollContainer.setBackgroundColor(getResources().getColor(R.color.vi_blanco));
                    break;
                case "grisoscuro_gris":
                    scrollContainer.setBackgroundColor(getResources().getColor(R.color.vi_gris));
                    break;
                case "gris_grisoscuro":
                    scrollContainer.setBackgroundColor(getResources().getColor(R.color.vi_grisoscuro));
                    break;
                case "amarillo_azul":
                    scrollContainer.setBackgroundColor(getResources().getColor(R.color.vi_azul));
                    break;
            }
        }
    }

    /**
     * The colours follow the same preference values as setBackgroundColor. The size preference
     * must parse as an integer, because any other value throws NumberFormatException, and it is
     * applied in the default unit for setTextSize. The font is loaded from assets at
     * "en/fonts/app/<name>.ttf", so the file must exist there.
     */
    private void modifyView(EditText text) {
        SharedPreferences prefferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String colorTextBackground = prefferences.getString("settings_color_text_background", "negro_blanco");
        String sizeText = prefferences.getString("settings_size_text_standard_mode", "32");
        String fontText = prefferences.getString("settings_type_font", "ArialMT");
        switch (colorTextBackground) {
            case "blanco_negro":
                text.setTextColor(getResources().getColor(R.color.vi_blanco));
                break;
            case "negro_blanco":
                text.setTextColor(getResources().getColor(R.color.vi_negro));
                break;
            case "grisoscuro_gris":
                text.setTextColor(getResources().getColor(R.color.vi_grisoscuro));
                break;
            case "gris_grisoscuro":
                text.setTextColor(getResources().getColor(R.color.vi_gris));
                break;
            case "amarillo_azul":
                text.setTextColor(getResources().getColor(R.color.vi_amarillo));
                break;
        }
        text.setTextSize(Integer.parseInt(sizeText));
        text.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "en/fonts/app/" + fontText + ".ttf"));
    }

    /**
     * Joins the displayed paragraphs with a newline after each one, including the last; an empty
     * column gives "".
     */
    public String getAllText() {
        StringBuilder textToCopy = new StringBuilder();
        for (EditText et : mListEditText) {
            textToCopy.append(et.getText().toString());
            textToCopy.append("\n");
        }
        return textToCopy.toString();
    }

    /**
     * Every child of the container is cast to EditText, which holds because only
     * createNewParagraph adds children. numorder is stored as a Double starting at 1.0.
     */
    public ArrayList<Map<String, Object>> getListParagraphs() {
        ArrayList<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < getListParagraphsView().getChildCount(); i++) {
            EditText editText = (EditText) getListParagraphsView().getChildAt(i);
            Map<String, Object> newMap = new HashMap<>();
            newMap.put("content", editText.getText().toString());
            newMap.put("numorder", (double) i + 1);
            result.add(newMap);
        }
        return result;
    }

    public void setText(ArrayList<Map<String, Object>> listParagraphs, boolean textInit) {
        // An empty list (a session joined before any text) changes nothing.
        if (listParagraphs != null && !listParagraphs.isEmpty()) {
            // textInit rebuilds the whole column from the list; otherwise only the first entry is
            // applied as an append or a replace.
            if (textInit) {
                setAllText(listParagraphs);
            } else {
                setParagraph(listParagraphs);
            }
            //If Historial mode not scroll
            if (!historial && mListEditText != null && !mListEditText.isEmpty()) {
                // Posted so the scroll runs after the new paragraphs are laid out. History mode
                // keeps the reader's position.
                scrollContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollContainer.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    /**
     * Clears both the view list and the container, then rebuilds them. When it finishes,
     * mLastNumOrder holds the last entry's numorder. Each numorder must be a Double or the cast
     * throws. Newlines are stripped from the content.
     */
    private void setAllText(ArrayList<Map<String, Object>> listParagraphs) {
        if (mListEditText != null && getListParagraphsView() != null) {
            mListEditText.clear();
            getListParagraphsView().removeAllViews();
        }
        mListMapParagraphs = new ArrayList<>(listParagraphs);

        for (int i = 0; i < listParagraphs.size(); i++) {
            mLastNumOrder = (Double) listParagraphs.get(i).get("numorder");
            String text = listParagraphs.get(i).get("content").toString().replace("\n", "");
            int marginBottom = 0;
            int marginTop = 0;
            // An entry with userName gets a bottom margin of 80, and a top margin of 80 unless it
            // is the first view or the previous entry also has userName. For [plain, named,
            // named], the second entry gets top 80 and bottom 80, and the third gets top 0 and
            // bottom 80.
            if (listParagraphs.get(i).containsKey("userName")) {
                if (getListParagraphsView().getChildCount() != 0) {
                    if (mListMapParagraphs.isEmpty() || i <= 0 || !mListMapParagraphs.get(i - 1).containsKey("userName")) {
                        marginTop = 80;
                    }
                }
                marginBottom = 80;
            }
            createNewParagraph(text, marginTop, marginBottom);
        }

        prepareTextView();
    }

    private void setParagraph(ArrayList<Map<String, Object>> listParagraphs) {
        // Only a numorder above every one applied so far appends a paragraph; an equal or lower
        // numorder is treated as an edit of an existing position.
        if ((Double) listParagraphs.get(0).get("numorder") > mLastNumOrder) {
            mLastNumOrder = (Double) listParagraphs.get(0).get("numorder");
            boolean receiver = true;
            // An entry with owner set to true is treated as the local user's own text and gets no
            // speaker margins.
            if (listParagraphs.get(0).containsKey("owner")) {
                if ((boolean) listParagraphs.get(0).get("owner")) {
                    receiver = false;
                }
            }
            int marginBottom = 0;
            int marginTop = 0;
            if (listParagraphs.get(0).containsKey("userName") && receiver) {
                if (getListParagraphsView().getChildCount() != 0) {
                    if (mListMapParagraphs.isEmpty() || !mListMapParagraphs.get(mListMapParagraphs.size() - 1).containsKey("userName")) {
                        marginTop = 80;
                    }
                }
                marginBottom = 80;
            }
            mListMapParagraphs.add(listParagraphs.get(0));
            EditText newParagraph = createNewParagraph(listParagraphs.get(0).get("content").toString().replace("\n", ""), marginTop, marginBottom);
            // Styled here because prepareTextView is not run on this path.
            modifyView(newParagraph);
        } else {
            // A numorder of 3.0 addresses index 2. Both the data list and the views are indexed
            // this way, so numorder values must match display positions.
            int index = ((Double) listParagraphs.get(0).get("numorder")).intValue() - 1;
            if (!mListMapParagraphs.isEmpty() && index < mListMapParagraphs.size()) {
                mListMapParagraphs.set(index, listParagraphs.get(0));
            }
            // For entries carrying userName, the view at that position is replaced by an empty
            // paragraph with speaker margins, which the text below then fills.
            if (listParagraphs.get(0).containsKey("userName")) {
                if (mListEditText != null && !mListEditText.isEmpty() && index < mListEditText.size()) {
                    mListEditText.remove(index);
                }
                if (getListParagraphsView() != null && getListParagraphsView().getChildCount() > 0 && index < getListParagraphsView().getChildCount()) {
                    getListParagraphsView().removeViewAt(index);
                }
                int marginBottom = 0;
                int marginTop = 0;
                if (getListParagraphsView().getChildCount() != 0) {
                    if (mListMapParagraphs.isEmpty() || !mListMapParagraphs.get(mListMapParagraphs.size() - 1).containsKey("userName")) {
                        marginTop = 80;
                    }
                }
                marginBottom = 80;
                EditText newParagraph = createNewParagraph("", marginTop, marginBottom);
                modifyView(newParagraph);
                // createNewParagraph appends it; it moves back to the removed view's place.
                if (index < mListEditText.size() - 1) {
                    // The new view was appended at the end. It is moved only if index is below the
                    // new last position. With 5 views and index 2, removing one and appending
                    // leaves the new view at 4, so it moves to 2. With index 4, it is already in
                    // place.
                    mListEditText.add(index, mListEditText.remove(mListEditText.size() - 1));
                    getListParagraphsView().removeView(newParagraph);
                    getListParagraphsView().addView(newParagraph, index);
                }
            }
            // Empty content leaves the existing text, or the blank replacement paragraph,
            // unchanged.
            if (mListEditText != null && !mListEditText.isEmpty() && !listParagraphs.get(0).get("content").toString().isEmpty() && index < mListEditText.size()) {
                mListEditText.get(index).setText(listParagraphs.get(0).get("content").toString().replace("\n", ""));
            }
        }
    }

    public LinearLayout getListParagraphsView() {
        return mListParagraphsView;
    }

    /**
     * Builds a text box that cannot be typed into because it has no key listener and no visible
     * cursor, with a transparent background. It appends the box to both the container and
     * mListEditText so their indices stay aligned. TableLayout.LayoutParams extends the
     * LinearLayout params, so the margins apply inside the column.
     */
    private EditText createNewParagraph(String text, int marginTop, int marginBottom) {
        EditText editText = new EditText(getContext());
        editText.setText(text);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams();
        params.setMargins(0, marginTop, 0, marginBottom);
        editText.setLayoutParams(params);
        editText.setPadding(10, 0, 10, 0);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setClickable(false);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
        // Only in history mode does a long press ask the host to switch to the editor mode.
        if (historial) {
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onChangeReadMode(Utils.EDITOR_MODE_CLIENT);
                    }
                    // Returning false lets the default long-press handling run after the editor
                    // mode is requested.
                    return false;
                }
            });
        }
        getListParagraphsView().addView(editText);
        mListEditText.add(editText);
        return editText;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the speech engine's service connection; a later play makes a new engine.
        if (tts != null) {
            // Resets the playback state and removes any pending speech runnable before shutdown.
            stopSpeaker();
            tts.shutdown();
            tts = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Contract the host activity must fulfil: it decides whether questions are allowed, shows the
     * settings, and handles full screen, read-mode changes and the paragraph hand-off.
     */
    public interface OnFragmentInteractionListener {
        boolean isAllowedQuestion();

        void onShareText(String textToCopy, ArrayList<Map<String,Object>> mListParagraphs);

        void onSendQuestion();

        void onShowSettingsOptions(Context context, ArrayList<Configuracion> listOptionsSettings);

        void edit();

        void onChangeReadMode(int mode);

        void onFullScreen();

        void setListParagraphs(ArrayList<Map<String, Object>> paragraphsToSend);

        void onRemoveFullScreen();
    }
}
