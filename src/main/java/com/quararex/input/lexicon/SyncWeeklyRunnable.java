package com.quararex.input.lexicon;

import com.quararex.input.setting.SettingStore;

final class SyncWeeklyRunnable implements Runnable {
	final UpdateController manager;

	SyncWeeklyRunnable(UpdateController manager) {
		this.manager = manager;
	}
	
	public final void run() {    
		// checked within the last 12 hours: wait out the rest of the week
		if ((System.currentTimeMillis() - SettingStore.getSyncingLastTime()) < 43200000L){
			manager.syncWordHandler.postDelayed(this, 
				604800000L - (System.currentTimeMillis() - SettingStore.getSyncingLastTime()));
		} else{
			UpdateController.checkSyncWord(manager);
			manager.syncWordHandler.postDelayed(this, 604800000L);
		}
	}
}
