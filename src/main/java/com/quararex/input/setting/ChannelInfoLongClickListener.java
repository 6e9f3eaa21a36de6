/*
 * Shows, on a long press, a dialog listing the device name, the SDK level, the app version with
 * its channel from app metadata, and the subscriber ID from the telephony service, with one button
 * to close it.
 */
package com.quararex.input.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import com.quararex.input.AppUtil;
import com.quararex.telemetry.AppMetaData;
import com.quararex.input.R;

final class ChannelInfoLongClickListener implements View.OnLongClickListener {

    final SettingsHelpAboutActivity activity;
	ChannelInfoLongClickListener(SettingsHelpAboutActivity activity) {
        this.activity = activity;
    }
	

    @Override
    public boolean onLongClick(View view) {
        // The message is one concatenated string in which each localized label is followed
        // directly by its value, so any spacing or separators must come from the string resources.
        new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.dialog_settingabout_channel_title))
		.setMessage(activity.getString(R.string.dialog_settingabout_channel_phonetype) + Build.DEVICE + activity.getString(R.string.dialog_settingabout_channel_systemversion) + Build.VERSION.SDK
		+ activity.getString(R.string.dialog_settingabout_channel_imeversion) + AppUtil.getVersionName(activity.getApplicationContext()) +  " ["  + AppMetaData.getMetaData(activity.getApplicationContext(), "Config_Channel") + "]"
		+ activity.getString(R.string.dialog_settingabout_channel_imsi) +((TelephonyManager)activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId())// 获取手机IMSI
        .setPositiveButton(activity.getString(R.string.dialog_settingabout_channel_positive_button), new DialogDismissListener(this))
        .create()
        .show();

	  // Returning false leaves the long press unconsumed, so the view's normal click handling can
	  // still run when the finger lifts.
	  return false;
	}
}
