// Stand-in for the sign-in SDK's set-up before a request: loads the app id from the manifest.
package com.quararex.woa;

import android.content.Context;

public final class cg {
	public static void g(Context context) {
		AppConfig.getAppId(context);
	}
}
