/*
 * Holds process-wide identifiers in static fields and fills most of them lazily from app metadata,
 * device info or the Android ID on the first call that passes a Context. Getters without a Context
 * return only what is cached, so they yield null until a setter or a Context-taking getter has
 * run.
 */
package com.quararex.woa;

import android.content.Context;
import android.os.Environment;

import com.quararex.telemetry.AppMetaData;

import java.io.File;

public final class AppConfig {

	private static String appId = null;	
	private static String userId = null;	
	private static String deviceId = null;
	private static String uniqueId = null;
	private static String channelId = null;
	private static String areaId = "1";
	private static String productId = null;
	
	public static void setAppId(String appid) {
		AppConfig.appId = appid;
	}
	
	public static String getAppId(Context context) {
		
		// The cache is refilled whenever StringUtil.isEmpty reports the field empty, so a value it
		// counts as empty is looked up again on each call.
		if(StringUtil.isEmpty(appId)){
			appId = AppMetaData.getMetaData(context,"woa_key_appid");
		}
		
		return appId;
	}
	
	public static String getAppId() {
		return appId;
	}
	
	public static void setUserId(String userId) {
		AppConfig.userId = userId;
	}
	
	public static String getUserId() {
		return userId;
	}
	
	public static String getProductId(Context context) {
		if(StringUtil.isEmpty(productId)){
			productId = AppMetaData.getMetaData(context,"woa_key_productid");
		}
		
		return productId;
	}

	
	public static String getDeviceId() {
		return deviceId;
	}
	
	public static String getDeviceId(Context context) {
		if (StringUtil.isEmpty(deviceId)) {
			deviceId = DeviceInfo.getImei(context);
		}
		return deviceId;
	}
	
	public static String getUniqueId() {
		return uniqueId;
	}
	
	public static String getUniqueId(Context context) {
		if (StringUtil.isEmpty(uniqueId)) {
			uniqueId = AndroidIdReader.getUniqueId(context);
		}
		return uniqueId;
	}
	
	public static String getAreaId() {
		return areaId;
	}
	
	public static String getChannelId(Context context) {
		if(StringUtil.isEmpty(channelId)){
			channelId = AppMetaData.getMetaData(context,"woa_key_channelid");
		}
		return channelId;
	}
	
	public static void initLogSettings(Context context) {
		
		String flag = AppMetaData.getMetaData(context, "woa_key_showlog");
		
		// A missing flag or "0" turns logging off; any other value, such as "1", turns it on.
		LogUtil.logEnabled = ((flag == null) || ("0".equals(flag))) ? false : true;
		if (!LogUtil.logEnabled) {
			// When metadata leaves logging off, it is still turned on if a directory exists at the
			// woa2show.log path on external storage; a plain file at that path does not count.
			if (Environment.getExternalStorageDirectory() != null) {
				String path = new StringBuilder(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append(File.separator).append("snda")
						.append(File.separator).append("woa2show.log")
						.toString();
				File flagFile = new File(path);
				LogUtil.logEnabled = flagFile.isDirectory();
			}
		}
		
		// errorLogEnabled is set only when full logging stayed off, and again depends on a
		// directory at the woa2show.err path.
		if(!LogUtil.logEnabled){
			if (Environment.getExternalStorageDirectory() != null) {
				String path = new StringBuilder(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append(File.separator).append("snda")
						.append(File.separator).append("woa2show.err")
						.toString();
				File flagFile = new File(path);
				LogUtil.errorLogEnabled = flagFile.isDirectory();			
			}
		}
		
		LogUtil.error("Init", "应用appId: "+getAppId(context)+" WOA版本: 2.4.1");
	}
}
