package com.quararex.input;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The package's version name, and the one setting that points the servers the code names at another
 * machine.
 */
public final class AppUtil {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Returns url pointed at the machine that the system property "quararex.server" names (host or
	 * host:port), or url itself when the property is not set. HTTP(S) URLs become plain http://server/...;
	 * other URLs (the MQTT broker) keep their scheme and port and take the host only.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("quararex.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		if (url.startsWith("http")) {
			return url.replaceFirst("^\\w+://[^/]+", "http://" + server);
		}
		return url.replaceFirst("^(\\w+://)[^/:]+", "$1" + server.replaceFirst(":.*", ""));
	}
}
