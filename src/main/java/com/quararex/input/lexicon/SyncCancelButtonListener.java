/*
 * Cancel button listener for the sync progress dialog: it calls cancel(true) on the owning
 * SyncWordTask, which interrupts its wait, and then dismisses the dialog.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * 取消监听器
 */
final class SyncCancelButtonListener implements
		DialogInterface.OnClickListener {
	final SyncWordTask owner;

	SyncCancelButtonListener(SyncWordTask task) {
		owner = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.cancel(true);
        dialog.dismiss();
	}
}
