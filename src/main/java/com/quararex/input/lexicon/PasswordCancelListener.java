package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * Cancels the dialog without starting a login or calling retryLastDialog.
 */
final class PasswordCancelListener implements DialogInterface.OnClickListener
{

	final PersonAccountManager controller;

	PasswordCancelListener(PersonAccountManager controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
