/*
 * Builds random strings from 36 lowercase letters and digits, all drawing on one shared Random.
 */
package com.quararex.woa;

import java.util.Random;

public final class PaddingUtil {
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
	private static final Random RANDOM = new Random();

	/** n random characters from [0-9a-z]. */
	public static String generate(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			// Each character is drawn uniformly. An n of 0 gives an empty string, and a negative n
			// throws at the StringBuilder capacity.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
