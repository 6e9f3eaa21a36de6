/*
 * Closes the scanner when its Back button is clicked; onPause then releases the camera.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.view.View;

final class ScanBackClick implements View.OnClickListener {
	final Code2xScan activity;

	ScanBackClick(Code2xScan activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
