/*
 * Negative-button listener for the validation dialog; cancel() runs any OnCancelListener set on
 * that dialog before dismissing it.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * Cancels the validation dialog without calling retryLastDialog.
 */
final class ValidateCancelListener implements DialogInterface.OnClickListener
{

	final PersonAccountManager controller;

	ValidateCancelListener(PersonAccountManager controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
