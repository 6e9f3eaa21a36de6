/*
 * Negative button of the upgrade offer shown by UpdateTask: it only closes the dialog, so no
 * download is started.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final UpdateTask task; // the enclosing instance

	DismissClickListener(UpdateTask task) {
		this.task = task;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
