/*
 * Edits keyboard feedback and layout settings held in SettingStore: vibration and sound seek bars,
 * three checkboxes and a portrait height seek bar. onResume copies stored values into the
 * controls, and onPause writes them back. For vibration and sound, the stored value is split into
 * an enabled flag and a level, and a seek bar position of 0 stands for off.
 */
package com.quararex.input.setting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.quararex.input.R;
import com.quararex.input.log.Logger;

public class SettingsKeyboardActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private SndaSeekBarPreference vibratePref;
	private SndaSeekBarPreference soundPref;

	private CheckBoxPreference voiceInputPref;
	private CheckBoxPreference keyStylePref;
	private CheckBoxPreference aeviouHintPref;
	private SndaSeekBarPreference portHeightPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_keyboard);
		PreferenceScreen ps = this.getPreferenceScreen();
		vibratePref = (SndaSeekBarPreference) ps.findPreference(this.getString(R.string.setting_keyboard_vibrate_key));
		soundPref = (SndaSeekBarPreference) ps.findPreference(this.getString(R.string.setting_keyboard_sound_key));

		voiceInputPref = (CheckBoxPreference) ps
				.findPreference(this.getString(R.string.setting_keyboard_voiceinput_key));
		keyStylePref = (CheckBoxPreference) ps.findPreference(this.getString(R.string.setting_keyboard_keystyle_key));
		aeviouHintPref = (CheckBoxPreference) ps
				.findPreference(this.getString(R.string.setting_keyboard_aeviouhint_key));
		portHeightPref = (SndaSeekBarPreference) ps
				.findPreference(this.getString(R.string.setting_keyboard_portheight_key));
		// The screen-wide change listener accepts every change by returning true.
		ps.setOnPreferenceChangeListener(this);
		SettingStore.acquire(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// A position above 0 turns vibration on and stores that position as the level; for
		// example, 3 gives enabled with level 3. A position of 0 turns it off and leaves the
		// stored level untouched.
		if (vibratePref.getSeekbarProgress() > 0) {
			// The flag is written only when it differs from the stored one.
			if (!SettingStore.isVibrateEnabled()) {
				SettingStore.setVibrateEnabled(true);
			}
			SettingStore.setVibrateLevel(vibratePref.getSeekbarProgress());
		}
		else {
			if (SettingStore.isVibrateEnabled()) {
				SettingStore.setVibrateEnabled(false);
			}
		}

		// Sound follows the same rule as vibration.
		if (soundPref.getSeekbarProgress() > 0) {
			if (!SettingStore.isSoundEnabled()) {
				SettingStore.setSoundEnabled(true);
			}
			SettingStore.setSoundLevel(soundPref.getSeekbarProgress());
		}
		else {
			if (SettingStore.isSoundEnabled()) {
				SettingStore.setSoundEnabled(false);
			}
		}
		SettingStore.setVoiceLayout(voiceInputPref.isChecked());
		SettingStore.setKeyStyle(keyStylePref.isChecked());
		SettingStore.setAeviouHint(aeviouHintPref.isChecked());
		// The size is stored only when non-negative and different from the saved one. skbSizeChanged is
		// set only when the size actually changes.
		if (portHeightPref.getSeekbarProgress() >= 0 && portHeightPref.getSeekbarProgress() != SettingStore.getSkbSize()) {
			SettingStore.setSkbSize(portHeightPref.getSeekbarProgress());
			SettingStore.skbSizeChanged = true;
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Clicks are only logged by title before the default handling runs.
		Logger.debug(preference.getTitle().toString());
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Disabled sound shows 0 whatever level is stored, so after it is turned off the previous
		// level is not visible here.
		if (!SettingStore.isSoundEnabled()) {
			soundPref.setSeekbarProgress(0);
		}
		else {
			soundPref.setSeekbarProgress(SettingStore.getSoundLevel());
		}
		if (!SettingStore.isVibrateEnabled()) {
			vibratePref.setSeekbarProgress(0);
		}
		else {
			vibratePref.setSeekbarProgress(SettingStore.getVibrateLevel());
		}

		voiceInputPref.setChecked(SettingStore.isVoiceLayout());
		keyStylePref.setChecked(SettingStore.isKeyStyle());
		aeviouHintPref.setChecked(SettingStore.isAeviouHint());
		// The height bar starts at the stored size, so leaving it untouched causes no write in
		// onPause.
		portHeightPref.setSeekbarProgress(SettingStore.getSkbSize());
	}
}
