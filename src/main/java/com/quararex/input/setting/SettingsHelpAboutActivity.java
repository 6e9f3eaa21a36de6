/*
 * About screen. It shows the product name with OEM text and a "V"-prefixed version, for example
 * version name "2.1" shows "V2.1". The upgrade text and button start hidden, and the button starts
 * disabled. A fresh CheckUpdateTask is started each time the screen starts. A long press on the
 * icon is handled by ChannelInfoLongClickListener.
 */
package com.quararex.input.setting;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararex.input.AppUtil;
import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.lexicon.UpdateInfo;
import com.quararex.input.lexicon.UpdateManager;

/**
 * 设置－帮助－关于
 * */
public class SettingsHelpAboutActivity extends Activity {

	private TextView text1;
	private TextView text1Aux;
	private ImageView iconView;
	TextView upgradeText,upgradeTextContent;
	Button upgradeButton;
	private CheckUpdateTask upgradeLoadTask;
	UpdateInfo upgradeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_help_about);
		iconView = (ImageView) findViewById(R.id.about_icon_title);
		iconView.setOnLongClickListener(new ChannelInfoLongClickListener(this));
		text1 = (TextView) findViewById(R.id.about_text1);
		text1.setText(   getResources().getString(
						R.string.setting_about_textview_name)
						+ getResources().getString(R.string.oem_info));
		text1Aux = (TextView) findViewById(R.id.about_text1_aux);
		text1Aux.setText("V" + AppUtil.getVersionName(this));
		upgradeText = (TextView) findViewById(R.id.setting_upgrade_text);
		upgradeText.setVisibility(View.INVISIBLE);
		upgradeTextContent = (TextView) findViewById(R.id.setting_upgrade_text_content);
		upgradeTextContent.setVisibility(View.INVISIBLE);
		upgradeButton = (Button) findViewById(R.id.setting_upgrade_button);
		// The button width is set to one third of the screen width reported by ScreenLayout.
		upgradeButton.setWidth(ScreenLayout.getInstance().getScreenWidth()/3);
		// The click listener below is attached now, but the button cannot be clicked until it is
		// made visible and enabled.
		upgradeButton.setVisibility(View.INVISIBLE);
		upgradeButton.setEnabled(false);
		upgradeButton.setOnClickListener(new AboutUpdateClickListener(this));
		SettingStore.acquire(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

	}

	@Override
	protected void onDestroy() {
		// The store is released first. Then a running check task and any UpdateManager upgrade
		// tasks are cancelled.
		SettingStore.release();
		if ((upgradeLoadTask != null)
				&& (upgradeLoadTask.getStatus() == AsyncTask.Status.RUNNING)) {
			upgradeLoadTask.cancel(true);
			upgradeLoadTask = null;
		}
		UpdateManager.getInstance(this).cancelUpgradeTasks();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Any earlier task that was not cancelled is cancelled before a new one starts, so only
		// the latest check is live.
		if ((upgradeLoadTask != null) && !upgradeLoadTask.isCancelled()) {
			upgradeLoadTask.cancel(true);
		}
		upgradeLoadTask = new CheckUpdateTask(this);
		upgradeLoadTask.execute(0);
	}

}
