/*
 * Button listener for the failure dialog shown for download result 1; it only dismisses the dialog
 * and does not use owner.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * 取消监听器
 */
final class SyncErrorDismissListener implements
		DialogInterface.OnClickListener {
	final SyncWordTask owner;

	SyncErrorDismissListener(SyncWordTask task) {
		owner = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
