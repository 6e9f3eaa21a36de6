// Stand-in for the sign-in SDK's logger.
package com.quararex.woa;

public final class ao {
	public static void c(String tag, String msg) {
		LogUtil.info(tag, msg);
	}
}
