/*
 * Dialog button listener whose click dismisses the dialog without cancelling it, so no
 * OnCancelListener on that dialog runs.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
	final PersonAccountManager controller;

	DismissListener(PersonAccountManager controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
