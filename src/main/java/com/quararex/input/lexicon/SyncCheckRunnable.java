/*
 * Delayed word-sync check posted by NetworkReceiver 180 s after a connection appears. When it
 * runs, it re-reads wordPending and the active network, and calls syncWordAuto only if nothing is
 * pending and a connection is still up.
 */
package com.quararex.input.lexicon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quararex.input.log.Logger;

final class SyncCheckRunnable implements Runnable {
	final NetworkReceiver receiver; // the enclosing instance

	SyncCheckRunnable(NetworkReceiver receiver) {
		this.receiver = receiver;
	}
	
	public final void run() {
		if(!receiver.manager.wordPending){     
		 	Logger.debug("NETWORK STATE CHANGED -- syncing update");
		 	ConnectivityManager connManager = (ConnectivityManager) receiver.manager.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		 	NetworkInfo info = connManager.getActiveNetworkInfo();
		 	if (info == null || !info.isConnected()) {		 	
		 	} else {		 		
		 		receiver.manager.syncWordAuto();
		 	}
		 }	
	}
}
