/*
 * Connects the progress spinner to its LoginTask: cancelling the spinner calls cancel(true), which
 * may interrupt the request in progress.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class LoginTaskCancelListener implements DialogInterface.OnCancelListener
{

	final LoginTask task;

	LoginTaskCancelListener(LoginTask task)
	{
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		task.cancel(true);
	}
}
