package com.quararex.woa;

import android.content.Context;

import org.json.JSONObject;

/** Writes each reported message to the SDK log, by type. */
enum MessageReporter {
	INSTANCE;

	void reportFirstType(Context context, JSONObject message) {
		LogUtil.info("ReportMessage", "first " + message);
	}

	void reportSecondType(Context context, JSONObject message) {
		LogUtil.info("ReportMessage", "second " + message);
	}

	void reportOtherType(Context context, JSONObject message) {
		LogUtil.info("ReportMessage", "other " + message);
	}
}
