/*
 * Holds the version string that AsrConfig stores and compares, plus a debug-logging flag.
 */
package com.quararex.version;

/**
 * 版本类
 * 
 */
public final class Version {

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static boolean debugEnabled = false;

	public static String getVersion() {

		return "1.0.15";
	}

}
