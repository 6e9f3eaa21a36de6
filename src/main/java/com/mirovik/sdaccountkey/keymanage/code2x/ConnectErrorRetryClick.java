/*
 * Handles Retry on the connection error screen: it starts a new scanner, then closes the error
 * screen so the scanner takes its place.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.content.Intent;
import android.view.View;

final class ConnectErrorRetryClick implements View.OnClickListener {
	final Code2xConnectError activity;

	ConnectErrorRetryClick(Code2xConnectError activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, Code2xScan.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
