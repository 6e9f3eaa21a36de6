// Stand-in for the sign-in SDK's logout request: ends the signed-in state.
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

public final class bb extends AsyncTask<String, Void, Void> {

	public bb(Context context) {
	}

	@Override
	protected Void doInBackground(String... params) {
		co.signedIn = 0;
		return null;
	}
}
