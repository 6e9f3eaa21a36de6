/*
 * Button listener for the failure dialog shown when the engine service is missing; it only
 * dismisses, owner is unused.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * 取消监听器
 */
final class SyncFailDismissListener implements
		DialogInterface.OnClickListener {
	final SyncWordTask owner;

	SyncFailDismissListener(SyncWordTask task) {
		owner = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
