/*
 * Positive-button listener for the find-password notice that FindPasswordListener builds; the
 * click only cancels that notice.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class FindPasswordCancelListener implements DialogInterface.OnClickListener
{

	final FindPasswordListener listener;

	FindPasswordCancelListener(FindPasswordListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
