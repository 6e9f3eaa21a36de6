/*
 * Finishes SettingsHelpReferActivity when the dialog this listener is attached to is cancelled,
 * for example with the back key, so the screen closes as well.
 */
package com.quararex.input.setting;

import android.content.DialogInterface;

final class ReferCancelListener implements DialogInterface.OnCancelListener {
	final SettingsHelpReferActivity activity;

	ReferCancelListener(SettingsHelpReferActivity referactivity) {
		super();
		activity = referactivity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}

}
