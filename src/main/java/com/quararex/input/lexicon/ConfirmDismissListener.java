/*
 * Dialog button listener that only dismisses the clicked dialog; the UpdateTask is stored in owner
 * but onClick does not use it.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * 取消监听器
 */
final class ConfirmDismissListener implements DialogInterface.OnClickListener {
	final UpdateTask owner;

	ConfirmDismissListener(UpdateTask task) {
		owner = task;

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
