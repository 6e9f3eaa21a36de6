/*
 * Closes the preparation screen when a PC-connect success broadcast or a scanned-input broadcast
 * arrives; these are the two actions Code2xPrepare registers.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quararex.input.log.Logger;

final class PrepareResultReceiver extends BroadcastReceiver {
	final Code2xPrepare activity;

	PrepareResultReceiver(Code2xPrepare activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Logger.debug("Code2xPrepare -- onReceiver");
		String action = intent.getAction();
		// Both branches do the same thing, and any other action is ignored.
		if (action.equals("com.quararex.intent.connectpc_success"))
			activity.finish();
		else if (action.equals("com.quararex.intent.xcode_input"))
			activity.finish();
	}
}
