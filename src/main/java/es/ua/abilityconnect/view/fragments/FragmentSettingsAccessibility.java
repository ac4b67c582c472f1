/*
 * Builds the accessibility settings screen and keeps the summary of each bound preference in step
 * with its stored value. One shared static change listener writes the summary: for a
 * ListPreference it shows the entry label that matches the value, and for other preferences it
 * shows the raw string. bindPreferenceSummaryToValue attaches that listener and calls it once with
 * the value from the default SharedPreferences, so the summary is correct before any change is
 * made. The speech-recognizer language list is filled with codes and names kept in
 * UserPreferences, or it is removed when either array is missing or empty.
 */
package es.ua.abilityconnect.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;

public class FragmentSettingsAccessibility extends PreferenceFragment {

	public interface IActivityParent {}
	/**
	 * Only set by the cast in onAttach, which makes the host activity fail early if it does not
	 * implement the interface; nothing is called on it here.
	 */
	private IActivityParent activityParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.accessibility_preferences);

		findPreference("settings_tts").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Utils.Companion.openSettingsTTS(getActivity());
				return false;
			}
		});

		ListPreference preferenceListEntries = (ListPreference) findPreference("settings_language_speechrecognizer");

		CharSequence[] listEntriesCodes = UserPreferences.Companion.getListEntries(getActivity(), "LIST_ENTRIES_CODES");
		CharSequence[] listEntriesNames = UserPreferences.Companion.getListEntries(getActivity(), "LIST_ENTRIES_NAMES");

		// Both arrays must be non-null and non-empty. Otherwise the list would offer no choices,
		// so it is removed from "general_category" instead.
		if(listEntriesCodes != null && listEntriesNames != null && listEntriesCodes.length > 0 && listEntriesNames.length > 0) {

			//Check if the value of the list preference is null
			if(preferenceListEntries.getValue() == null) {
				// Uses the stored "PREFERENCE_LANGUAGE" value as the first selection, with "es-ES"
				// passed as the default.
				preferenceListEntries.setValue(
						UserPreferences.Companion.getSharedPreferenceString(getActivity(), "PREFERENCE_LANGUAGE", "es-ES")
				);
			}

			preferenceListEntries.setEntries(listEntriesNames);
			preferenceListEntries.setEntryValues(listEntriesCodes);
			// Bound after the entries are set, so findIndexOfValue can map the current code to its
			// name.
			bindPreferenceSummaryToValue(preferenceListEntries);
		} else {
			PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("general_category");
			preferenceCategory.removePreference(preferenceListEntries);
		}

		findPreference("settings_download_language").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				Utils.Companion.openSpeechRecognitionSettings(getActivity());
				return false;
			}
		});

		bindPreferenceSummaryToValue(findPreference("settings_color_text_background"));
		bindPreferenceSummaryToValue(findPreference("settings_type_font"));
		bindPreferenceSummaryToValue(findPreference("settings_size_text_standard_mode"));
		bindPreferenceSummaryToValue(findPreference("settings_size_text_word_mode"));
		bindPreferenceSummaryToValue(findPreference("settings_speed_word_mode"));
	}

	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String stringValue = newValue.toString();

			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);
				// A value that is not among the entry values gives an index of -1, and the summary
				// is cleared.
				if (index >= 0) {
					preference.setSummary(listPreference.getEntries()[index]);
				} else {
					preference.setSummary(null);
				}
			} else {
					preference.setSummary(stringValue);
			}
			// Returning true lets the preference save the new value.
			return true;
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			activityParent = (IActivityParent) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	private void bindPreferenceSummaryToValue(Preference preference) {

		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// The first call reads the stored string with "" as the default. An unset plain preference
		// therefore shows an empty summary, and an unset list shows none unless "" is one of its
		// entry values.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
				PreferenceManager
						.getDefaultSharedPreferences(preference.getContext())
						.getString(preference.getKey(), ""));
	}

}
