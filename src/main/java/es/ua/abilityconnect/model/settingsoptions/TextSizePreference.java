package es.ua.abilityconnect.model.settingsoptions;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import es.ua.abilityconnect.R;

import java.util.Arrays;

/**
 * Preference that shows a SeekBar for text size and stores the chosen size, as the readers of
 * settings_size_text_standard_mode parse it.
 */
public class TextSizePreference extends Preference {

    /**
     * Starting position when nothing is stored. Position 1 shows the second entry of
     * completa_tamanyo_values, the readers' default "32".
     */
    private static final int DEFAULT_PROGRESS = 1;
    private int currentProgress = DEFAULT_PROGRESS;

    public TextSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater mInflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout must contain text_size_value and selector_size for onBindView.
        return mInflater.inflate(R.layout.preference_size, parent, false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        final TextView sizeText = (TextView) view.findViewById(R.id.text_size_value);
        SeekBar seek = (SeekBar) view.findViewById(R.id.selector_size);
        String [] sizes = getContext().getResources().getStringArray(R.array.completa_tamanyo_values);

        seek.incrementProgressBy(1);
        // Positions run from 0 to sizes.length - 1 and map to sizes[position]. With four sizes,
        // position 3 shows the fourth entry.
        seek.setMax(sizes.length - 1);
        seek.setProgress(currentProgress);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                String[] sizes = getContext().getResources().getStringArray(R.array.completa_tamanyo_values);
                // The label is the selected size prefixed with "x".
                sizeText.setText("x"+sizes[progresValue]);

                currentProgress = progresValue;
                // Every change is stored right away, while the user is still dragging.
                persistString(sizes[currentProgress]);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }



    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, DEFAULT_PROGRESS);
    }


    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        if (restoreValue) {
            // The stored value is the size, so the position is its index in completa_tamanyo_values.
            String [] sizes = getContext().getResources().getStringArray(R.array.completa_tamanyo_values);
            currentProgress = Arrays.asList(sizes).indexOf(this.getPersistedString(sizes[DEFAULT_PROGRESS]));
        }
        else {
            currentProgress = (Integer) defaultValue;
            persistString(getContext().getResources().getStringArray(R.array.completa_tamanyo_values)[currentProgress]);
        }
    }
}
