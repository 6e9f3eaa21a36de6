/*
 * Shows the share options read from settings_help_share and reacts to clicks on three of them,
 * matched by identity in onPreferenceTreeClick. One opens an SMS draft, one opens the system share
 * chooser with plain text, and one shows a dialog containing the QR code layout. The SMS and
 * chooser options reuse the same share message string. Preference changes are accepted unchanged,
 * and SettingStore is acquired in onCreate and released in onDestroy.
 */
package com.quararex.input.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.quararex.input.R;
import com.quararex.input.log.Logger;

public class SettingsHelpShareActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private Preference messagePref;
	private Preference socialPref;
	private Preference qrcodePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_help_share);
		PreferenceScreen ps = this.getPreferenceScreen();
		messagePref = ps.findPreference(this.getString(R.string.setting_help_share_message_key));
		socialPref = ps.findPreference(this.getString(R.string.setting_help_share_social_key));
		qrcodePref = ps.findPreference(this.getString(R.string.setting_help_share_qrcode_key));
		ps.setOnPreferenceChangeListener(this);
		SettingStore.acquire(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()));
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
		// Returning true lets every change be stored.
		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		Logger.debug(preference.getTitle().toString());
		if (preference == messagePref) {
			// smsto: with no number opens a message with no recipient; the text goes in the
			// sms_body extra.
			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			sendIntent.putExtra("sms_body", this.getResources().getString(R.string.messagebody_share_ime));
			startActivity(sendIntent);
		} else if (preference == socialPref) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.messagebody_share_ime));
			sendIntent.setType("text/plain");
			// createChooser shows the app picker on each share, titled with the share title,
			// instead of reusing a default app.
			startActivity(Intent.createChooser(sendIntent,
					this.getResources().getString(R.string.setting_help_share_title)));
		} else if (preference == qrcodePref) {
			// Inflated with no parent; the dialog supplies the container the view is shown in.
			ScrollView qrcodeView = (ScrollView) LayoutInflater.from(SettingsHelpShareActivity.this).inflate(
					R.layout.dialog_qrcodeshare_layout, null);
			new AlertDialog.Builder(this).setTitle(this.getString(R.string.setting_help_share_qrcode_title)).setView(
					qrcodeView).create().show();
		}
		// Handled or not, the click still goes to the base class, and its result is returned.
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
