/*
 * Dialog button listener whose click cancels the dialog, so any OnCancelListener on that dialog
 * runs before it is dismissed.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener
{

	final PersonAccountManager controller;

	DialogCancelListener(PersonAccountManager controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
