/*
 * Handwriting settings: ink colour list, recognition-speed and stroke-width seek bars, and an
 * adapt-direction checkbox. onResume copies the stored values from SettingStore into the widgets
 * and sets the colour summary. onPause writes the widgets back. A tap also saves the seek bars and
 * reloads them from the store first. The colour entry gets its change listener only when it is
 * tapped.
 */
package com.quararex.input.setting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.quararex.input.R;
import com.quararex.input.log.Logger;

/** 设置－手写 */
public class SettingsHandwritingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	ListPreference colorPref;
	private SndaSeekBarPreference      recogSpeedPref;
	private SndaSeekBarPreference      strokeWidthPref;
	private CheckBoxPreference         adaptDirectionPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_handwriting);
        
        PreferenceScreen root = getPreferenceScreen();
        // The casts require the XML to declare these exact preference types. Otherwise a
        // ClassCastException is thrown.
        colorPref = (ListPreference) root.findPreference(getString(R.string.setting_handwriting_color_key));
        recogSpeedPref = (SndaSeekBarPreference) root.findPreference(getString(R.string.setting_handwriting_recogspeed_key));
        strokeWidthPref  = (SndaSeekBarPreference) root.findPreference(getString(R.string.setting_handwriting_strokewide_key));
        adaptDirectionPref = (CheckBoxPreference) root.findPreference(getString(R.string.setting_handwriting_adaptdirection_key));
        root.setOnPreferenceChangeListener(this);
		SettingStore.acquire(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
	}

	@Override
	protected void onDestroy() {
		// Seek bar callbacks are removed before the screen is destroyed.
		recogSpeedPref.removeSeekbarCallbacks();
		strokeWidthPref.removeSeekbarCallbacks();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The parsed value is later passed to setValueIndex in onResume, so the round trip holds
		// only if each entry's value equals its position (entry 2 has value "2"). A non-numeric or
		// null value throws here.
		SettingStore.setHandwritingColor(Integer.parseInt(colorPref.getValue()));
        // A negative progress is never written, so the stored value is left as it was.
        if(recogSpeedPref.getSeekbarProgress() >= 0)
        	SettingStore.setHandwritingSpeed(recogSpeedPref.getSeekbarProgress());
		if(strokeWidthPref.getSeekbarProgress() >= 0)
			SettingStore.setHandwritingStrokeWidth(strokeWidthPref.getSeekbarProgress());
		SettingStore.setHandwritingAdaptDirection(adaptDirectionPref.isChecked());
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		 return true;
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// The seek bar values are saved and then reloaded from the store, so the bars show exactly
		// what SettingStore now holds.
		if(recogSpeedPref.getSeekbarProgress() >= 0)
			SettingStore.setHandwritingSpeed(recogSpeedPref.getSeekbarProgress());
		if(strokeWidthPref.getSeekbarProgress() >= 0)
			SettingStore.setHandwritingStrokeWidth(strokeWidthPref.getSeekbarProgress());
		recogSpeedPref.setSeekbarProgress(SettingStore.getHandwritingSpeed());
		strokeWidthPref.setSeekbarProgress(SettingStore.getHandwritingStrokeWidth());
		if(preference == colorPref)
		{
		    // A new listener instance is attached on every tap of the colour entry.
		    preference.setOnPreferenceChangeListener(new HandwritingColorListener(this));
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}


	@Override
	protected void onResume() {
		super.onResume();
		colorPref.setValueIndex(SettingStore.getHandwritingColor());
		Logger.debug(SettingStore.getHandwritingSpeed() + " !!!!! " + SettingStore.getHandwritingStrokeWidth());
		recogSpeedPref.setSeekbarProgress(SettingStore.getHandwritingSpeed());
		strokeWidthPref.setSeekbarProgress(SettingStore.getHandwritingStrokeWidth());
		adaptDirectionPref.setChecked(SettingStore.isHandwritingAdaptDirection());
	    String summary = null;
        // Maps stored indices 0..8 to colour names, for example 3 gives blue. Any other value
        // leaves summary null, which clears the summary.
        switch(SettingStore.getHandwritingColor())
        {
            case 0: summary = getString(R.string.setting_handwriting_color_red);
            break;

            case 1: summary = getString(R.string.setting_handwriting_color_yellow);
            break;

            case 2: summary = getString(R.string.setting_handwriting_color_green);
            break;

            case 3: summary = getString(R.string.setting_handwriting_color_blue);
            break;

            case 4: summary = getString(R.string.setting_handwriting_color_cyan);
            break;

            case 5: summary = getString(R.string.setting_handwriting_color_purple);
            break;

            case 6: summary = getString(R.string.setting_handwriting_color_orange);
            break;

            case 7: summary = getString(R.string.setting_handwriting_color_gray);
            break;

            case 8: summary = getString(R.string.setting_handwriting_color_black);
            break;
        }

	    colorPref.setSummary(summary);
	}

}
