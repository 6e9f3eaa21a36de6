/*
 * Closes the connection error screen when its Back button is clicked.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.view.View;

final class ConnectErrorBackClick implements View.OnClickListener {
	final Code2xConnectError activity;

	ConnectErrorBackClick(Code2xConnectError activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
