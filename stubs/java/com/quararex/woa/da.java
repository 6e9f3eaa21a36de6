// Stand-in for the sign-in SDK's password-login parameters.
package com.quararex.woa;

import android.content.Context;

public final class da {
	final String userId;
	final String password;

	public da(String userId, String password, boolean autologin, Context context, Object attributes) {
		this.userId = userId;
		this.password = password;
	}
}
