/*
 * Repeats the automatic hotword update about once a day by reposting itself on the manager's
 * hotwordDailyHandler after every run.
 */
package com.quararex.input.lexicon;

import android.text.format.DateUtils;

import com.quararex.input.setting.SettingStore;

final class HotwordDailyRunnable implements Runnable {
	final UpdateManager manager;

	HotwordDailyRunnable(UpdateManager manager) {
		this.manager = manager;
	}

	public final void run() {           		
		// checked within the last 12 hours: wait out the rest of the day
		if ((System.currentTimeMillis() - SettingStore.getHotwordLastTime()) < 43200000L){
			// Counts from the stored last time, which UpdateTask sets when hotwords are found: 3 h
			// ago gives a delay of 24 h − 3 h = 21 h.
			manager.hotwordDailyHandler.postDelayed(this, 
				DateUtils.DAY_IN_MILLIS - (System.currentTimeMillis() - SettingStore.getHotwordLastTime()));
		} else{
			manager.updateHotwordAuto();
			manager.hotwordDailyHandler.postDelayed(this, DateUtils.DAY_IN_MILLIS);
		}
	}
}
