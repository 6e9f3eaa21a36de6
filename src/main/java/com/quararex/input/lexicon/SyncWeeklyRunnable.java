/*
 * Repeats the automatic word sync about once a week by reposting itself on the manager's
 * wordDailyHandler.
 */
package com.quararex.input.lexicon;

import android.text.format.DateUtils;

import com.quararex.input.setting.SettingStore;

final class SyncWeeklyRunnable implements Runnable {
	final UpdateManager manager;

	SyncWeeklyRunnable(UpdateManager manager) {
		this.manager = manager;
	}
	
	public final void run() {    
		// checked within the last 12 hours: wait out the rest of the week
		if ((System.currentTimeMillis() - SettingStore.getSyncingLastTime()) < 43200000L){
			// Waits out the rest of a week counted from the time UpdateTask stores on finding sync
			// words: 5 h ago gives 168 h − 5 h = 163 h.
			manager.wordDailyHandler.postDelayed(this, 
				DateUtils.WEEK_IN_MILLIS - (System.currentTimeMillis() - SettingStore.getSyncingLastTime()));
		} else{
			manager.syncWordAuto();
			manager.wordDailyHandler.postDelayed(this, DateUtils.WEEK_IN_MILLIS);
		}
	}
}
