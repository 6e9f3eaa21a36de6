/*
 * Cancels the linked ImeDownloadTask, with interruption, when its progress dialog is cancelled,
 * for example by the back key.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {

	final ImeDownloadTask task;

	DownloadCancelListener(final ImeDownloadTask downloadTask) {
		super();
		task = downloadTask;
	}

	public final void onCancel(final DialogInterface dialog) {
		task.cancel(true);
	}

}
