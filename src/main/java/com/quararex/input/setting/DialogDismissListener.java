/*
 * Dialog button handler that dismisses the dialog it was clicked in, whichever button was pressed,
 * and does nothing else.
 */
package com.quararex.input.setting;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final ChannelInfoLongClickListener owner;

	DialogDismissListener(ChannelInfoLongClickListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
