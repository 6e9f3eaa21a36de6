/*
 * A click only dismisses the dialog it came from; the handler passed in is kept in a field.
 */
package com.quararex.input.keyboard;

import android.content.DialogInterface;

final class HandwritingDismissListener implements DialogInterface.OnClickListener {
	final HandwritingHintHandler handler;
	
	HandwritingDismissListener(HandwritingHintHandler handler) {
		this.handler = handler;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
