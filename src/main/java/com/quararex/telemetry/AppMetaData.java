package com.quararex.telemetry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppMetaData {

	private static ApplicationInfo cachedAppInfo = null;

	public static String getChannel(Context context) {
		return getMetaData(context, "APPLICATION_CHANNEL");
	}
	
	public static String getAppKey(Context context) {
		return getMetaData(context, "APPLICATION_KEY");
	}
	
	public static String getMetaData(Context context, String key) {
		if (cachedAppInfo == null)
			cachedAppInfo = loadApplicationInfo(context);
		
		String result = null;
		if (cachedAppInfo != null) {
			Bundle bundle = cachedAppInfo.metaData;
			if (bundle != null && bundle.containsKey(key)) {
				result = bundle.get(key).toString();
			}
		}
		return result;
	}
	
	private static ApplicationInfo loadApplicationInfo(Context context) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfo;
	}
}
