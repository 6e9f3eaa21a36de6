/*
 * Handles the cancel button of the hotword progress dialog by cancelling the task with
 * interruption and then closing the dialog.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class HotwordCancelClickListener implements DialogInterface.OnClickListener {

	final HotwordUpdateTask task;

	HotwordCancelClickListener(final HotwordUpdateTask updateHotwordTask) {
		super();
		task = updateHotwordTask;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		task.cancel(true);
		dialog.dismiss();
	}

}
