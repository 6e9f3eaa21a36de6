/*
 * A click only dismisses the dialog it came from; the handler passed in is kept in a field.
 */
package com.quararex.input.keyboard;

import android.content.DialogInterface;

final class AeviouDismissListener implements DialogInterface.OnClickListener {
	final AeviouHintHandler handler;
	
	AeviouDismissListener(AeviouHintHandler handler) {
		this.handler = handler;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
