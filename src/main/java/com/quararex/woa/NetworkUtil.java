package com.quararex.woa;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

	/** The connected network's type name ("WIFI", "MOBILE" ...), or null when none is connected. */
	public static String getNetworkType(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return (info != null && info.isConnected()) ? info.getTypeName() : null;
	}

	/** True when a network is available though not connected. */
	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
