package com.quararex.woa;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceInfo {

	/** The IMEI, or null when it cannot be read. */
	public static String getImei(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
