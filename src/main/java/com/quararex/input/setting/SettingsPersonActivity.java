/*
 * Account screen that shows the user name from SettingStore as a disabled entry, starts a manual
 * word sync, opens logout through PersonAccountManager, and shows the last sync time in a dialog.
 * onCreate finds the preferences by string keys, calls DecodingInfo.getInstance, and gives
 * SettingStore the default shared preferences before onResume reads the user name. Pending
 * UpdateManager tasks are cancelled when the activity is destroyed.
 */
package com.quararex.input.setting;

import android.app.AlertDialog;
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
 * This is the setting activity for user info.
 * 
 */
public class SettingsPersonActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	/**
	 * Displays the user name; made non-selectable in onResume, so it acts only as a label.
	 */
	private Preference passPref;
	private Preference infoPref;
	private Preference synManualPref;
	private Preference exitPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_person);

		PreferenceScreen pf = getPreferenceScreen();

		this.passPref = pf.findPreference(this
				.getString(R.string.setting_person_pass_key));
		this.infoPref = pf.findPreference(this
				.getString(R.string.setting_person_info_key));
		this.synManualPref = pf.findPreference(this
				.getString(R.string.setting_person_synmanual_key));
		this.exitPref = pf.findPreference(this
				.getString(R.string.setting_person_exit_key));

		// Only the call's side effect is needed; the returned instance is discarded.
		DecodingInfo.getInstance(getApplicationContext());
		
		pf.setOnPreferenceChangeListener(this);
		// Must run before onResume, which reads the user name from SettingStore.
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
		// Accepts every change; clicks are handled in onPreferenceTreeClick.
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
		// Each branch matches by identity against a stored preference; the passPref branch does
		// nothing.
		if (preference == this.synManualPref) {
			UpdateManager.getInstance(this).startSyncWordCheck(this);
		} else if (preference == this.exitPref) {
			PersonAccountManager.getInstance().showLogoutDialog(this);
		} else if (preference == this.passPref) {
			// the account entry only shows the user name
		} else if (preference == this.infoPref) {
		    // A null sync time shows only the null message; otherwise the label is followed by the
		    // time on a new line. Any exception while showing the dialog is swallowed.
		    String str = SettingStore.getSyncTime() == null ? getApplicationContext().getString(R.string.dialog_syncinfo_null)
                    : getApplicationContext().getString(R.string.dialog_syncinfo)
                    + "\n" + SettingStore.getSyncTime();
		    try {
                new AlertDialog.Builder(this)
                        .setTitle(getApplicationContext().getString(R.string.setting_person_info_title))
                        .setMessage(str)
                        .setPositiveButton(getApplicationContext().getString(R.string.dialog_confirm), new PersonCancelListener(this))
                        .show();
           
            } catch (Exception e) {

            }
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		Logger.debug("onResume");
		// Refreshed on every resume, so a changed user name appears when the screen returns.
		passPref.setSummary(SettingStore.getUsername());
		passPref.setEnabled(false);
		passPref.setSelectable(false);
		super.onResume();
	}
}
