// Stand-in for the sign-in SDK's network checks.
package com.quararex.woa;

import android.content.Context;

public final class an {
	public static String a(Context context) {
		return NetworkUtil.getNetworkType(context);
	}

	public static boolean b(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}
}
