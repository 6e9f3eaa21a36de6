/*
 * Turns connection outcome messages for the scanner into app actions, keyed by message.what. Code
 * 0 broadcasts PC-connect success and closes the scanner, and 1 opens the error screen with the
 * message text. Code 2 broadcasts a disconnect and leaves the scanner open, and any other code
 * opens the error screen with the default network error. Broadcasts are limited to this app's
 * package.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quararex.input.R;

final class ScanHandler extends Handler {
	final Code2xScan activity;

	ScanHandler(Code2xScan activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		Intent intent = new Intent();
		switch (message.what) {
		case 0: // success
			intent.setAction("com.quararex.intent.connectpc_success");
			intent.setPackage(activity.getPackageName());
			activity.sendBroadcast(intent);
			activity.finish();
			break;
		case 1: // connect error
			String errorInfo;
			// The Java cast requires message.obj to be a String when it is set. A null obj falls
			// back to the default network error text.
			if (message.obj != null)
				errorInfo = (String)message.obj;
			else
				errorInfo = activity.getApplicationContext().getString(R.string.code2xerror_tip_networkerror);
			intent.setClass(activity, Code2xConnectError.class);
			intent.putExtra("code2x_errorinfo", errorInfo);
			activity.startActivity(intent);
			activity.finish();
			break;
		case 2: // disconnected
			intent.setAction("com.quararex.intent.connectpc_disconnect");
			intent.setPackage(activity.getPackageName());
			activity.sendBroadcast(intent);
			break;
		default:
			String defaultInfo = activity.getApplicationContext().getString(R.string.code2xerror_tip_networkerror);
			intent.setClass(activity, Code2xConnectError.class);
			intent.putExtra("code2x_errorinfo", defaultInfo);
			activity.startActivity(intent);
			activity.finish();
			break;
		}
	}
}
