/*
 * Shows a text one word at a time in a read-only EditText, moved by buttons, swipes and taps or
 * automatically on a timer. onCreate splits the TEXTO extra into listWords and shows the first
 * word. Every navigation path goes through selectAction, which moves positionWord and redraws the
 * word. Playback runs a java.util.Timer whose background ticks post NEXT_WORD back to the view's
 * thread and pause at the last word. prepareTextView reads the style and speed from the default
 * shared preferences, and onResume applies them again. The word position and the fullscreen and
 * playing flags go through the instance-state bundle.
 */
package es.ua.abilityconnect.view.activities;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.settingsoptions.WordSettingsOptions;
import es.ua.abilityconnect.model.utils.ComponentesInterfaz;
import es.ua.abilityconnect.model.utils.OnSwipeTouchListener;
import es.ua.abilityconnect.model.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityEditorWordMode extends AppCompatActivity {

    /**
     * Action codes for selectAction; the buttons, the swipe listeners and the timer task all drive
     * the screen through these values.
     */
    private final int PLAY_WORD = 0;
    private final int PAUSE_WORD = 1;
    private final int NEXT_WORD = 2;
    private final int PREVIOUS_WORD = 3;
    private final int FORWARD_WORD = 4;
    private final int BACKWARD_WORD = 5;

    private ImageButton btn_play;
    private ImageButton btn_expand;


    private String texto = "";
    private ArrayList<String> listWords = new ArrayList<String>();
    /**
     * Index into listWords of the word on screen; selectAction keeps it within 0..size-1 while the
     * list is non-empty.
     */
    private int positionWord = 0;
    private EditText etVisualizacion = null;
    /**
     * Delay between automatic words, in milliseconds, kept as the preference string; it stays null
     * until prepareTextView first runs, which is why both play paths load it on demand.
     */
    private String palabra_velocidad;
    /**
     * Both are replaced each time playback starts, because a cancelled Timer cannot schedule
     * again.
     */
    private Timer timer = null;
    private TimerTask tarea = null;

    private Toolbar toolbar;

    /**
     * Index in listWords where the most recently split text begins, set by separarPalabras and
     * carried in the saved state.
     */
    private int startPosition = 0;
    /**
     * True while the timer is running; only the PLAY and PAUSE branches of selectAction change it.
     */
    private boolean isPlaying = false;
    private boolean isExpand = false;

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Position and modes are saved so that the recreated screen can return to the same word
        // and display mode.
        bundle.putBoolean("EXPAND", isExpand);
        bundle.putBoolean("PLAYING", isPlaying);
        bundle.putInt("POSITION", positionWord);
        bundle.putInt("STARTPOSITION", startPosition);
        bundle.putString("TEXTO", "");
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // This runs after onCreate has already split the intent text, so the restored index
        // decides where the next navigation step starts.
        this.positionWord = bundle.getInt("POSITION");
        this.startPosition = bundle.getInt("STARTPOSITION");
        this.texto = bundle.getString("TEXTO");

        //inserto el texto pasado entre actividades a la lista de palabras, siempre que no esté vacío
        if(this.texto!=null && !this.texto.equals("")){
            listWords.clear();
            separarPalabras();
            //muestro la palabra de la posición guardada
            etVisualizacion.setText(listWords.get(positionWord));
        }

        isExpand = bundle.getBoolean("EXPAND");
        if(isExpand){
            pantallaCompleta();
        }

        // selectAction(PLAY_WORD) marca isPlaying al arrancar la reproducción
        if(bundle.getBoolean("PLAYING")){
            // This callback runs before onResume, so prepareTextView may not have loaded the speed
            // yet, and PLAY needs the speed to schedule the timer.
            if(palabra_velocidad == null)
                prepareTextView();
            selectAction(PLAY_WORD);
        }



    }







    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are read again on every resume, so a style or speed changed while the screen
        // was away applies when it returns.
        prepareTextView();
        // The touch listener depends on the mode: in normal mode a swipe up enters fullscreen, and
        // in fullscreen a swipe down leaves it.
        if(!isExpand)
            addTouchListenerEnPantallaNormal();
        else
            pantallaCompleta();

        if(isPlaying){
            btn_play.setImageDrawable(Utils.Companion.getDrawable(getApplicationContext(), R.drawable.pause));
        }
    }


    @Override
    protected void onDestroy() {
        // Playback ends with this screen; a recreated one starts it again from the saved state.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_word_mode);

        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The starting intent must carry an extras bundle; TITLE is optional, and the default
        // title stays when it is absent.
        String title = getIntent().getExtras().getString("TITLE");
        if(title != null) {
            getSupportActionBar().setTitle(title);
        }

        // With null or empty text, listWords stays empty; every action then does nothing, except
        // that PLAY shows its toast.
        texto = getIntent().getExtras().getString("TEXTO");

        etVisualizacion = (EditText) findViewById(R.id.etVisualizacion2);
        // Removing the key listener stops keyboard editing, while the field still receives the
        // touches the swipe listeners need.
        etVisualizacion.setKeyListener(null);
        ImageButton btn_settings = (ImageButton) findViewById(R.id.vi_settings);
        ImageButton btn_previous = (ImageButton) findViewById(R.id.vi_previous);
        ImageButton btn_backward = (ImageButton) findViewById(R.id.vi_backward);
        btn_play = (ImageButton) findViewById(R.id.vi_play);
        ImageButton btn_next = (ImageButton) findViewById(R.id.vi_next);
        ImageButton btn_forward = (ImageButton) findViewById(R.id.vi_forward);
        btn_expand = (ImageButton) findViewById(R.id.vi_expand);

        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComponentesInterfaz.showSettingsOptions(ActivityEditorWordMode.this, Utils.WORD_MODE, WordSettingsOptions.getListOptionsSettings(getApplicationContext(),false, false), null, ActivityEditorWordMode.this);
            }
        });

        btn_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAction(BACKWARD_WORD);
            }
        });
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAction(PREVIOUS_WORD);
            }
        });

        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A single button toggles playback, starting it when stopped and pausing it when
                // running.
                if(!isPlaying){
                    selectAction(PLAY_WORD);
                }else{
                    selectAction(PAUSE_WORD);
                }
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAction(NEXT_WORD);
            }
        });
        btn_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAction(FORWARD_WORD);
            }
        });
        btn_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isExpand) {
                    pantallaCompleta();
                }
                else {
                    salirDePantallaCompleta();
                }
            }
        });

        //inserto el texto pasado entre actividades a la lista de palabras, siempre que no esté vacío
        if(texto!=null && !texto.equals("")){
            listWords.clear();
            separarPalabras();
            //me posiciono justo en el principio
            etVisualizacion.setText(listWords.get(positionWord));
        }
    }

    /**
     * Método que se ejecutará dependiendo de la opción seleccionada del menú del modo comunicación de palabra
     *
     * @param id con el número asociado a la opción del menú seleccionada
     */
    public void selectAction(int id){
        switch(id) {
            case PLAY_WORD:
                // Starting needs at least one word and no running timer; otherwise only the toast
                // appears.
                if (!listWords.isEmpty() && !isPlaying) {
                    isPlaying = true;
                    btn_play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                    // The TimerTask runs on the Timer's background thread, so it posts each step
                    // to etVisualizacion to change the view on the UI thread.
                    tarea = new TimerTask() {
                        @Override
                        public void run() {
                            etVisualizacion.post(new Runnable() {
                                @Override
                                public void run() {
                                    selectAction(NEXT_WORD);
                                    // Reaching the last index after a step stops playback. For
                                    // example, with 3 words from position 0, the tick at 0 ms
                                    // shows index 1; the tick one period later shows index 2 and
                                    // posts the pause.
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
                    if(palabra_velocidad == null)
                        prepareTextView();
                    // A delay of 0 makes the first tick immediate, so the word on screen changes
                    // at once. The period is the speed in milliseconds, so "500" gives two words a
                    // second. The value must parse as a positive integer, because parseInt and
                    // Timer.schedule reject anything else.
                    timer.schedule(tarea, 0, Integer.parseInt(palabra_velocidad));
                }else {
                    Toast.makeText(getApplication(), getString(R.string.no_text_to_show), Toast.LENGTH_SHORT).show();
                }
                break;

            case PAUSE_WORD:
                if(isPlaying) {
                    isPlaying = false;
                    // A cancelled Timer is finished for good, so PLAY builds a new Timer and
                    // TimerTask next time.
                    tarea.cancel();
                    timer.cancel();
                    btn_play.setImageDrawable(Utils.Companion.getDrawable(getApplicationContext(), R.drawable.play));
                }
                break;

            case NEXT_WORD:
                // The position advances only when a later word exists, so repeated NEXT at the end
                // keeps showing the last word.
                if (!listWords.isEmpty() && listWords.size() - 1 > positionWord) {
                    positionWord = positionWord + 1;
                    etVisualizacion.setText(listWords.get(positionWord));

                } else if (!listWords.isEmpty()) {
                    // A position past the end is clamped; for example, a restored index 6 with a
                    // 4-word list becomes index 3.
                    if (listWords.size() - 1 < positionWord) {
                        positionWord = listWords.size() - 1;
                        etVisualizacion.setText(listWords.get(positionWord));
                    }
                }
                break;

            case PREVIOUS_WORD:
                // Stops at index 0 and does not wrap around.
                if (!listWords.isEmpty() && positionWord > 0) {
                    positionWord = positionWord - 1;
                    etVisualizacion.setText(listWords.get(positionWord));
                }
                break;

            case FORWARD_WORD:

                if (!listWords.isEmpty() && listWords.size() > positionWord){
                    // Jumps straight to the last word.
                    positionWord = listWords.size()-1;
                    etVisualizacion.setText(listWords.get(positionWord));
                }
                break;
            case BACKWARD_WORD:
                if (!listWords.isEmpty()){
                    // Jumps back to the first word from any position.
                    positionWord = 0;
                    etVisualizacion.setText(listWords.get(positionWord));
                }
                break;

        }
    }

    /**
     * Método encargado de separar el texto en palabras y añadirlas a la lista de palabras.
     *
     */
    public void separarPalabras(){
        // Null or empty text adds nothing and leaves startPosition as it was.
        if(texto!=null && !texto.equals("")){
            // Taken before appending, so it marks where this text's words begin after any entries
            // already in the list.
            startPosition = listWords.size();
            // The split is on a single whitespace character, so two spaces in a row give an empty
            // entry: "hola  mundo" yields hola, an empty string and mundo. String.split drops
            // trailing empty strings.
            String[] texto_separado = texto.split("\\s"); //divido en palabras separadas por espacios
            List<String> list = Arrays.asList(texto_separado); //paso a una lista auxiliar
            listWords.addAll(list);
        }
    }

    /**
     * Hides the toolbar and swaps in the fullscreen gesture listener, in which a swipe down
     * leaves. It also sets the window flags that hide the status bar.
     */
    public void pantallaCompleta() {
        if(toolbar != null)
            toolbar.setVisibility(View.GONE);
        isExpand = true;
        addTouchListenerEnPantallaCompleta();
        btn_expand.setImageDrawable(Utils.Companion.getDrawable(getApplicationContext(), R.drawable.ic_fullscreen_exit));
        ActivityEditorWordMode.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityEditorWordMode.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Reverses pantallaCompleta, restoring the toolbar, the normal gesture listener, the expand
     * icon and the window flags.
     */
    public void salirDePantallaCompleta() {
        if(toolbar != null)
            toolbar.setVisibility(View.VISIBLE);
        isExpand = false;
        addTouchListenerEnPantallaNormal();
        btn_expand.setImageDrawable(Utils.Companion.getDrawable(getApplicationContext(), R.drawable.ic_fullscreen));
        ActivityEditorWordMode.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        ActivityEditorWordMode.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A swipe right or left pauses any playback before stepping back or forward, so the timer does
     * not override the manual move; a tap toggles playback.
     */
    private void addTouchListenerEnPantallaCompleta() {
        etVisualizacion.setOnTouchListener(new OnSwipeTouchListener(getApplication()) {
            public void onSwipeRight() {
                if(isPlaying) selectAction(PAUSE_WORD);
                selectAction(PREVIOUS_WORD);
            }

            public void onSwipeLeft() {
                if(isPlaying) selectAction(PAUSE_WORD);
                selectAction(NEXT_WORD);
            }

            public void onSwipeBottom() {
                salirDePantallaCompleta();
            }

            public void onSingleTap() {
                if(isPlaying){
                selectAction(PAUSE_WORD);
            }else{
                selectAction(PLAY_WORD);
            }
            }
        });
    }


    /**
     * The gestures match fullscreen mode, except that a swipe up enters fullscreen in place of the
     * swipe down that leaves it.
     */
    private void addTouchListenerEnPantallaNormal() {
        etVisualizacion.setOnTouchListener(new OnSwipeTouchListener(getApplication()) {
            public void onSwipeRight() {
                if(isPlaying) selectAction(PAUSE_WORD);
                selectAction(PREVIOUS_WORD);
            }

            public void onSwipeLeft() {
                if(isPlaying) selectAction(PAUSE_WORD);
                selectAction(NEXT_WORD);
            }

            public void onSwipeTop() {
                pantallaCompleta();
            }

            public void onSingleTap() {
                if(isPlaying){
                    selectAction(PAUSE_WORD);
                }else{
                    selectAction(PLAY_WORD);
                }
            }
        });
    }


    public void prepareTextView(){
        // Recuperamos de las preferencias
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Each value has a default, so a missing preference still gives a complete style and
        // speed.
        String text_all_color = prefs.getString("settings_color_text_background", "negro_blanco");
        String text_size = prefs.getString("settings_size_text_word_mode", "82");
        String type_font = prefs.getString("settings_type_font", "ArialMT");

        // The speed is stored even when the view is not available yet, so playback can still
        // schedule.
        palabra_velocidad = prefs.getString("settings_speed_word_mode", "500");


        if(etVisualizacion != null) {
            // Each value names a text colour and a background colour; an unrecognised value leaves
            // the current colours in place.
            switch (text_all_color) {
                case "blanco_negro":
                    etVisualizacion.setTextColor((getResources().getColor(R.color.vi_blanco)));
                    etVisualizacion.setBackgroundColor(getResources().getColor(R.color.vi_negro));
                    break;
                case "negro_blanco":
                    etVisualizacion.setTextColor((getResources().getColor(R.color.vi_negro)));
                    etVisualizacion.setBackgroundColor(getResources().getColor(R.color.vi_blanco));
                    break;
                case "grisoscuro_gris":
                    etVisualizacion.setTextColor((getResources().getColor(R.color.vi_grisoscuro)));
                    etVisualizacion.setBackgroundColor(getResources().getColor(R.color.vi_gris));
                    break;
                case "gris_grisoscuro":
                    etVisualizacion.setTextColor((getResources().getColor(R.color.vi_gris)));
                    etVisualizacion.setBackgroundColor(getResources().getColor(R.color.vi_grisoscuro));
                    break;
                case "amarillo_azul":
                    etVisualizacion.setTextColor((getResources().getColor(R.color.vi_amarillo)));
                    etVisualizacion.setBackgroundColor(getResources().getColor(R.color.vi_azul));
                    break;
            }

            // The size must parse as an integer; setTextSize(float) takes it in scaled pixels, so
            // the default "82" gives 82sp.
            etVisualizacion.setTextSize(Integer.parseInt(text_size));


            // The font name selects a .ttf file under en/fonts/app in the assets, so the default
            // loads en/fonts/app/ArialMT.ttf; createFromAsset throws if the file is absent.
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "en/fonts/app/" + type_font + ".ttf");
            etVisualizacion.setTypeface(typeFace);
        }
    }

    /**
     * Restarts running playback so that a new period takes effect. PLAY reloads palabra_velocidad
     * only when it is null, so the new value must already be in that field, for example through
     * prepareTextView.
     */
    public void actualizarVelocidad(){
        if(isPlaying){
            selectAction(PAUSE_WORD);
            selectAction(PLAY_WORD);
        }
    }
}
