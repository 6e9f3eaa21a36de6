/*
 * Cancels the dialog whose button was pressed; unlike dismiss, cancel also notifies any cancel
 * listener registered on that dialog.
 */
package com.quararex.input.setting;

import android.content.DialogInterface;

final class LexiconPromptCancelListener implements DialogInterface.OnClickListener{
	final SettingsLexiconActivity activity;

	
	LexiconPromptCancelListener(SettingsLexiconActivity lexiconactivity) {
		super();
		activity = lexiconactivity;

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
