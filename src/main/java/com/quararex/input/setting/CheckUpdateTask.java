/*
 * Fetches update information in the background, then shows or hides the about screen's upgrade
 * label, version text and button. doInBackground does only the network call, off the main thread.
 * onPostExecute runs on the UI thread and stores the result in the activity's upgradeInfo, which
 * AboutUpdateClickListener checks before it starts an upgrade.
 */
package com.quararex.input.setting;

import android.os.AsyncTask;
import android.view.View;

import com.quararex.input.R;
import com.quararex.input.lexicon.NetworkHelper;
import com.quararex.input.lexicon.UpdateInfo;

final class CheckUpdateTask extends AsyncTask<Object, Object, Object> {
	final SettingsHelpAboutActivity activity;

	public CheckUpdateTask(SettingsHelpAboutActivity aboutactivity) {
		super();

		activity = aboutactivity;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		NetworkHelper.getInstance();
		return NetworkHelper.postContent(
				activity.getApplicationContext(),
				"https://service.example/inputapi/update");
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// The cast expects postContent to return an UpdateInfo or null.
		UpdateInfo updateinfo = (UpdateInfo) obj;
		super.onPostExecute(updateinfo);
		if (isCancelled())
			return;
		// The field is assigned before the null check, so a null result clears any earlier
		// upgradeInfo and leaves the upgrade views as they were.
		activity.upgradeInfo = updateinfo;
		if (activity.upgradeInfo == null)
			return;
		if (activity.upgradeInfo.hasUpdate) {
			activity.upgradeText.setVisibility(View.VISIBLE);

			// With an updateVersion of 2.1, the text reads " V2.1 " followed by the new-version
			// string.
			activity.upgradeTextContent.setText((new StringBuilder()).append(" V")
					.append(activity.upgradeInfo.updateVersion).append(" ")
					.append(activity.getString(R.string.setting_about_textview_newversion_content))
					.toString());
			activity.upgradeTextContent.setVisibility(View.VISIBLE);
			activity.upgradeButton.setVisibility(View.VISIBLE);
			activity.upgradeButton.setEnabled(true);
		} else {
			activity.upgradeText.setVisibility(View.INVISIBLE);
			activity.upgradeTextContent.setVisibility(View.INVISIBLE);
			activity.upgradeButton.setVisibility(View.INVISIBLE);
			activity.upgradeButton.setEnabled(false);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

}
