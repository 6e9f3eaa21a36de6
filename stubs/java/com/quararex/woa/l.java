// Stand-in for the sign-in SDK's callback wrapper that hands a 3-argument result to the app.
package com.quararex.woa;

public final class l implements com.quararex.woa.a.a.e {
	private final com.quararex.woa.a.a.e callback;

	public l(com.quararex.woa.a.a.e callback) {
		this.callback = callback;
	}

	@Override
	public void a(int code, String msg, String account) {
		callback.a(code, msg, account);
	}
}
