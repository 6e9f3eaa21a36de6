/*
 * Confirm button of UpdateTask's no-upgrade message; clicking it closes the dialog and starts no
 * further work.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class DismissConfirmListener implements DialogInterface.OnClickListener {
	final UpdateTask task; // the enclosing instance

	DismissConfirmListener(UpdateTask task) {
		this.task = task;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
