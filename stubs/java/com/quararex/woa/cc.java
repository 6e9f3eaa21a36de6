// Stand-in for the sign-in SDK's auto login: signs in with the device's own phone number.
package com.quararex.woa;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public final class cc implements Runnable {
	/** No phone number can be read on this device. */
	static final int NO_NUMBER = -10801001;

	private final Activity activity;
	private final com.quararex.woa.a.a.a callback;

	public cc(Activity activity, com.quararex.woa.a.a.a callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void run() {
		String number = number(activity);
		if (StringUtil.isEmpty(number)) {
			callback.a(NO_NUMBER, com.quararex.woa.a.a_2.a(NO_NUMBER), null);
		} else {
			callback.a(0, com.quararex.woa.a.a_2.a(0), co.signIn(1, number));
		}
	}

	/** The device's phone number, or null when it has none or may not be read. */
	static String number(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
