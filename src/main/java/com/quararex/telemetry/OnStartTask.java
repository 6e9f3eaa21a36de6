package com.quararex.telemetry;

import android.content.Context;

import org.json.JSONObject;

final class OnStartTask extends Thread {
	private final Context context;

	OnStartTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		JSONObject params = StatReporter.buildBaseParams(context);
		// if http send fail, save the object to record cache
		if (!StatReporter.send("Service.OnStart",
				StatReporter.buildRequestParams("Service.OnStart", params))) {
			StatReporter.saveRecord(context, 0, params);
		}
	}
}
