/*
 * Decodes the server's check response into an UpdateInfo and builds a JSON description of the
 * device. parseServerResponse expects outer JSON whose "s" field is hex that decodes through
 * PayloadCipher.crypt into inner JSON. It then reads four optional sections, update, syncword,
 * hotword and feedback, and sets one has-flag for each. It returns null when the outer text is not
 * JSON, lacks "s", or any section is malformed. An unreadable inner payload still yields a
 * non-null UpdateInfo with all fields at their defaults.
 */
package com.quararex.input.lexicon;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.quararex.input.AppUtil;
import com.quararex.telemetry.AppMetaData;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerProtocol {
	public static UpdateInfo parseServerResponse(String content) {
		UpdateInfo updateinfo = null;
		Logger.debug("obtainResponseInfo content -- " + content);
		updateinfo = new UpdateInfo();
		try {
			JSONObject jsonHeader = new JSONObject(content);
			if (!jsonHeader.isNull("s")) {
				JSONObject jsonBody = null;

				// The inner try keeps a bad hex string or bad inner JSON from reaching the outer
				// catch; jsonBody stays null and the default UpdateInfo is returned.
				try {
					byte[] bs = PayloadCipher.crypt(NetworkHelper.hexToBytes(jsonHeader.getString("s")));
					String decryptedContent = new String(bs);
					Logger.debug("obtainResponseInfo decrypt content -- "
							+ decryptedContent);
					// API level 7 (Android 2.1) only
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
						decryptedContent = decryptedContent.replaceAll(
								"\r\n", " ");
					}
					jsonBody = new JSONObject(decryptedContent);
				} catch (Exception e) {
					Logger.error("obtainResponseInfo -- " + e.toString());
				}

				if (jsonBody != null) {
					if (jsonBody.isNull("update")) {
						updateinfo.hasUpdate = false;
					} else {
						// A section present but not an object makes getJSONObject throw
						// JSONException; it goes to the outer catch and the whole result becomes
						// null, including sections already parsed.
						updateinfo.hasUpdate = parseUpdateSegment(updateinfo, jsonBody);
					}

					if (jsonBody.isNull("syncword")) {
						updateinfo.hasSyncWord = false;
					} else {
						updateinfo.hasSyncWord = parseSyncwordSegment(updateinfo, jsonBody);
					}

					if (jsonBody.isNull("hotword")) {
						updateinfo.hasHotword = false;
					} else {
						updateinfo.hasHotword = parseHotwordSegment(updateinfo,jsonBody);
					}

					if (jsonBody.isNull("feedback")) {
						updateinfo.hasFeedback = false;
					} else {
						JSONObject jsonFeed = jsonBody.getJSONObject("feedback");
						updateinfo.hasFeedback = true;
						// The flag counts only when positive; a missing or non-numeric value gives
						// 0 and so false.
						updateinfo.feedbackFlag = jsonFeed.optInt("flag", 0) > 0;
						updateinfo.feedbackMessage = jsonFeed.optString("message", null);
					}
				}
				return updateinfo;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	  /**
	   * An update counts as available only when both url and md5sum are non-empty; version and
	   * message are stored but not checked, and wlan_is defaults to 0.
	   */
	  private static boolean parseUpdateSegment(UpdateInfo updateinfo, JSONObject jsonBody) throws JSONException {
		    boolean result;
		    JSONObject jsonObject = jsonBody.getJSONObject("update");
		    updateinfo.wlanFlag = jsonObject.optInt("wlan_is", 0);
		    updateinfo.updateUrl = jsonObject.optString("url", null);
		    updateinfo.updateVersion = jsonObject.optString("version", null);
		    updateinfo.updateMd5 = jsonObject.optString("md5sum", null);
		    updateinfo.updateMessage = jsonObject.optString("message", null);
		    if (updateinfo.updateUrl == null || updateinfo.updateUrl.equals("") || updateinfo.updateMd5 == null
		            || updateinfo.updateMd5.equals("")) {
		        result = false;
		    } else {
		        result = true;
		    }
		    Logger.debug(updateinfo.updateUrl + " " + updateinfo.updateMd5);
		    return result;
		}
	  
	  /**
	   * Both syncword and hotword report true whenever their object exists, even if every field
	   * inside is missing and left null.
	   */
	  private static boolean parseSyncwordSegment(UpdateInfo updateinfo, JSONObject jsonBody) throws JSONException {
		    boolean result = true;
		    JSONObject jsonObject = jsonBody.getJSONObject("syncword");
		    updateinfo.syncWordUrl = jsonObject.optString("url", null);
		    updateinfo.syncWordMd5 = jsonObject.optString("md5sum", null);
		    updateinfo.syncWordMessage = jsonObject.optString("message", null);
		    updateinfo.syncWordTime = jsonObject.optString("time", null);
		    return result;
	  }
	  
	  private static boolean parseHotwordSegment(UpdateInfo updateinfo, JSONObject jsonBody) throws JSONException {
		    boolean result = true;
		    JSONObject jsonObject = jsonBody.getJSONObject("hotword");
		    updateinfo.hotwordUrl = jsonObject.optString("url", null);
		    updateinfo.hotwordMd5 = jsonObject.optString("md5sum", null);
		    updateinfo.hotwordMessage = jsonObject.optString("message", null);
		    updateinfo.hotwordTime = jsonObject.optString("time", null);
		    return result;
		}
	
	/**
	 * Any exception turns the whole result into null, for example a SecurityException from
	 * getDeviceId without the phone-state permission. A null WifiInfo only leaves out wifi_mac.
	 */
	public static JSONObject buildDeviceInfo(Context context) {
	    JSONObject payload = new JSONObject();
	    try {
	        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        payload.put("v", "1.0");
	        payload.put("fr", AppMetaData.getMetaData(context, "Config_Channel"));
	        payload.put("pn", "Android");
	        // Build.VERSION.SDK is the API level as a string.
	        payload.put("pv", Build.VERSION.SDK);
	        payload.put("rv", Build.FINGERPRINT);
	        payload.put("mn", Build.MODEL);
	        payload.put("sn", "SndaInput");
	        payload.put("sv", AppUtil.getVersionName(context));
	        payload.put("has_installed",SettingStore.getUpgradeState());
	        payload.put("ei", phone.getDeviceId());
	        payload.put("si", phone.getSubscriberId());
	        payload.put("snda_id", SettingStore.getNameAccount());
	        payload.put("snda_name", SettingStore.getUsername());
	        payload.put("updatetime_hotword", SettingStore.getHotwordUpdateTime());
	        WifiInfo info = wifiManager.getConnectionInfo();
	        if (info != null) {
	            payload.put("wifi_mac", info.getMacAddress());
	        }
	    } catch (Exception e) {
	        Logger.error("ImeNetworkInfo prepareRequestInfo --" + e.toString());
	        payload = null;
	    }
	    return payload;
	}

}
