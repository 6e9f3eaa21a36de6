/*
 * Broadcasts the result text under the "str_pcinput" extra, limited to this app's package, then
 * closes the result screen. Code2xPrepare also closes when it receives this action.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.content.Intent;
import android.view.View;

final class ResultInputClick implements View.OnClickListener {
	final Code2xResult activity;

	ResultInputClick(Code2xResult activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setAction("com.quararex.intent.xcode_input");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("str_pcinput", activity.resultText.getText().toString());
		activity.sendBroadcast(intent);
		activity.finish();
	}
}
