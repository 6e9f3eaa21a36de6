package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * Cancels the validation dialog without calling onLoginFailed.
 */
final class ValidateCancelListener implements DialogInterface.OnClickListener
{

	final LoginController controller;

	ValidateCancelListener(LoginController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
