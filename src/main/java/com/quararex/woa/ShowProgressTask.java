/*
 * Replaces the progress dialog held in UiHelper.progressDialog with a new cancelable one that
 * shows the given message.
 */
package com.quararex.woa;

import android.app.ProgressDialog;
import android.content.Context;

final class ShowProgressTask implements Runnable {
	final Context context;
	final String message;

	ShowProgressTask(Context context, String message) {
		super();
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		// Dismissing first leaves only the new dialog showing; if dismissing fails, the error is
		// logged and the new dialog is still shown.
		try {
			if (UiHelper.progressDialog != null)
				UiHelper.progressDialog.dismiss();
		} catch (Exception e) {
			LogUtil.errorWithThrowable("E", "e", e);
		}

		try {
			UiHelper.progressDialog = ProgressDialog.show(context, null, message);
			UiHelper.progressDialog.setCancelable(true);
		} catch (Exception e) {
			LogUtil.errorWithThrowable("E", "e", e);
		}
	}
}
