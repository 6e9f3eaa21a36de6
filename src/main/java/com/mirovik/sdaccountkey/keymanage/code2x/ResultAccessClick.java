/*
 * Opens the result text as a URI with a VIEW intent, then closes the result screen.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.quararex.input.R;

final class ResultAccessClick implements View.OnClickListener {
	final Code2xResult activity;

	ResultAccessClick(Code2xResult activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.resultText != null && !activity.resultText.getText().equals("")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(activity.resultText.getText().toString());
			intent.setData(uri);
			// If no app handles the URI, startActivity throws before finish runs, so a short toast
			// shows and the screen stays open.
			try {
				activity.startActivity(intent);
				activity.finish();
			}
			catch (ActivityNotFoundException e) {
				Toast.makeText(activity.getBaseContext(), activity.getString(R.string.code2xresult_viewurl_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
