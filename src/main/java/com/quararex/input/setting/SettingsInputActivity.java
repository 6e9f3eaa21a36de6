/*
 * Mirrors the input options kept in SettingStore on a preference screen. onResume copies stored
 * values into the checkboxes and lists, and it derives whether the Chinese swype type list is
 * enabled and what both lists' summaries say. onPause writes every control back to SettingStore.
 * While the screen is shown, clicks on the mix input or Chinese swype checkbox repeat the enable
 * and summary rule. A click on the fuzzy item opens SettingsInputMohuActivity, and clicks on the
 * two lists attach their change listeners.
 */
package com.quararex.input.setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.quararex.input.R;

public class SettingsInputActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private CheckBoxPreference correctKbPref;
	private Preference mohuPref;
	private CheckBoxPreference spacePredictPref;
	private CheckBoxPreference mixInputPref;
	private CheckBoxPreference engSwypePref;
	private CheckBoxPreference chnSwypePref;
	/**
	 * The two list preferences are package-visible so that other classes in this package can reach
	 * them.
	 */
	ListPreference chnSwypeTypePref;
	ListPreference chnTypePref;
	private CheckBoxPreference addSpacePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_input);
		PreferenceScreen ps = this.getPreferenceScreen();
		correctKbPref = (CheckBoxPreference) ps.findPreference(this.getString(R.string.setting_input_correctkb_key));
		mohuPref = ps.findPreference(this.getString(R.string.setting_input_mohu_key));
		spacePredictPref = (CheckBoxPreference) ps.findPreference(this
				.getString(R.string.setting_input_spacepredict_key));
		mixInputPref = (CheckBoxPreference) ps.findPreference(this.getString(R.string.setting_input_mixinput_key));
		engSwypePref = (CheckBoxPreference) ps.findPreference(this.getString(R.string.setting_input_engswype_key));
		chnSwypePref = (CheckBoxPreference) ps.findPreference(this.getString(R.string.setting_input_chnswype_key));
		chnSwypeTypePref = (ListPreference) ps.findPreference(this.getString(R.string.setting_input_chnswypetype_key));

		chnTypePref = (ListPreference) ps.findPreference(this.getString(R.string.setting_input_chntype_key));
		addSpacePref = (CheckBoxPreference) ps.findPreference(this.getString(R.string.setting_input_addspace_key));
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
		// Opening the fuzzy screen also pauses this one, so the current values are written before
		// that screen starts.
		SettingStore.setSkbCorrect(correctKbPref.isChecked());
		SettingStore.setSpaceSelectPrediction(spacePredictPref.isChecked());
		SettingStore.setMixInputEnabled(mixInputPref.isChecked());
		SettingStore.setEngSwypeEnabled(engSwypePref.isChecked());
		SettingStore.setChnSwypeEnabled(chnSwypePref.isChecked());
		SettingStore.setAddSpaceEnabled(addSpacePref.isChecked());
		// Both list values must be decimal integer strings: a value such as "1" is stored as 1,
		// while an unparsable value throws NumberFormatException.
		SettingStore.setChnSwypeType(Integer.parseInt(this.chnSwypeTypePref.getValue()));
		SettingStore.setChnOutputType(Integer.parseInt(chnTypePref.getValue()));
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		if (preference == mohuPref) {
			Intent intent = new Intent(this, SettingsInputMohuActivity.class);
			startActivity(intent);
		} else if (preference == chnSwypePref) {
			// The swype type list is usable only while both Chinese swype and mix input are
			// checked.
			if (chnSwypePref.isChecked() && mixInputPref.isChecked()) {
				chnSwypeTypePref.setEnabled(true);
			} else {
				chnSwypeTypePref.setEnabled(false);
			}
			String describe = getString(R.string.setting_input_chnswypetype_summary1);
			// The second summary needs both boxes checked and a stored swype type of 1; the type
			// comes from SettingStore, not from the list's current value.
			if (chnSwypePref.isChecked() && mixInputPref.isChecked() && SettingStore.getChnSwypeType() == 1) {
				describe = getString(R.string.setting_input_chnswypetype_summary2);
			}
			chnSwypeTypePref.setSummary(describe);

		} else if (preference == mixInputPref) {
			// Same enable and summary rule as the Chinese swype branch, rerun when mix input is
			// clicked.
			if (chnSwypePref.isChecked() && mixInputPref.isChecked()) {
				chnSwypeTypePref.setEnabled(true);
			} else {
				chnSwypeTypePref.setEnabled(false);
			}
			String describe = getString(R.string.setting_input_chnswypetype_summary1);
			if (chnSwypePref.isChecked() && mixInputPref.isChecked() && SettingStore.getChnSwypeType() == 1) {
				describe = getString(R.string.setting_input_chnswypetype_summary2);
			}

			chnSwypeTypePref.setSummary(describe);
		} else if (preference == this.chnSwypeTypePref) {
			// The change listener is attached when the list is clicked, before its dialog lets a
			// value be chosen; each click replaces the previous listener.
			preference.setOnPreferenceChangeListener(new ChnSwypeTypeChangeListener(this));

		} else if (preference == chnTypePref) {
			preference.setOnPreferenceChangeListener(new ChnTypeChangeListener(this));
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		correctKbPref.setChecked(SettingStore.isSkbCorrect());
		spacePredictPref.setChecked(SettingStore.isSpaceSelectPrediction());
		mixInputPref.setChecked(SettingStore.isMixInputEnabled());
		engSwypePref.setChecked(SettingStore.isEngSwypeEnabled());
		chnSwypePref.setChecked(SettingStore.isChnSwypeEnabled());
		// The stored number is used as an index into the list's entries, so a stored type of 1
		// selects the second entry; it must lie within the entry count.
		chnSwypeTypePref.setValueIndex(SettingStore.getChnSwypeType());
		addSpacePref.setChecked(SettingStore.isAddSpaceEnabled());
		chnTypePref.setValueIndex(SettingStore.getChnOutputType());

		if (chnSwypePref.isChecked() && mixInputPref.isChecked()) {
			chnSwypeTypePref.setEnabled(true);
		} else {
			chnSwypeTypePref.setEnabled(false);
		}
		String describe = getString(R.string.setting_input_chnswypetype_summary1);
		if (chnSwypePref.isChecked() && mixInputPref.isChecked() && SettingStore.getChnSwypeType() == 1) {
			describe = getString(R.string.setting_input_chnswypetype_summary2);
		}
		chnSwypeTypePref.setSummary(describe);
		String describe1 = getString(R.string.setting_input_chntype_summary3);
		// Output type 0 picks the first summary, 1 the second, and any other value the third.
		if (SettingStore.getChnOutputType() == 0) {
			describe1 = getString(R.string.setting_input_chntype_summary1);
		}
		else if (SettingStore.getChnOutputType() == 1) {
			describe1 = getString(R.string.setting_input_chntype_summary2);
		}
		else {
			describe1 = getString(R.string.setting_input_chntype_summary3);
		}
		chnTypePref.setSummary(describe1);
	}
}
