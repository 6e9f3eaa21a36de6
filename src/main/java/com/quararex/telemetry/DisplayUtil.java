package com.quararex.telemetry;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtil {

	private static DisplayMetrics cachedMetrics = null;

	public static String getResolution(Context context) {
		if (cachedMetrics == null)
			loadMetrics(context);
		if (cachedMetrics != null) {
			int width = Math.min(cachedMetrics.widthPixels,
					cachedMetrics.heightPixels);
			int height = Math.max(cachedMetrics.widthPixels,
					cachedMetrics.heightPixels);
			return String.format("%dx%d", width, height);
		}
		return null;
	}

	private static void loadMetrics(Context context) {
		try {
			cachedMetrics = context.getResources().getDisplayMetrics();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static int getDensityDpi(Context context) {
		if (cachedMetrics == null)
			loadMetrics(context);
		return cachedMetrics == null ? 0 : cachedMetrics.densityDpi;
	}

}
