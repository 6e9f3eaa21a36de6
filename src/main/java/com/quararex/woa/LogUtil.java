/*
 * Gates every log call on two static switches. When a call passes, it writes the message to logcat
 * twice, once under its own tag and once under the shared tag "Total" with the original tag as a
 * prefix, and appends it with a timestamp to a file on external storage. Error levels pass when
 * either switch is set; all other levels need logEnabled.
 */
package com.quararex.woa;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public final class LogUtil {
	
	/**
	 * AppConfig.initLogSettings sets this from metadata or a flag directory; debug, verbose, info
	 * and warn check only this flag.
	 */
	public static boolean logEnabled = false;
	public static boolean errorLogEnabled = false;
	
	public static int debug(String tag, String msg) {
		if (logEnabled) {
			Log.d("Total", new StringBuilder(tag).append(" -- ").append(msg).toString());
			appendToLogFile(new StringBuilder(tag).append(" -- ").append(msg).toString());
			// The value returned is the one from the tag-specific Log call; 0 is returned when
			// logging is off.
			return Log.d(tag, msg);
		}
		return 0;
	}
	
	public static int verbose(String tag, String msg) {
		if (logEnabled) {
			Log.v("Total", new StringBuilder(tag).append(" -- ").append(msg).toString());
			appendToLogFile(new StringBuilder(tag).append(" -- ").append(msg).toString());
			return Log.v(tag, msg);
		}
		return 0;
	}
	
	public static int info(String tag, String msg) {
		if (logEnabled) {
			Log.i("Total", new StringBuilder(tag).append(" -- ").append(msg).toString());
			appendToLogFile(new StringBuilder(tag).append(" -- ").append(msg).toString());
			return Log.i(tag, msg);
		}
		return 0;
	}

	public static int infoWithThrowable(String tag, String msg, Throwable tr) {
		if (logEnabled) {
			Log.i("Total", new StringBuilder(tag).append(" -- ").append(msg).toString(), tr);
			// The file receives only the throwable's message, not its stack trace, which goes to
			// logcat alone.
			appendToLogFile(new StringBuilder(tag).append(" -- ").append(msg).append(" ").append(tr.getMessage()).toString());
			return Log.i(tag, msg, tr);
		}
		return 0;
	}
	
	public static int warn(String tag, String msg) {
		if (logEnabled) {
			Log.w("Total", new StringBuilder(tag).append(" -- ").append(msg).toString());
			appendToLogFile(new StringBuilder(tag).append(" -- ").append(msg).toString());
			return Log.w(tag, msg);
		}
		return 0;
	}
	
	public static int error(String tag, String msg) {
		if ((LogUtil.logEnabled) || (LogUtil.errorLogEnabled)){
			Log.e("Total", new StringBuilder(tag).append(" -- ").append(msg).toString());
			appendToLogFile(new StringBuilder(tag).append(" -- ").append(msg).toString());
			return Log.e(tag, msg);
		}
		return 0;
	}

	public static int errorWithThrowable(String tag, String msg, Throwable tr) {
		if ((LogUtil.logEnabled) || (LogUtil.errorLogEnabled)) {
			Log.e("Total", new StringBuilder(tag).append(" -- ").append(msg).toString(), tr);
			appendToLogFile(new StringBuilder(tag).append(" -- ").append(msg).append(" ").append(tr.getMessage()).toString());
			return Log.e(tag, msg, tr);
		}
		return 0;
	}
	
	private static void appendToLogFile(String str) {
		if (Environment.getExternalStorageDirectory() == null) {
			return;
		}	
		
		// The log directory is created if it is missing; if creation fails, the FileWriter below
		// throws and the IOException is logged.
		String logDir = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("snda").append(File.separator).append("log").toString();
		File log = new File(logDir);
		if (!log.isDirectory()) {
			if (!log.mkdirs()) {
				log.mkdirs();
			}
		}
		FileWriter fw;
		try {
			// Opened in append mode and closed in finally after each message, so every entry is a
			// date line followed by the message line.
			fw = new FileWriter(new StringBuilder(logDir).append(File.separator).append("woa.log").toString(), true);

			try {
				fw.write(new StringBuilder().append(new Date()).append("\n").toString());
				fw.write(new StringBuilder().append(str).append("\n").toString());
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			Log.e("crash handler", "load file failed...",e.getCause());
		}
	}
}
