/*
 * Resets settings on a dialog press by binding the setting store to the default preferences and
 * then clearing and reloading them.
 */
package com.quararex.input.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** 设置恢复出厂设置对话框监听器 */
final class ResetSettingsListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

	ResetSettingsListener(SettingsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        
        // This must run first, because clearAllPreferences edits the preferences bound here.
        SettingStore.acquire(sp);
        
        // clear preferences & reload
        SettingStore.clearAllPreferences();

    }

}
