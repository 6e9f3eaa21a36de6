/*
 * Looks up the ANDROID_ID value in secure settings through the context's content resolver.
 */
package com.quararex.woa;

import android.content.Context;
import android.provider.Settings;

public final class AndroidIdReader {

	/** The device's ANDROID_ID. */
	public static String getUniqueId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
