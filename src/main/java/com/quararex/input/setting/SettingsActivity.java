/*
 * Root settings screen. It loads the preference tree from XML, keeps a reference to each entry,
 * and routes taps to the matching sub-screen or to an upgrade check. onCreate acquires
 * SettingStore and either starts an UpdateManager check (when launched with the notification or
 * oem flag) or shows the installed version and starts an UpgradeCheckTask. Each onStart sends the
 * user to StartupGuide when setup is incomplete. onResume refreshes the account summary. onDestroy
 * cancels pending work and releases SettingStore. The options menu offers a restore-defaults
 * confirmation dialog.
 */
package com.quararex.input.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.quararex.input.R;
import com.quararex.input.lexicon.PersonAccountManager;
import com.quararex.input.lexicon.UpdateManager;
import com.quararex.input.log.Logger;

import java.util.List;

/**
 * 设置主道
 */
public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private UpgradeCheckTask upgradeTask;
	private Preference inputPref;
	private Preference keyboardPref;
	private Preference handwritingPref;
	private Preference lexiconPref;
	private Preference personPref;
	Preference upgradePref;
	private Preference helpPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("SettingActivity onCreate");
		addPreferencesFromResource(R.xml.settings);
		PreferenceScreen root = getPreferenceScreen();
		inputPref = root.findPreference(getString(R.string.setting_input_key));
		keyboardPref = root.findPreference(getString(R.string.setting_keyboard_key));
		handwritingPref = root.findPreference(getString(R.string.setting_handwriting_key));
		lexiconPref = root.findPreference(getString(R.string.setting_lexicon_key));
		personPref = root.findPreference(getString(R.string.setting_person_key));
		upgradePref = root.findPreference(getString(R.string.setting_upgrade_key));
		helpPref = root.findPreference(getString(R.string.setting_help_key));
		root.setOnPreferenceChangeListener(this);
		// Must run before onStart and onResume, which read SettingStore. It is paired with release
		// in onDestroy.
		SettingStore.acquire(PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()));
		// Both launch flags lead to the same immediate check. Only a plain launch shows the
		// version summary and runs the background task.
		if (this.getIntent().getBooleanExtra("notification", false)) {
			UpdateManager.getInstance(this).startUpgradeCheck(this);
		} else if (this.getIntent().getBooleanExtra("oem version", false)) {
			UpdateManager.getInstance(this).startUpgradeCheck(this);
		} else{
			try {
				PackageInfo pInfo = SettingsActivity.this
						.getPackageManager().getPackageInfo(
								getPackageName(), 0);
				// The summary is built as prefix + versionName + suffix. If the package lookup
				// fails, the summary stays as defined in XML.
				upgradePref
						.setSummary(getString(R.string.setting_upgrade_noupgrade_summary1)
								+ pInfo.versionName
								+ getString(R.string.setting_upgrade_noupgrade_summary2));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if ((upgradeTask != null)
					&& (upgradeTask.getStatus() == AsyncTask.Status.RUNNING)) {
				upgradeTask.cancel(true);
				upgradeTask = null;
			}
			// The task gets this activity and is cancelled in onDestroy if it is still running.
			upgradeTask = new UpgradeCheckTask(this);
			upgradeTask.execute(0);
			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the id that onOptionsItemSelected handles.
		menu.add(0, 0, 0, getResources().getString(R.string.setting_restore_default));
			return true;
	}

	@Override
	protected void onDestroy() {
		Logger.debug("SettingActivity -- onDestroy");
		// Teardown order: the running task, UpdateManager tasks, account cleanup, then the
		// SettingStore release, all before super.onDestroy.
		if ((upgradeTask != null) && (upgradeTask.getStatus() == AsyncTask.Status.RUNNING)) {
			upgradeTask.cancel(true);
			upgradeTask = null;
		}
		UpdateManager.getInstance(this).cancelAllTasks();
		PersonAccountManager.getInstance().cleanup();
		SettingStore.release();
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 0:
			// Any exception while building or showing the dialog is swallowed, and the method
			// still returns false.
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
						.setTitle(getString(R.string.setting_restore_default))
						.setIcon(
								getResources().getDrawable(R.drawable.app_icon))
						.setMessage(
								getString(R.string.setting_restore_default_content))
						.setNegativeButton(
								getString(R.string.dialog_cancel),
								new DismissDialogListener(this))
						.setPositiveButton(
								getString(R.string.dialog_confirm),
								new ResetSettingsListener(this)).show();
			} catch (Exception e) {
				break;
			}
			break;
		}
		return false;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		Logger.debug(preference.getTitle().toString());
		if (preference == inputPref) {
			startActivity(new Intent(this, SettingsInputActivity.class));
		} else if (preference == keyboardPref) {
			startActivity(new Intent(this, SettingsKeyboardActivity.class));
		} else if (preference == handwritingPref) {
			startActivity(new Intent(this, SettingsHandwritingActivity.class));
		} else if (preference == lexiconPref) {
			startActivity(new Intent(this, SettingsLexiconActivity.class));
		} else if (preference == personPref) {
			Logger.debug("press person center");
			String username = SettingStore.getUsername();
			String nickname = SettingStore.getNameAccount();
			// The user counts as logged in only when both username and nickname are stored.
			// onResume applies the same test to the summary.
			if ((username == null) || (nickname == null)) {
				startActivity(new Intent(this, SettingsPersonLoginActivity.class));
			} else {
				startActivity(new Intent(this, SettingsPersonActivity.class));
			}
		} else if (preference == upgradePref) {
			UpdateManager.getInstance(this).startUpgradeCheck(this);
		} else if (preference == helpPref) {
			startActivity(new Intent(this, SettingsHelpActivity.class));
		}
		// The tap is routed first, then passed on to the default handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String username = SettingStore.getUsername();
		String nickname = SettingStore.getNameAccount();
		if ((username == null) || (nickname == null)) {
			personPref.setSummary(R.string.setting_person_off_summary);
		} else {
			// For example, username "amy" gives "amy " followed by the logged-in summary text.
			personPref.setSummary(username + " "+ getString(R.string.setting_person_on_summary));
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The checks run in a fixed order: first use, IME enabled, IME default, first upgrade.
			// Any failed check opens StartupGuide. Because onStart runs each time the screen
			// becomes visible again, coming back from the guide re-runs all the checks.
			if (SettingStore.isFirstUse()) {
				this.startActivity(new Intent(this, StartupGuide.class));
			} else {
				boolean imeNotEnabled = true;
				List<InputMethodInfo> enabledInputMethodList = ((InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.getEnabledInputMethodList();
				// imeNotEnabled stays true only when the service is absent from the
				// enabled list. That case opens the guide.
				for (int i = 0; i < enabledInputMethodList.size(); i++) {
					InputMethodInfo curInputMethodInfo = enabledInputMethodList
							.get(i);
					// This is an exact, case-sensitive match on the service class name. The
					// default-IME test below compares the component string case-insensitively.
					if (curInputMethodInfo.getServiceName().equals(
							"com.quararex.input.SndaInput"))
						imeNotEnabled = false;
				}
				if (imeNotEnabled) {
					this.startActivity(new Intent(this, StartupGuide.class));
				} else{
					
					// Any exception in this block is only logged. No default set (null) counts as another IME.
					String defaultIme = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.DEFAULT_INPUT_METHOD);
					Log.v("ImeSettings", " " + defaultIme);
					// DEFAULT_INPUT_METHOD holds a component string in "package/.Class" form,
					// which is the form compared here.
					boolean isImeDefault = "com.quararex.input/.SndaInput".equalsIgnoreCase(defaultIme);
					if(!isImeDefault){
						this.startActivity(new Intent(this, StartupGuide.class));
					} else if (SettingStore.isFirstUpgrade()) {
						// The flag is cleared before the dialog is shown, so it appears only once,
						// even if the user dismisses it.
						SettingStore.setFirstUpgrade(false);
						AlertDialog firstUpgradeDialog = new AlertDialog.Builder(
								this)
								.setMessage(
										getString(R.string.dialog_firstupgrade_message))
								.setPositiveButton(
										getString(R.string.dialog_firstupgrade_positive),
										new FirstUpgradeConfirmListener(this))
								.setNegativeButton(
										getString(R.string.dialog_firstupgrade_negetive),
										new NoOpDialogListener(this)).create();
						firstUpgradeDialog.show();
					}
				}
					
			}
		} catch (Exception e) {
			// Any failure in the checks is logged with a fixed message, and no guide is opened.
			Logger.error("StartupGuide.class");
		}
	}
}
