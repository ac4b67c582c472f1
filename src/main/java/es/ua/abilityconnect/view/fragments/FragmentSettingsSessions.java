/*
 * Builds the session settings screen from R.xml.sessions_preferences. It removes the
 * "vertice_options" entry unless UserPreferences.isVertice reports true for the current activity.
 */
package es.ua.abilityconnect.view.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.utils.UserPreferences;

public class FragmentSettingsSessions extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sessions_preferences);

        PreferenceScreen preferenceScreen = this.getPreferenceScreen();

        // The check runs each time the fragment is created, so the entry only shows while the flag
        // is true.
        if(!UserPreferences.Companion.isVertice(getActivity()))
            preferenceScreen.removePreference(
                    preferenceScreen.findPreference("vertice_options")
            );
    }
}
