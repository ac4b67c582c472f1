/*
 * Shows a read-only text and reads it aloud one word at a time with TextToSpeech. The text arrives
 * through setText or, in history mode, from an event's stored paragraphs in the database.
 * prepareTextView reapplies colour, size and font from the default shared preferences on every
 * resume. separarPalabras rebuilds listWords from the displayed text. play speaks the word at
 * positionSpeech, and the utterance listener's onDone moves the index on and speaks the next word
 * while isPlayingSpeaker is true. Pause, stop, previous and next all work by changing
 * positionSpeech, isPlayingSpeaker and the engine queue. The engine is created on the first
 * playSpeaker and released in onDestroy.
 */
package es.ua.abilityconnect.view.fragments;

import android.content.Context;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.database.DataHelper;
import es.ua.abilityconnect.model.database.Event;
import es.ua.abilityconnect.model.settingsoptions.Configuracion;
import es.ua.abilityconnect.model.utils.OnSwipeTouchListener;
import es.ua.abilityconnect.model.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FragmentCompleteMode extends Fragment {
    private static final String ARG_TITLE = "mtitle";
    private static final String ARG_EVENTID = "meventid";
    private static final String ARG_HISTORIAL = "mhistorial";

    private OnFragmentInteractionListener mListener;
    private String title;
    /**
     * Length of the text at the last split. Words are split again only when the text has grown
     * beyond this.
     */
    private int textSizeBefore;
    private EditText textClient;
    private ScrollView containerTextClient;
    private TextToSpeech tts = null;
    private Thread speaker;
    private boolean historial;
    private boolean isSpeaking = false;
    private Handler handler = new Handler();
    private String eventId;
    private Event event = new Event();
    /**
     * Index into listWords of the word being spoken or to be spoken next.
     */
    private int positionSpeech = 0;
    private boolean pauseSpeech = false;
    private boolean stopSpeech = true;
    /**
     * True while the chain of words is running. onDone queues the next word only while this holds.
     */
    private boolean isPlayingSpeaker = false;
    private List<String> listWords = new ArrayList<>();
    /**
     * Parameters for each speak call. Its utterance id is what makes the progress listener report
     * each word.
     */
    HashMap<String, String> myHash = new HashMap<String, String>();

    public interface OnFragmentInteractionListener {
        void onShowSettingsOptions(Context context, ArrayList<Configuracion> configuracionList);
    }

    public FragmentCompleteMode() {
        textSizeBefore = 0;
    }

    /**
     * eventId is stored as text and parsed with Integer.parseInt in onCreateView when historial is
     * true. A non-numeric id then throws NumberFormatException.
     */
    public static FragmentCompleteMode newInstance(String title, boolean historial, String eventId) {
        FragmentCompleteMode fragment = new FragmentCompleteMode();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_EVENTID, eventId);
        args.putBoolean(ARG_HISTORIAL, historial);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareTextView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            historial = getArguments().getBoolean(ARG_HISTORIAL);
            eventId = getArguments().getString(ARG_EVENTID);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete_mode, container, false);
        textClient = (EditText) view.findViewById(R.id.textClient);
        containerTextClient = (ScrollView) view.findViewById(R.id.containerTextClient);
        // With no key listener the EditText cannot be typed into, but it still shows and scrolls
        // the text.
        textClient.setKeyListener(null);
        textClient.setClickable(false);
        textClient.setCursorVisible(false);

        //Si estamos en modo historial mostramos lo escrito en su momento
        if (historial) {
            DataHelper db = new DataHelper(getContext());

            // textClient is already assigned above, so setText can run here before the view is
            // returned.
            setText(event.getTextParagraphs(db, Integer.parseInt(eventId)), true);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void setText(String text, boolean sobreescribir) {
        if (sobreescribir) {
            textClient.setText(text);
        } else {
            textClient.append(text);
        }

        // Placing the cursor at the end scrolls the field to the newest text, for both replacing
        // and appending.
        textClient.setSelection(textClient.getText().length());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.read_mode_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void prepareTextView() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String background_color = sharedPreferences.getString("settings_color_text_background", "negro_blanco");
        String size = sharedPreferences.getString("settings_size_text_standard_mode", "32");
        String typefont = sharedPreferences.getString("settings_type_font", "ArialMT");

        // The views exist only after onCreateView, so before that the preferences are read but
        // nothing is applied.
        if(textClient != null && containerTextClient != null){
            // A colour value not listed here leaves the current text and background colours
            // unchanged.
            switch (background_color) {
                case "blanco_negro": //texto blanco, fondo negro
                    textClient.setTextColor(getResources().getColor(R.color.vi_blanco));
                    containerTextClient.setBackgroundColor(getResources().getColor(R.color.vi_negro));
                    break;
                case "negro_blanco": //texto negro, fondo blanco
                    textClient.setTextColor(getResources().getColor(R.color.vi_negro));
                    containerTextClient.setBackgroundColor(getResources().getColor(R.color.vi_blanco));
                    break;
                case "grisoscuro_gris":
                    textClient.setTextColor(getResources().getColor(R.color.vi_grisoscuro));
                    containerTextClient.setBackgroundColor(getResources().getColor(R.color.vi_gris));
                    break;
                case "gris_grisoscuro": //texto gris, fondo gris oscuro
                    textClient.setTextColor(getResources().getColor(R.color.vi_gris));
                    containerTextClient.setBackgroundColor(getResources().getColor(R.color.vi_grisoscuro));
                    break;
                case "amarillo_azul":
                    textClient.setTextColor(getResources().getColor(R.color.vi_amarillo));
                    containerTextClient.setBackgroundColor(getResources().getColor(R.color.vi_azul));
                    break;
            }
            // The size preference is parsed as an integer and used as sp. With the default, the
            // text is 32 sp; a non-numeric value throws NumberFormatException.
            textClient.setTextSize(Integer.parseInt(size));

            // The font file is looked up in assets under the name stored in preferences, plus
            // ".ttf". With the default, the path is en/fonts/app/ArialMT.ttf.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "en/fonts/app/" + typefont + ".ttf");
            textClient.setTypeface(typeface);
        }
    }

    public void separarPalabras(){
        // This runs only when the text is longer than at the last split. For example, "hola que
        // tal" (12 characters) after textSizeBefore 0 is split; calling again with the same text
        // does nothing.
        if(textClient !=null && textClient.getText().toString()!="" && textSizeBefore < textClient.getText().toString().length()){
            String text = textClient.getText().toString();
            textSizeBefore = text.length();
            text = Utils.Companion.quitaEspacios(text);
            // The split is on each single whitespace character, so every space-separated token
            // becomes one entry.
            String[] words = text.split("\\s");
            // The whole text is split again, so its words replace the earlier ones in place.
            listWords.clear();
            listWords.addAll(Arrays.asList(words));
            System.out.println("Size : "+listWords.size());
        }
    }

    public void playSpeaker() {
        Toast.makeText(getActivity(), "Leyendo texto", Toast.LENGTH_LONG);

        if(tts == null) {
            // Engine setup is asynchronous. play runs from onInit only when initialisation
            // succeeds; otherwise the failure is only logged.
            tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // From Lollipop on, the language comes from the default voice's locale.
                        // Older versions use the engine's default language.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            tts.setLanguage(tts.getDefaultVoice().getLocale());
                        }
                        else {
                            tts.setLanguage(tts.getDefaultLanguage());
                        }

                        play();
                    } else {
                        String error = "Initilization Failed!";
                        Log.e("TTS" , error);
                    }
                }
            });
        }else{
            play();
        }
    }

    public void play(){
        // The split runs first, so text appended since the last reading is included.
        separarPalabras();

        if(!listWords.isEmpty()) {
            myHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");

            // Once reading has finished at the end of the list, the index equals the size, so play
            // starts again from the first word.
            if(positionSpeech == listWords.size()){
                positionSpeech =0;
            }

            stopSpeech = false;
            // The Thread is only used as a Runnable. handler.post runs it on the looper of the
            // thread that created the fragment, not on a new thread.
            speaker = new Thread(new Runnable() {
                @Override
                public void run() {
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {

                        }

                        @Override
                        public void onDone(String s) {
                            // Each finished word moves the index on by one. The split runs again
                            // so that words appended during reading are picked up.
                            positionSpeech++;

                            separarPalabras();

                            // With 3 words, finishing the third makes the index 3, which equals
                            // the size. stopSpeaker then resets it to 0 and clears
                            // isPlayingSpeaker, so no further word is spoken.
                            if (positionSpeech == listWords.size()) {
                                stopSpeaker();
                            }

                            if (isPlayingSpeaker) {
                                tts.speak(listWords.get(positionSpeech), TextToSpeech.QUEUE_ADD, myHash);
                            }
                        }

                        @Override
                        public void onError(String s) {

                        }
                    });

                    // The guard keeps a second call to play from starting another chain while one
                    // is running.
                    if(!isPlayingSpeaker) {
                        isPlayingSpeaker = true;
                        tts.speak(listWords.get(positionSpeech), TextToSpeech.QUEUE_FLUSH, myHash);
                    }
                }
            });
            handler.post(speaker);
        }else{
            Toast.makeText(getActivity(), getString(R.string.no_text_to_show), Toast.LENGTH_SHORT).show();
        }
    }

    public void pauseSpeaker(){


        // From now on the container consumes every touch, so touches do not reach the scroll view.
        containerTextClient.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        stopSpeech = true;
        // positionSpeech is kept, so the next play resumes at the word that was interrupted.
        isPlayingSpeaker = false;
        tts.stop();
        handler.removeCallbacks(speaker);
    }

    public void stopSpeaker(){
        stopSpeech = true;
        isPlayingSpeaker = false;
        // Unlike pause, stop rewinds to the first word.
        positionSpeech = 0;
        tts.stop();
        handler.removeCallbacks(speaker);
    }

    public void previousSpeaker(){
        // At index 0 this does nothing. Otherwise it steps back one word and, while playing,
        // replaces the current utterance with that word. onDone then carries on from there.
        if(!listWords.isEmpty() && positionSpeech > 0) {
            positionSpeech--;

            if (isPlayingSpeaker) {
                tts.speak(listWords.get(positionSpeech), TextToSpeech.QUEUE_FLUSH, myHash);
            }
        }
    }

    public void nextSpeaker(){
        // The split runs first, so words added since the last split can be reached.
        separarPalabras();

        // The index moves only while a later word exists, so it never goes past the last entry.
        if(!listWords.isEmpty() && (listWords.size()-1) > positionSpeech) {
            positionSpeech++;
            if (isPlayingSpeaker) {
                if(positionSpeech == 0) {
                    tts.speak(listWords.get(positionSpeech), TextToSpeech.QUEUE_FLUSH, myHash);
                }else{
                    // Flushing drops the word being spoken, so onDone keeps a single chain going.
                    tts.speak(listWords.get(positionSpeech), TextToSpeech.QUEUE_FLUSH, myHash);
                }
            }
        }
    }

    private void addTouchListener(){
        // A double tap toggles reading: it pauses while playing and otherwise starts reading.
        textClient.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

            @Override
            public void doubleTap(){
                if(isPlayingSpeaker){
                    pauseSpeaker();
                }else{
                    containerTextClient.setScrollContainer(false);
                    playSpeaker();
                }
            }
        });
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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The static reference is cleared so that it no longer points to a detached fragment.
        Utils.COMPLETE_FRAGMENT = null;
    }
}
