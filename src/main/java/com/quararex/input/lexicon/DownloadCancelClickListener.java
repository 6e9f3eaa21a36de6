/*
 * Forwards a button click on the download progress dialog to its ImeDownloadTask as an
 * interrupting cancel.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class DownloadCancelClickListener implements DialogInterface.OnClickListener {

	final ImeDownloadTask task;

	DownloadCancelClickListener(final ImeDownloadTask downloadTask) {
		super();
		task = downloadTask;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		task.cancel(true);
	}

}
