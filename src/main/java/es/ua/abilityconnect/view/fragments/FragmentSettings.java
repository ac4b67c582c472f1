/*
 * Builds the main settings screen from R.xml.preferences and adds the app version to the title of
 * the "settings_ua_fve" entry. It also fits the "iniciosesion" entry to the login state. When the
 * user is logged in, the entry shows the user's email. Otherwise a click on it starts
 * ActivityLogin for a result, and onActivityResult runs checkLogin again so that the title is
 * updated after the user signs in.
 */
package es.ua.abilityconnect.view.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.view.activities.ActivityLogin;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragmentSettings extends PreferenceFragment {

	private PreferenceScreen preferenceScreen;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int ACTIVITY_LOGIN = 0;

	private Dialog dialogMessage;
	private boolean ifExitDialog = false;

	public FragmentSettings() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Must be set before checkLogin runs, because checkLogin looks up entries in it.
		preferenceScreen = this.getPreferenceScreen();

		checkLogin();
		Preference prefUAFVE = preferenceScreen.findPreference("settings_ua_fve");
		prefUAFVE.setTitle(getString(R.string.ua_fve) + " (v." + Utils.Companion.getCurrentVersion(getActivity()) + ")");
	}

	private void checkLogin() {
		if(UserPreferences.Companion.isLoggedIn(getActivity())) {
			Preference login = preferenceScreen.findPreference("iniciosesion");
			login.setTitle(UserPreferences.Companion.getUserEmail(getActivity()));

		} else {
			Preference login = preferenceScreen.findPreference("iniciosesion");

		    login.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Checked again at click time because the listener stays attached after a
					// login, so a later click must not reopen the login screen.
					if(!UserPreferences.Companion.isLoggedIn(getActivity())) {
						Intent login = new Intent(getActivity(), ActivityLogin.class);
						startActivityForResult(login, ACTIVITY_LOGIN);
					}

					// Returning false leaves the click to the default preference handling.
					return false;
				}
			});
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {

			case ACTIVITY_LOGIN:
				checkLogin();
				break;
		}
	}


	@Override
	public void onDestroy() {super.onDestroy();}

}
