package com.quararex.input.setting;

import android.os.AsyncTask;
import android.view.View;

import com.quararex.input.R;
import com.quararex.input.lexicon.NetworkHelper;
import com.quararex.input.lexicon.UpdateInfo;

/**
 * Fetches update info off the UI thread, then shows or hides the new-version tip, text and button
 * on the about screen.
 */
final class CheckUpdateTask extends AsyncTask<Object, Object, Object> {
	final SettingsHelpAboutActivity activity;

	public CheckUpdateTask(SettingsHelpAboutActivity aboutactivity) {
		super();

		activity = aboutactivity;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		NetworkHelper.init();
		return NetworkHelper.fetchUpdateInfo(
				activity.getApplicationContext(),
				"http://service.example/inputapi/update");
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		UpdateInfo updateinfo = (UpdateInfo) obj;
		super.onPostExecute(updateinfo);
		// A cancelled check leaves both the stored update info and the views untouched.
		if (isCancelled())
			return;
		activity.updateInfo = updateinfo;
		// A null result is still stored, so the update button's handler stays inert, but the views
		// keep their current state.
		if (activity.updateInfo == null)
			return;
		if (activity.updateInfo.hasNewVersion) {
			activity.newVersionTip.setVisibility(View.VISIBLE);

			// For example, version "2.1" gives " V2.1 " followed by the new-version text.
			activity.updateText.setText((new StringBuilder()).append(" V")
					.append(activity.updateInfo.version).append(" ")
					.append(activity.getString(R.string.setting_about_textview_newversion_content))
					.toString());
			activity.updateText.setVisibility(View.VISIBLE);
			activity.updateButton.setVisibility(View.VISIBLE);
			activity.updateButton.setEnabled(true);
		} else {
			activity.newVersionTip.setVisibility(View.INVISIBLE);
			activity.updateText.setVisibility(View.INVISIBLE);
			activity.updateButton.setVisibility(View.INVISIBLE);
			activity.updateButton.setEnabled(false);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

}
