// Stand-in for the sign-in SDK's validate-code login: checks the code against the one bz made for the session id.
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

public final class bc extends AsyncTask<String, Void, Integer> {
	static final int CODE_EMPTY = -10256303;
	static final int CODE_EXPIRED = -10256313;
	static final int CODE_WRONG = -10256314;

	private final String validateCode;
	private final String uuid;
	private final com.quararex.woa.a.a.b callback;
	private String token;

	public bc(Context context, String validateCode, String uuid, com.quararex.woa.a.a.b callback) {
		this.validateCode = validateCode;
		this.uuid = uuid;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(String... params) {
		if (StringUtil.isEmpty(validateCode)) {
			return CODE_EMPTY;
		}
		String[] sent;
		synchronized (bz.codes) {
			sent = uuid == null ? null : bz.codes.get(uuid);
			if (sent == null) {
				return CODE_EXPIRED;
			}
			if (!sent[1].equals(validateCode)) {
				return CODE_WRONG;
			}
			bz.codes.remove(uuid);
		}
		token = co.signIn(3, sent[0]);
		return 0;
	}

	@Override
	protected void onPostExecute(Integer code) {
		callback.a(code, com.quararex.woa.a.a_2.a(code), uuid, token);
	}
}
