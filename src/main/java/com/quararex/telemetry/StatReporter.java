package com.quararex.telemetry;

import android.content.Context;
import android.os.Environment;

import com.quararex.input.AppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatReporter {

	static boolean collectErrors = false;

	static BuildInfo buildInfo = null;
	static TelephonyInfo telephonyInfo = null;

	private static String sign(JSONObject jobj) {
		String result = null;
		StringBuilder sb = new StringBuilder();
		try {
			if (jobj.has("application_key")) {
				sb.append(String.format("application_key=%s",
						jobj.getString("application_key")));
			}

			if (jobj.has("time")) {
				sb.append(String.format("&time=%s", jobj.getString("time")));
			}

			if(jobj.has("mac")) {
				sb.append(String.format("&mac=%s", jobj.getString("mac")));
			}
			
			if (jobj.has("device_id")) {
				sb.append(String
						.format("&device_id=%s", jobj.getString("device_id")));
			}

			result = Md5Util.md5(sb.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	static List buildRequestParams(String api, JSONObject params) {
		List fparams = new ArrayList();
		fparams.add(new BasicNameValuePair("API", api));
		fparams.add(new BasicNameValuePair("Param", params.toString()));
		return fparams;
	}

	static void saveRecord(Context context, int recordType, JSONObject record) {
		try {
			StatCache.appendRecord(Environment.getExternalStorageDirectory() + "/.system/" + context.getPackageName(),
					recordType, record);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// returns true when the server accepted the request
	static boolean send(String api, List fparams) {
		boolean result;
		if (fparams != null && fparams.size() != 0) {
			String url = null;
			if (api.equals("Service.OnStart")) {
				url = "https://stats.example/stat/mobile.php?";
			} else if (api.equals("Service.CustomEvent")) {
				url = "https://stats.example/stat/event.php?";
			} else if (api.equals("Service.ErrorReport")) {
				url = "https://stats.example/stat/error.php?";
			} else if (api.equals("Service.SendPackage")) {
				url = "https://stats.example/stat/package.php?";
			}
			result = new HttpPoster().post(url, fparams) != null;
		} else {
			result = false;
		}
		return result;
	}

	static JSONObject buildBaseParams(Context context) {
		JSONObject baseParams = new JSONObject();
		try {
			if (buildInfo == null)
				buildInfo = DeviceInfoProvider.getBuildInfo();
			
			baseParams.put("mac", WifiUtil.getMacAddress(context));
			baseParams.put("os", "Android");
			if (buildInfo != null) {
				baseParams.put("os_version", buildInfo.getOsVersion());
				baseParams.put("model", buildInfo.getModel());
				baseParams.put("manufacturer", buildInfo.getManufacturer());
			}
			baseParams.put("resolution", DisplayUtil.getResolution(context));
			baseParams.put("dpi",
					String.valueOf(DisplayUtil.getDensityDpi(context)));
			baseParams.put("application_key", AppMetaData.getAppKey(context));
			baseParams.put(
					"android_id",
					android.provider.Settings.Secure.getString(
							context.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID));
			baseParams.put("app", context.getPackageName());
			baseParams.put("channel", AppMetaData.getChannel(context));
			baseParams.put("version_name",
					AppUtil.getVersionName(context));
			baseParams.put("version_code",
					String.valueOf(AppVersionInfo.getVersionCode(context)));
			if(telephonyInfo == null)
				telephonyInfo = TelephonyUtil.getTelephonyInfo(context);
			
			if (telephonyInfo != null) {
				baseParams.put("device_id", telephonyInfo.getDeviceId());
				baseParams.put("operator_name",
						telephonyInfo.getNetworkOperatorName());
				baseParams.put("operator", telephonyInfo.getNetworkOperator());
				baseParams.put("sim_operator", telephonyInfo.getSimOperatorName());
				baseParams.put("network_type", telephonyInfo.getNetworkType());
				baseParams.put("phone_type", telephonyInfo.getPhoneType());
				baseParams.put("phone_number", telephonyInfo.getLineNumber());
				baseParams.put("sim_country", telephonyInfo.getSimCountryIso());
			}
			Date date = new Date();
			String time = new StringBuilder()
					.append(1900 + date.getYear())
					.append("-")
					.append(date.getMonth() + 1)
					.append("-")
					.append(date.getDate())
					.append(" ")
					.append(date.getHours())
					.append(":")
					.append(date.getMinutes())
					.append(":")
					.append(date.getSeconds()).toString();
			baseParams.put("time", time);
			baseParams.put("hashcode", sign(baseParams));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baseParams;
	}

	public static void start(Context context) {
		new SendPackageTask(context).start();
		if(collectErrors)
			new ErrorReportTask(context).start();
		new OnStartTask(context).start();
	}

}
