package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	final UpdateTask task; // the enclosing instance

	RetryClickListener(UpdateTask task) {
		this.task = task;
	}

	/**
	 * Starts an interactive download from the result kept by the task. It is held in
	 * updateDownloadTask so that a quiet check will not start its own download meanwhile.
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		task.manager.updateDownloadTask=new ImeDownloadTask(task.manager, task.context, task.result, false);
		task.manager.updateDownloadTask.execute(new Integer[]{0});
	}
}
