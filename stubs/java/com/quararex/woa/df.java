// Stand-in for the sign-in SDK's API-call trace.
package com.quararex.woa;

import java.util.Arrays;

public final class df {
	/** Call ids: auto login, send validate code, validate-code login, password login, fast login, login feedback. */
	public static final int a = 1, f = 2, g = 3, h = 4, l = 5, m = 6;
	/** Call kinds: request, feedback. */
	public static final int n = 1, p = 2;
	/** Parameter names of the login feedback. */
	public static final String r = "loginStatus", s = "resultCode", t = "token";

	/** Logs the call and its parameter names (values are left out, as they hold passwords). */
	public static void a(int api, int kind, boolean needUI, String[] names, Object[] values) {
		ao.c("OpenAPI", "call " + api + "/" + kind + " ui=" + needUI + " " + Arrays.toString(names));
	}
}
