// Stand-in for the sign-in SDK's password login: any non-empty user id and password sign in.
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

public final class bd extends AsyncTask<String, Void, Integer> {
	static final int REFUSED = -10256307;

	private final com.quararex.woa.a.a.e callback;
	private final da login;
	private String token;

	public bd(Context context, boolean needUI, com.quararex.woa.a.a.e callback, boolean b1, boolean b2,
			boolean b3, da login) {
		this.callback = callback;
		this.login = login;
	}

	@Override
	protected Integer doInBackground(String... params) {
		if (StringUtil.isEmpty(login.userId) || StringUtil.isEmpty(login.password)) {
			return REFUSED;
		}
		token = co.signIn(2, login.userId);
		return 0;
	}

	@Override
	protected void onPostExecute(Integer code) {
		callback.a(code, com.quararex.woa.a.a_2.a(code), token);
	}
}
