// Stand-in for the sign-in SDK's card, key and verify-code callbacks (no stand-in call reaches them).
package com.quararex.woa.a.a;

public interface c {
	void a(int code, String deviceId, String enableAddr, String[] enable);

	void b(int code, String level, String deviceId, String memInfo);

	void c(int code, String sdid, String deviceId, String verifyCode);
}
