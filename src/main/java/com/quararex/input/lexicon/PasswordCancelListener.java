package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * Cancels the dialog without starting a login or calling onLoginFailed.
 */
final class PasswordCancelListener implements DialogInterface.OnClickListener
{

	final LoginController controller;

	PasswordCancelListener(LoginController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
