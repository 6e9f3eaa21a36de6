/*
 * Button listener for the failure dialog shown when syncPutData or syncEnd throws; it only
 * dismisses, owner is unused.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * 取消监听器
 */
final class SyncImportFailDismissListener implements
		DialogInterface.OnClickListener {
	final SyncWordTask owner;

	SyncImportFailDismissListener(SyncWordTask task) {
		owner = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
