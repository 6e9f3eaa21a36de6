/*
 * Calls cancel(true) on the owning SyncWordTask when the sync progress dialog is cancelled, for
 * example by the back key.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * 取消监听器
 */
final class SyncCancelListener implements DialogInterface.OnCancelListener {
	final SyncWordTask owner;

	SyncCancelListener(SyncWordTask task) {
		owner = task;

	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.cancel(true);
	}
}
