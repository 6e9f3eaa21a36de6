package com.quararex.telemetry;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyUtil {

	private static TelephonyManager telephonyManager = null;

	public static TelephonyInfo getTelephonyInfo(Context context) {
		if (telephonyManager == null)
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		TelephonyInfo telephonyInfo = null;
		if (telephonyManager != null) {
			telephonyInfo = new TelephonyInfo();
			telephonyInfo.setLineNumber(telephonyManager.getLine1Number());
			telephonyInfo.setDeviceId(telephonyManager.getDeviceId());
			telephonyInfo.setSimOperatorName(telephonyManager
					.getSimOperatorName());
			telephonyInfo.setNetworkOperatorName(telephonyManager
					.getNetworkOperatorName());
			telephonyInfo.setNetworkOperator(telephonyManager
					.getNetworkOperator());
			telephonyInfo.setSimCountryIso(telephonyManager.getSimCountryIso());

			String strNetworkType = "unknown";
			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_CDMA:
				strNetworkType = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				strNetworkType = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				strNetworkType = "EVDO0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				strNetworkType = "EVDOA";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				strNetworkType = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				strNetworkType = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				strNetworkType = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				strNetworkType = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				strNetworkType = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				strNetworkType = "1xRTT";
				break;
			}
			telephonyInfo.setNetworkType(strNetworkType);

			String strPhoneType = "none";
			switch (telephonyManager.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_CDMA:
				strPhoneType = "CDMA";
				break;
			case TelephonyManager.PHONE_TYPE_GSM:
				strPhoneType = "GSM/WCDMA";
				break;
			}
			telephonyInfo.setPhoneType(strPhoneType);
		}
		return telephonyInfo;
	}

}
