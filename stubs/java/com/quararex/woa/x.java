// Stand-in for the sign-in SDK's login-feedback request: writes the outcome to the SDK log.
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

public final class x extends AsyncTask<String, Void, Void> {
	private final String text;

	public x(Context context, boolean status, int code, String token, int kind) {
		text = "status[" + status + "]code[" + code + "]kind[" + kind + "]";
	}

	@Override
	protected Void doInBackground(String... params) {
		LogUtil.info("LoginFeedBack", text);
		return null;
	}
}
