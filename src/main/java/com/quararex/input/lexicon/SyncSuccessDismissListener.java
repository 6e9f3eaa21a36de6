/*
 * Button listener for the sync success dialog; it only dismisses the dialog, and owner is not used
 * by onClick.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * 取消监听器
 */
final class SyncSuccessDismissListener implements
		DialogInterface.OnClickListener {
	final SyncWordTask owner;

	SyncSuccessDismissListener(SyncWordTask task) {
		owner = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
