package com.quararex.input.log;

import android.util.Log;

import com.quararex.version.Version;

/**
 * 用于调试信息输出的类。
 * 只有在调试开关打开时才会打印调试和错误信息。
 */
public final class Logger {
	private static String TAG = "SndaIme";
	
	/**
	 * 调试开关打开时输出调试信息
	 */
	public static void debug(String msg) {
        // Both debug and error messages are dropped unless Version.debugEnabled is set.
        if (Version.debugEnabled) Log.d(TAG, msg);
    }
	
	/**
	 * 调试开关打开时输出错误信息
	 */
	public static void error(String msg) {
        if (Version.debugEnabled) Log.e(TAG, msg);
    }	
}
