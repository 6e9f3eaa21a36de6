/*
 * Repeats the upgrade check about once a week by reposting itself on the manager's
 * updateDailyHandler; UpdateTask sets the stored time it compares against when it finds an update.
 */
package com.quararex.input.lexicon;

import android.text.format.DateUtils;

import com.quararex.input.setting.SettingStore;

final class UpgradeWeeklyRunnable implements Runnable {
	final UpdateManager manager;

	UpgradeWeeklyRunnable(UpdateManager manager) {
		this.manager = manager;
	}

	public final void run() {      	
		// checked within the last 12 hours: wait out the rest of the week
		if ((System.currentTimeMillis() - SettingStore.getUpgradeLastTime()) < 43200000L){
			// For example, 10 h since the last check posts again in 168 h − 10 h = 158 h.
			manager.updateDailyHandler.postDelayed(this, 
				DateUtils.WEEK_IN_MILLIS - (System.currentTimeMillis() - SettingStore.getUpgradeLastTime()));
		} else {
			manager.runUpgradeTimer();
			manager.updateDailyHandler.postDelayed(this, DateUtils.WEEK_IN_MILLIS);
		}
	}
}
