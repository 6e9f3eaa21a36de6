/*
 * Closes the result screen when its Back button is clicked.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.view.View;

final class ResultBackClick implements View.OnClickListener {
	final Code2xResult activity;

	ResultBackClick(Code2xResult activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
