/*
 * Dialog button handler whose click does nothing; it only keeps the UpdateManager it was created
 * with.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
	final UpdateManager manager;

	IgnoreClickListener(UpdateManager manager) {
		this.manager = manager;
	}
	
	public final void onClick(DialogInterface dialogInterface, int i) {}	
}
