// Stand-in for the sign-in SDK's validate-code and fast-login result callback.
package com.quararex.woa.a.a;

public interface b {
	/** code 0 is success; sessionId names the validate-code session; account is the session token. */
	void a(int code, String msg, String sessionId, String account);
}
