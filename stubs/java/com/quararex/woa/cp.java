// Stand-in for the sign-in SDK's string check.
package com.quararex.woa;

public final class cp {
	public static boolean c(String s) {
		return StringUtil.isEmpty(s);
	}
}
