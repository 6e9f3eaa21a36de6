package com.quararex.telemetry;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiUtil {

	private static WifiManager wifiManager = null;

	public static String getMacAddress(Context context) {
		if (wifiManager == null)
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null)
				return wifiInfo.getMacAddress();
		}
		return null;
	}

}
