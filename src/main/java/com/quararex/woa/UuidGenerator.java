/*
 * Builds 32-character identifier strings from a prefix, a timestamp and either the app id or the
 * start of the IMEI.
 */
package com.quararex.woa;

import android.content.Context;

import java.util.Date;

public final class UuidGenerator {
	
	public static String generateUuid() {
		StringBuilder sb = new StringBuilder();
		sb.append("And");
		sb.append(DateUtil.format(new Date()));
		try {
			// A null app id is appended as the text "null" by StringBuilder.
			sb.append(AppConfig.getAppId());
		} catch (Exception e) {
			LogUtil.errorWithThrowable("E", "uuid error", e);
		}
		String uuid = sb.toString();
		// A negative r makes substring(-r) drop the first -r characters, so a 40-character string
		// keeps its last 32.
		int r = 32 - uuid.length();

		// pad or trim the result to 32 characters
		return ((r >= 0) ? new StringBuilder(uuid).append(PaddingUtil.generate(r))
				: new StringBuilder(uuid.substring(r * -1))).toString();
	}

	public static String generateDeviceUuid(Context ctx) {
		StringBuilder sb = new StringBuilder();
		sb.append("A");
		try {
			String imei = DeviceInfo.getImei(ctx);
			if (imei == null) {
				imei = "";
			}
			// At most 16 IMEI characters are used; a null IMEI adds nothing.
			sb.append((imei.length() > 16) ? imei.substring(0, 16) : imei);
		} catch (Exception e) {
			LogUtil.errorWithThrowable("E", "uuid error", e);
		}
		sb.append(System.currentTimeMillis());
		String uuid = sb.toString();
		int r = 32 - uuid.length();

		// pad or trim the result to 32 characters
		return ((r >= 0) ? new StringBuilder(uuid).append(PaddingUtil.generate(r))
				: new StringBuilder(uuid.substring(r * -1))).toString();
	}
}
