package com.quararex.telemetry;

public final class LogcatReader {

	public static String readCrashLog() {
		String actualLog = null;
		try {
			Process process = Runtime.getRuntime().exec(
					"logcat -d -v time -s AndroidRuntime:E");
			actualLog = FileUtils.readStream(process.getInputStream());
			while (actualLog.startsWith("---")) {
				if (actualLog.indexOf('\n') != -1) {
					actualLog = actualLog.substring(actualLog.indexOf('\n') + 1);
				}
			}
			if (actualLog == null || actualLog.length() == 0) {
				return actualLog;
			}

			Runtime.getRuntime().exec("logcat -c");
		} catch (Exception ex) {
		}
		return actualLog;
	}
	
}
