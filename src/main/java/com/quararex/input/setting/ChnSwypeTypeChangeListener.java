/*
 * Saves the value picked for the chnSwypeTypePref list preference into SettingStore and sets the
 * summary that matches it.
 */
package com.quararex.input.setting;

import android.preference.Preference;

import com.quararex.input.R;

final class ChnSwypeTypeChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsInputActivity activity;

	ChnSwypeTypeChangeListener(SettingsInputActivity inputactivity) {
		super();
		activity = inputactivity;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		// Only "0" and "1" are handled; any other string changes neither SettingStore nor the
		// summary, yet returning true still lets the preference accept the new value.
		if (((String) newValue).equals("0")) {
			SettingStore.setChnSwypeType(0);
			activity.chnSwypeTypePref.setSummary(activity
					.getString(R.string.setting_input_chnswypetype_summary1));
		} else if (((String) newValue).equals("1")) {
			SettingStore.setChnSwypeType(1);
			activity.chnSwypeTypePref.setSummary(activity
					.getString(R.string.setting_input_chnswypetype_summary2));
		}
		return true;
	}
}
