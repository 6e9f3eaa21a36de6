// Stand-in for the sign-in SDK's callback wrapper that hands a 3-argument result to the app.
package com.quararex.woa;

public final class ck implements com.quararex.woa.a.a.a {
	private final com.quararex.woa.a.a.a callback;

	public ck(com.quararex.woa.a.a.a callback) {
		this.callback = callback;
	}

	@Override
	public void a(int code, String msg, String account) {
		callback.a(code, msg, account);
	}
}
