/*
 * Keeps the summary of chnTypePref in step with its selected value. Unlike the swype listener, it
 * writes nothing to SettingStore; returning true lets the preference accept the value.
 */
package com.quararex.input.setting;

import android.preference.Preference;

import com.quararex.input.R;

final class ChnTypeChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsInputActivity activity;

	ChnTypeChangeListener(SettingsInputActivity inputactivity) {
		super();
		activity = inputactivity;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		if (((String) newValue).equals("0")) {
			activity.chnTypePref.setSummary(activity
					.getString(R.string.setting_input_chntype_summary1));
		} else if (((String) newValue).equals("1")) {
			activity.chnTypePref.setSummary(activity
					.getString(R.string.setting_input_chntype_summary2));
		} else {
			activity.chnTypePref.setSummary(activity
					.getString(R.string.setting_input_chntype_summary3));
		}
		return true;
	}

}
