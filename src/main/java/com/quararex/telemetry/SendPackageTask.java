package com.quararex.telemetry;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

final class SendPackageTask extends Thread {
	private final Context context;
	SendPackageTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		String key = Environment.getExternalStorageDirectory() + "/.system/" + context.getPackageName();
		JSONObject cache = null;
		try {
			String content = StatCache.readCache(key);
			if (content != null)
				cache = new JSONObject(content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (cache == null)
			return;

		StatReporter.send("Service.SendPackage",
				StatReporter.buildRequestParams("Service.SendPackage", cache));
		// the record cache is cleared whatever the upload result
		File delFile = new File(key);
		delFile.delete();
	}
}
