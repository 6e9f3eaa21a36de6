/*
 * Edits fuzzy pinyin matching through a master switch and twelve checkboxes, each tied to one bit
 * of an integer mask kept in SettingStore. onResume loads the mask into fuzzyFlags and ticks each
 * box whose bit is set. onPause sets or clears each box's bit in that same value, then stores the
 * mask and the switch. Because the mask is reloaded first and only these twelve bits are touched,
 * other bits in the stored value carry over unchanged. Returning to the screen after it has been
 * stopped closes it.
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

public class SettingsInputMohuActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private CheckBoxPreference switcherPref;
	private CheckBoxPreference angPref;
	private CheckBoxPreference engPref;
	private CheckBoxPreference ingPref;
	private CheckBoxPreference iangPref;
	private CheckBoxPreference uangPref;
	private CheckBoxPreference zhPref;
	private CheckBoxPreference chPref;
	private CheckBoxPreference shPref;
	private CheckBoxPreference hPref;
	private CheckBoxPreference kPref;
	private CheckBoxPreference nPref;
	private CheckBoxPreference rPref;
	/**
	 * Holds the mask from onResume until onPause; bit 0x80 and the bits above 0x1000 belong to no
	 * checkbox.
	 */
	private int			fuzzyFlags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_input_mohu);
		PreferenceScreen ps=this.getPreferenceScreen();
		switcherPref = (CheckBoxPreference) ps.findPreference(this.getString(R.string.setting_input_mohu_switcher_key));
		// These twelve checkboxes are found by literal keys, which must match the keys in
		// settings_input_mohu.
		angPref = (CheckBoxPreference)ps.findPreference("ang");
		engPref = (CheckBoxPreference)ps.findPreference("eng");
		ingPref = (CheckBoxPreference)ps.findPreference("ing");
		iangPref = (CheckBoxPreference)ps.findPreference("iang");
		uangPref = (CheckBoxPreference)ps.findPreference("uang");
		zhPref = (CheckBoxPreference)ps.findPreference("zh");
		chPref = (CheckBoxPreference)ps.findPreference("ch");
		shPref = (CheckBoxPreference)ps.findPreference("sh");
		hPref = (CheckBoxPreference)ps.findPreference("h");
		kPref = (CheckBoxPreference)ps.findPreference("k");
		nPref = (CheckBoxPreference)ps.findPreference("n");
		rPref = (CheckBoxPreference)ps.findPreference("r");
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
		Logger.debug("onPause");
		// Each box maps to one bit: for example, starting from 0 with only ang and zh checked, the
		// mask becomes 0x100 | 4 = 0x104.
		if (angPref.isChecked())
		fuzzyFlags |= 0x100;
		else
		fuzzyFlags &=  ~0x100;
		if (engPref.isChecked())
		fuzzyFlags |= 0x200;
		else
		fuzzyFlags &=  ~0x200;
		if (ingPref.isChecked())
		fuzzyFlags |= 0x400;
		else
		fuzzyFlags &=  ~0x400;
		if (iangPref.isChecked())
		fuzzyFlags |= 0x800;
		else
		fuzzyFlags &=  ~0x800;
		if (uangPref.isChecked())
		fuzzyFlags |= 0x1000;
		else
		fuzzyFlags &=  ~0x1000;
		// The low bits are not in list order: ch is 1, sh is 2, zh is 4, k is 8, n is 0x10, r is
		// 0x20 and h is 0x40.
		if (zhPref.isChecked())
		fuzzyFlags |= 4;
		else
		fuzzyFlags &=  ~4;
		if (chPref.isChecked())
		fuzzyFlags |= 1;
		else
		fuzzyFlags &=  ~1;
		if (shPref.isChecked())
		fuzzyFlags |= 2;
		else
		fuzzyFlags &=  ~2;
		if (hPref.isChecked())
		fuzzyFlags |= 0x40;
		else
		fuzzyFlags &=  ~0x40;
		if (kPref.isChecked())
		fuzzyFlags |= 8;
		else
		fuzzyFlags &=  ~8;
		if (nPref.isChecked())
		fuzzyFlags |= 0x10;
		else
		fuzzyFlags &=  ~0x10;
		if (rPref.isChecked())
		fuzzyFlags |= 0x20;
		else
		fuzzyFlags &=  ~0x20;
		// The switch is stored apart from the mask, and the mask is stored whether the switch is
		// on or off.
		SettingStore.setMohuSwitch(switcherPref.isChecked());
		SettingStore.setMohuItems(fuzzyFlags);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		Logger.debug(preference.getTitle().toString());
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart follows onStop, so coming back to this screen finishes it at once; its values
		// were already saved in onPause.
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		switcherPref.setChecked(SettingStore.isMohuSwitch());
		this.fuzzyFlags = SettingStore.getMohuItems();
		// Reading reverses the write: a stored 0x104 ticks ang and zh and clears the other ten
		// boxes.
		if ((fuzzyFlags & 0x100) != 0)
		angPref.setChecked(true);
		else
		angPref.setChecked(false);
		if ((fuzzyFlags & 0x200) != 0)
		engPref.setChecked(true);
		else
		engPref.setChecked(false);
		if ((fuzzyFlags & 0x400) != 0)
		ingPref.setChecked(true);
		else
		ingPref.setChecked(false);
		if ((fuzzyFlags & 0x800) != 0)
		iangPref.setChecked(true);
		else
		iangPref.setChecked(false);
		if ((fuzzyFlags & 0x1000) != 0)
		uangPref.setChecked(true);
		else
		uangPref.setChecked(false);
		if ((fuzzyFlags & 4) != 0)
		zhPref.setChecked(true);
		else
		zhPref.setChecked(false);
		if ((fuzzyFlags & 1) != 0)
		chPref.setChecked(true);
		else
		chPref.setChecked(false);
		if ((fuzzyFlags & 2) != 0)
		shPref.setChecked(true);
		else
		shPref.setChecked(false);
		if ((fuzzyFlags & 0x40) != 0)
		hPref.setChecked(true);
		else
		hPref.setChecked(false);
		if ((fuzzyFlags & 8) != 0)
		kPref.setChecked(true);
		else
		kPref.setChecked(false);
		if ((fuzzyFlags & 0x10) != 0)
		nPref.setChecked(true);
		else
		nPref.setChecked(false);
		if ((fuzzyFlags & 0x20) != 0)
		rPref.setChecked(true);
		else
		rPref.setChecked(false);
	}
}
