/*
 * Dialog button handler used with SettingsPersonActivity that cancels the dialog, which fires the
 * dialog's cancel listener if it has one.
 */
package com.quararex.input.setting;

import android.content.DialogInterface;

final class PersonCancelListener implements DialogInterface.OnClickListener{
	final SettingsPersonActivity activity;

	
	PersonCancelListener(SettingsPersonActivity personactivity) {
		super();
		activity = personactivity;

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();	
	}

}
