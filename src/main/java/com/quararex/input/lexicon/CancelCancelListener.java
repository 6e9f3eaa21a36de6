/*
 * Cancels the owning UpdateTask, with thread interruption allowed, when the dialog it is attached
 * to is cancelled.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class CancelCancelListener implements DialogInterface.OnCancelListener {
	final UpdateTask task; // the enclosing instance

	CancelCancelListener(UpdateTask task) {
		this.task = task;
	}

	public final void onCancel(DialogInterface dialogInterface) {
		task.cancel(true);
	}
}
