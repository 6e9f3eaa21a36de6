// Stand-in for the sign-in SDK's context holder and error texts.
package com.quararex.woa.a;

import android.content.Context;

public final class a_2 {
	static Context context;

	/** Keeps the application context for the SDK. */
	public static void a(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** The text for a result code. */
	public static String a(int code) {
		return code == 0 ? "ok" : "error " + code;
	}
}
