// Stand-in for the sign-in SDK's "send validate code" request: makes a 6-digit code and, having no SMS, logs it (tag "SMS").
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class bz extends AsyncTask<String, Void, String> {
	static final int SENT = -10801102;
	static final int SEND_FAILED = -10256703;
	/** Session id -> {phone number, code}, until the code is used. */
	static final Map<String, String[]> codes = new HashMap<String, String[]>();

	private final com.quararex.woa.a.a.b callback;
	private final String mobileNum;

	public bz(com.quararex.woa.a.a.b callback, Context context, boolean needUI, String mobileNum, Object attributes) {
		this.callback = callback;
		this.mobileNum = mobileNum;
	}

	@Override
	protected String doInBackground(String... params) {
		if (mobileNum == null || !mobileNum.matches("\\+?[0-9]{5,15}")) {
			return null;
		}
		String code = String.format("%06d", new SecureRandom().nextInt(1000000));
		String sessionId = UUID.randomUUID().toString();
		synchronized (codes) {
			codes.put(sessionId, new String[] { mobileNum, code });
		}
		Log.i("SMS", "to " + mobileNum + ": validate code " + code);
		return sessionId;
	}

	@Override
	protected void onPostExecute(String sessionId) {
		int code = sessionId == null ? SEND_FAILED : SENT;
		callback.a(code, com.quararex.woa.a.a_2.a(code), sessionId, mobileNum);
	}
}
