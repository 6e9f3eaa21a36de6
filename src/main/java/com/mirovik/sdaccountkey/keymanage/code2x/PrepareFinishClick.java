/*
 * Opens the scanner from the preparation screen. The preparation screen is not finished here; it
 * stays underneath until a broadcast closes it or Back is pressed.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.content.Intent;
import android.view.View;

final class PrepareFinishClick implements View.OnClickListener {
	final Code2xPrepare activity;

	PrepareFinishClick(Code2xPrepare activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, Code2xScan.class);
		activity.startActivity(intent);
	}
}
