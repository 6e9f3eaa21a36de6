/*
 * Delayed upgrade check posted by NetworkReceiver 120 s after a connection appears. When it runs,
 * it re-reads updatePending and the active network, and calls runUpgradeTimer only if no update is
 * pending and a connection is still up.
 */
package com.quararex.input.lexicon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quararex.input.log.Logger;

//检查升级，网络重试
final class UpgradeCheckRunnable implements Runnable {
	final NetworkReceiver receiver; // the enclosing instance

	UpgradeCheckRunnable(NetworkReceiver receiver) {
		this.receiver = receiver;
	}

	public final void run() {
		if(!receiver.manager.updatePending){
		 	Logger.debug("NETWORK STATE CHANGED -- upgrade ");
		 	ConnectivityManager connManager = (ConnectivityManager) receiver.manager.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		 	NetworkInfo info = connManager.getActiveNetworkInfo();
		 	if (info == null || !info.isConnected()) {		 	
		 	} else {
		 		receiver.manager.runUpgradeTimer();
		 	}
		}	
	}
}
