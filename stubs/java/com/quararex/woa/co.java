// Stand-in for the sign-in SDK's state: ready flag, login kind, timer start and the signed-in kind.
package com.quararex.woa;

import android.content.Context;

import java.util.Date;

public final class co {
	/** The kind of the running login (15 fast, 40 auto, 50 password, 60 SMS), set by the callers. */
	public static int a;
	/** When the running login started (b()). */
	public static Date e = new Date();
	/** Set by core.WoaHelper.init. */
	public static boolean ready;
	/** How the user is signed in: 0 none, 1 device number, 2 password, 3 validate code. */
	static int signedIn;

	public static boolean c() {
		return ready;
	}

	public static void b() {
		e = new Date();
	}

	public static boolean a(Context context) {
		return signedIn == 1;
	}

	public static boolean b(Context context) {
		return signedIn == 2;
	}

	public static boolean c(Context context) {
		return signedIn == 3;
	}

	/**
	 * Records a sign-in of the given kind and returns its session token, "account:id", where id is
	 * a number derived from the account.
	 */
	static String signIn(int kind, String account) {
		signedIn = kind;
		return account + ":" + (account.hashCode() & 0x7fffffff);
	}
}
