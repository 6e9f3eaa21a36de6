/*
 * Starts the upgrade check through UpdateManager when clicked, but only after CheckUpdateTask has
 * filled the activity's upgradeInfo; until then a click does nothing.
 */
package com.quararex.input.setting;

import android.view.View;

import com.quararex.input.lexicon.UpdateManager;

final class AboutUpdateClickListener implements View.OnClickListener {
	final SettingsHelpAboutActivity activity;

	AboutUpdateClickListener(SettingsHelpAboutActivity aboutactivity) {
		super();
		activity = aboutactivity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.upgradeInfo != null) {
			UpdateManager.getInstance(activity).startUpgradeCheck(activity);
		}
	}

}
