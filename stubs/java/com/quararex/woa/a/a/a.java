// Stand-in for the sign-in SDK's auto-login result callback.
package com.quararex.woa.a.a;

public interface a {
	/** code 0 is success; account is the session token to send on. */
	void a(int code, String msg, String account);
}
