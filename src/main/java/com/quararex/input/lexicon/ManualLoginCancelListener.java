/*
 * Negative button of LoginHandler's manual-login dialog: it calls the controller's cleanup through
 * the handler and then cancels the dialog.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class ManualLoginCancelListener implements DialogInterface.OnClickListener
{

	final LoginHandler handler;

	ManualLoginCancelListener(LoginHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		handler.controller.cleanup();
		dialog.cancel();
	}
}
