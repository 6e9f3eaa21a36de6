/*
 * Used in shortcut mode. It copies the shown result text to the clipboard through
 * android.text.ClipboardManager and confirms with a short toast.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.quararex.input.R;

final class ResultClipboardClick implements View.OnClickListener {
	final Code2xResult activity;

	ResultClipboardClick(Code2xResult activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
	    // Empty text does nothing, and the screen stays open in either case.
	    if (activity.resultText.getText().length() != 0) {
			ClipboardManager clipboard = (ClipboardManager)activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(activity.resultText.getText().toString());
			Toast.makeText(activity.getBaseContext(), activity.getString(R.string.code2xresult_clipboardok), Toast.LENGTH_SHORT).show();
	    }
	}
}
