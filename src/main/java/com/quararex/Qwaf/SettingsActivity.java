/*
 * Acts only as a launcher for the input-method settings screen: it opens that screen in a new task
 * and closes itself once a result arrives.
 */
package com.quararex.Qwaf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SettingsActivity extends Activity {
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动输入法设置Activity
        Intent settings = new Intent();
        settings.setClass(this, com.quararex.input.setting.SettingsActivity.class);
        // 以新的Task启动Activity
        settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With FLAG_ACTIVITY_NEW_TASK the platform returns a cancel result right away, so finish
        // runs soon after launch while the settings screen stays open.
        startActivityForResult(settings, 0);
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
