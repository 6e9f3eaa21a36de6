/*
 * Closes the activity's progress dialog once the WebView reports that loading has reached 100
 * percent; any exception thrown while dismissing is ignored.
 */
package com.quararex.input.setting;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ReferWebChromeClient extends WebChromeClient {

	final SettingsHelpReferActivity activity;

	ReferWebChromeClient(SettingsHelpReferActivity referactivity) {
		super();
		activity = referactivity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100)
			try {
				activity.progressDialog.dismiss();
			} catch (Exception e) {
			}
	}

}
