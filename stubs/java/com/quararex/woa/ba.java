// Stand-in for the sign-in SDK's client-log store: writes the record to the SDK log.
package com.quararex.woa;

import android.content.Context;

public final class ba {
	public static void b(Context context, bw log) {
		LogUtil.info("ClientLog", log.toString());
	}
}
