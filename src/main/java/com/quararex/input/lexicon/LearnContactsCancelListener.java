/*
 * When its dialog is cancelled, calls cancel(true) on the owning LearnContactsTask, which
 * interrupts running background work and makes AsyncTask call onCancelled.
 */
package com.quararex.input.lexicon;

import android.content.DialogInterface;

/**
 * 取消监听器
 */
final class LearnContactsCancelListener implements DialogInterface.OnCancelListener {
	final LearnContactsTask owner;

	LearnContactsCancelListener(LearnContactsTask owner) {
		this.owner = owner;

	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.cancel(true);
	}
}
