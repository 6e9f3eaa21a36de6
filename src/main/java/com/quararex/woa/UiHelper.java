package com.quararex.woa;

import android.app.ProgressDialog;

final class UiHelper {
	/** The progress dialog ShowProgressTask shows; it dismisses the previous one first. */
	static ProgressDialog progressDialog;
}
