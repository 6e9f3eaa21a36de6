/*
 * Positive button of LoginHandler's manual-login dialog: it asks the controller to show its login
 * dialog and then cancels this one.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class ManualLoginRetryListener implements DialogInterface.OnClickListener
{

	final LoginHandler handler;

	ManualLoginRetryListener(LoginHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		handler.controller.showLoginDialog();
		dialog.cancel();
	}
}
