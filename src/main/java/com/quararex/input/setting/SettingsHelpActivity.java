/*
 * Help menu with six entries. Each tap opens the matching sub-screen: guide, feedback, share,
 * about, or SettingsHelpReferActivity for the two page entries. The page entries differ only in
 * the "title" and "url" extras they pass. SettingStore is acquired in onCreate and released in
 * onDestroy.
 */
package com.quararex.input.setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.quararex.input.R;
import com.quararex.input.log.Logger;

/** 设置－帮助 */
public class SettingsHelpActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private Preference guidePref;
	private Preference allowPref;
	private Preference policyPref;
	private Preference feedbackPref;
	private Preference sharePref;
	private Preference aboutPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_help);

        PreferenceScreen root = getPreferenceScreen();
        guidePref = root.findPreference(getString(R.string.setting_help_guild_key));
        allowPref = root.findPreference(getString(R.string.setting_help_allow_key));
        policyPref = root.findPreference(getString(R.string.setting_help_policy_key));
        feedbackPref = root.findPreference(getString(R.string.setting_help_feedback_key));
        sharePref = root.findPreference(getString(R.string.setting_help_share_key));
        aboutPref = root.findPreference(getString(R.string.setting_help_about_key));
        // Every change is accepted as-is, because onPreferenceChange returns true.
        root.setOnPreferenceChangeListener(this);
		SettingStore.acquire(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
	}

	@Override
	protected void onDestroy() {
		SettingStore.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		 return true;
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// The title of every tapped entry is logged, whether or not it matches a branch below.
		Logger.debug(preference.getTitle().toString());
		if(preference == guidePref)
		{
		    startActivity(new Intent(this, SettingsHelpGuideActivity.class));
		}
		else if(preference ==allowPref)
		{
			// The "title" and "url" keys must match the ones SettingsHelpReferActivity reads. The
			// policy branch uses the same keys.
			Intent intent = new Intent(this, SettingsHelpReferActivity.class);
			intent.putExtra("title", getResources().getString(R.string.setting_help_allow_title));
			intent.putExtra("url", "http://help.example/input/mintro_xy.htm");
			startActivity(intent);
		}
		else if(preference ==policyPref)
		{
			Intent intent = new Intent(this, SettingsHelpReferActivity.class);
			intent.putExtra("title", getResources().getString(R.string.setting_help_policy_title));
			intent.putExtra("url", "http://help.example/input/mintro_ys.htm");
			startActivity(intent);
		}
		else if(preference == feedbackPref)
		{
		    startActivity(new Intent(this, SettingsHelpFeedbackActivity.class));
		}
		else if(preference == sharePref)
		{
		    startActivity(new Intent(this, SettingsHelpShareActivity.class));
		}
		else if(preference == aboutPref)
		{
		    startActivity(new Intent(this, SettingsHelpAboutActivity.class));
		}

		// Default handling runs for every tap, including taps on entries that no branch matched.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


}
