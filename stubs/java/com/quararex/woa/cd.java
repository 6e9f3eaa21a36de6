// Stand-in for the sign-in SDK's fast login: signs in with the device's own phone number.
package com.quararex.woa;

import android.content.Context;

public final class cd implements Runnable {
	private final Context context;
	private final bo callback;

	public cd(Context context, bo callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		String number = cc.number(context);
		if (StringUtil.isEmpty(number)) {
			callback.a(cc.NO_NUMBER, com.quararex.woa.a.a_2.a(cc.NO_NUMBER), null, null);
		} else {
			callback.a(0, com.quararex.woa.a.a_2.a(0), null, co.signIn(1, number));
		}
	}
}
