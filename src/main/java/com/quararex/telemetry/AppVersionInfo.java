/*
 * Reads this app's version code from the package manager.
 */
package com.quararex.telemetry;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVersionInfo {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package lookup fails.
			return 0;
		}
	}
}
