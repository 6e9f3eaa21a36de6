/*
 * Screen offering three login choices, each handled through PersonAccountManager: the first shows
 * an auto-login hint, the second a login dialog and the third a verification dialog, the last two
 * through its network-check methods. onCreate finds the preferences by string keys, calls
 * DecodingInfo.getInstance, and gives SettingStore the default shared preferences. onDestroy
 * cancels pending UpdateManager tasks.
 */
package com.quararex.input.setting;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.quararex.input.DecodingInfo;
import com.quararex.input.R;
import com.quararex.input.lexicon.PersonAccountManager;
import com.quararex.input.lexicon.UpdateManager;
import com.quararex.input.log.Logger;

/**
 * This is the setting activity for choosing a login type.
 * 
 */
public class SettingsPersonLoginActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private Preference type1Pref;
	private Preference type2Pref;
	private Preference type3Pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_person_login);

		PreferenceScreen pf = getPreferenceScreen();

		this.type1Pref = pf.findPreference(this
				.getString(R.string.setting_person_login_type1_key));
		this.type2Pref = pf.findPreference(this
				.getString(R.string.setting_person_login_type2_key));
		this.type3Pref = pf.findPreference(this
				.getString(R.string.setting_person_login_type3_key));

		DecodingInfo.getInstance(getApplicationContext());
		
		pf.setOnPreferenceChangeListener(this);
		SettingStore.acquire(PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext()));
	}

	@Override
	protected void onDestroy() {
		UpdateManager.getInstance(this).cancelAllTasks();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.debug("onPause");
		super.onPause();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Accepts every change; only clicks trigger actions.
		return true;
	}

	/**
	 * Performs the corresponding operations according to the Preference object
	 * that the user clicks.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		Logger.debug(preference.getTitle().toString());
		// Matches by identity against the three stored preferences; any other click only reaches
		// the superclass.
		if (preference == this.type1Pref) {
			PersonAccountManager.getInstance().showAutoLoginHint(this);
		} else if (preference == this.type2Pref) {
			PersonAccountManager.getInstance().showLoginDialogIfNetwork(this);
		} else if (preference == this.type3Pref) {
			PersonAccountManager.getInstance().showVerifyDialogIfNetwork(this);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
