/*
 * Delayed hotword check that NetworkReceiver posts 60 s after a connection appears. The network
 * may change during the delay, so run re-reads hotwordPending and the active network. It calls
 * updateHotwordAuto only when nothing is pending and a connection is still up, and it is never
 * rescheduled.
 */
package com.quararex.input.lexicon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quararex.input.log.Logger;

//检查联机热词更新，网络重试
final class HotwordUpdateRunnable implements Runnable {
	final NetworkReceiver receiver; // the enclosing instance

	HotwordUpdateRunnable(NetworkReceiver receiver) {
		this.receiver = receiver;
	}	
	
	public final void run() {		
		if(!receiver.manager.hotwordPending){     
		 	Logger.debug("NETWORK STATE CHANGED -- hotword update");
		 	ConnectivityManager connManager = (ConnectivityManager) receiver.manager.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		 	NetworkInfo info = connManager.getActiveNetworkInfo();
		 	if (info == null || !info.isConnected()) {		 	
		 	} else {
		 		receiver.manager.updateHotwordAuto();
		 	}
		}
	}
}
