// Stand-in for the sign-in SDK's initialisation entry point.
package com.quararex.woa.core;

import android.content.Context;

import com.quararex.woa.AppConfig;
import com.quararex.woa.co;

public final class WoaHelper {

	/** Reads the SDK's log settings and marks the SDK ready (co.c()). */
	public static void init(Context context) {
		AppConfig.initLogSettings(context);
		co.ready = true;
	}
}
