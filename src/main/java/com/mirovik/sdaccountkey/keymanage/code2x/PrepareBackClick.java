/*
 * Closes the preparation screen when its Back button is clicked.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.view.View;

final class PrepareBackClick implements View.OnClickListener {
	final Code2xPrepare activity;

	PrepareBackClick(Code2xPrepare activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
