/*
 * Closes the hotword result dialog when its confirm button is pressed, leaving the stored task
 * untouched.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class HotwordDismissClickListener implements DialogInterface.OnClickListener {

	final HotwordUpdateTask task;

	HotwordDismissClickListener(final HotwordUpdateTask updateHotwordTask) {
		super();
		task = updateHotwordTask;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
