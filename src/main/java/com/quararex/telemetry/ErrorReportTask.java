package com.quararex.telemetry;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

final class ErrorReportTask extends Thread {
	private final Context context;

	ErrorReportTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		JSONObject params = null;
		String errorContent = LogcatReader.readCrashLog();
		if (errorContent == null || errorContent.length() == 0)
			return;
		
		params = new JSONObject();
		// build params
		try {
			params.put("application_key", AppMetaData.getAppKey(context));
			params.put(
					"android_id",
					android.provider.Settings.Secure.getString(
							context.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID));
			params.put("mac", WifiUtil.getMacAddress(context));
			if (StatReporter.buildInfo == null)
				StatReporter.buildInfo = DeviceInfoProvider
						.getBuildInfo();
			
			if (StatReporter.buildInfo != null) {
				params.put("os_version", StatReporter.buildInfo.getOsVersion());
				params.put("model", StatReporter.buildInfo.getModel());
			}
			params.put("version_code",
					String.valueOf(AppVersionInfo.getVersionCode(context)));
			params.put("app", context.getPackageName());
			params.put("error_content", errorContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//if http send fail, save the object to record cache
		if (!StatReporter.send("Service.ErrorReport",
				StatReporter.buildRequestParams("Service.ErrorReport", params))) {
			StatReporter.saveRecord(context, 2, params);
		}
	}
}
