// Stand-in for the sign-in SDK's callback wrapper that hands a 4-argument result to the app.
package com.quararex.woa;

public final class bo implements com.quararex.woa.a.a.b {
	private final com.quararex.woa.a.a.b callback;

	public bo(com.quararex.woa.a.a.b callback) {
		this.callback = callback;
	}

	@Override
	public void a(int code, String msg, String sessionId, String account) {
		callback.a(code, msg, sessionId, account);
	}
}
