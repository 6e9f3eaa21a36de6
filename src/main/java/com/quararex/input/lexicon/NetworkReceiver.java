/*
 * Reacts to connectivity broadcasts for its UpdateManager. When a connection is up, it posts
 * delayed runnables for the hotword, upgrade and word-sync checks on the manager's three handlers.
 * It skips any check whose flags show it pending or in progress. Separately, it works out a Wi-Fi
 * state and, when Wi-Fi is disabling or disabled, cancels a running background upgrade download.
 */
package com.quararex.input.lexicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.quararex.input.log.Logger;

//响应网络状态变化时的操作
final class NetworkReceiver extends BroadcastReceiver {
	final UpdateManager manager; // the enclosing instance
	
	NetworkReceiver(UpdateManager manager) {
		this.manager = manager;
	}
	
	public final void onReceive(Context context, Intent intent) {
		 Logger.debug("NETWORK STATE CHANGED");
		 ConnectivityManager connManager = (ConnectivityManager)manager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info = connManager.getActiveNetworkInfo();
		 // With no connection nothing is scheduled, but the Wi-Fi check below still runs.
		 if (info == null || !info.isConnected()) {		 
		 } else { 			 			  
             // The checks wait 60 s, 120 s and 180 s, so the three start apart. Every broadcast
             // posts new runnables, and each runnable re-reads the flags when it runs.
             if (!manager.hotwordPending && !manager.updatingHotword) {	
            	 manager.hotwordDailyHandler.postDelayed(new HotwordUpdateRunnable(this), 
     					60000L);
		     }
		     if (!manager.updatePending) {	            	 	
		    	 manager.updateDailyHandler.postDelayed(new UpgradeCheckRunnable(this), 
					   120000L);
		     }
		     if (!manager.wordPending && !manager.syncingWord) {	
		    	 manager.wordDailyHandler.postDelayed(new SyncCheckRunnable(this), 
					   180000L);
		     }    
		 }
		 // stop a running background upgrade download when wifi goes away
		 // A connectivity broadcast carries no wifi state extra: Wi-Fi counts as gone only when the
		 // active network is not Wi-Fi.
		 int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, info != null && info.isConnected()
				 && info.getType() == ConnectivityManager.TYPE_WIFI ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED); 
		 // DISABLING and DISABLED both cancel a running updateRetryTask and clear the field; any
		 // other state leaves it alone.
		 switch (state){
		 case WifiManager.WIFI_STATE_DISABLING:
			 if (manager.updateRetryTask != null 
					 && manager.updateRetryTask.getStatus() == AsyncTask.Status.RUNNING){
				 manager.updateRetryTask.cancel(true);
				 manager.updateRetryTask=null;
			 }			 
			 break;
		 case WifiManager.WIFI_STATE_DISABLED:
			 if (manager.updateRetryTask != null 
					 && manager.updateRetryTask.getStatus() == AsyncTask.Status.RUNNING){
				 manager.updateRetryTask.cancel(true);
				 manager.updateRetryTask=null;
			 }		
			 break;
		 default:
			 break;
		 }		
	}	
}
