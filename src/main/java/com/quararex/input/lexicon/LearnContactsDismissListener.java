/*
 * Button listener for the contact-learning result dialog; it only dismisses the dialog, and the
 * task stored in owner is not used by onClick.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * 取消监听器
 */
final class LearnContactsDismissListener implements
		DialogInterface.OnClickListener {
	final LearnContactsTask owner;

	LearnContactsDismissListener(LearnContactsTask task) {
		owner = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
