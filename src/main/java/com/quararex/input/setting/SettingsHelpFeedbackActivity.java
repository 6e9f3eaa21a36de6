/*
 * Shows a feedback form made of a contact field and a multi-line advice field, with a confirm
 * button handled by FeedbackClickListener. onStart fills both fields from SettingStore, and onStop
 * saves the advice text back, so the two calls work as a pair. If a SubmitFeedbackTask is still
 * running when the screen is destroyed, it is cancelled before SettingStore is released. That
 * release pairs with the acquire at the end of onCreate.
 */
package com.quararex.input.setting;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;

/**
 * 反馈和建议Activity。输入法的帮助和反馈中的反馈和建议Activity
 * 
 */
public class SettingsHelpFeedbackActivity extends Activity {
	private TextView contactLabel;
	private Button confirmButton;
	/**
	 * contactEdit, adviceEdit and sendTask are package-visible, so other classes in this package
	 * can reach them.
	 */
	EditText contactEdit;
	EditText adviceEdit;
	SubmitFeedbackTask sendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_help_feedback);
		contactLabel = (TextView) findViewById(R.id.feedback_name_text);
		contactEdit = (EditText) findViewById(R.id.feedback_name_edit);
		adviceEdit = (EditText) findViewById(R.id.feedback_advice_edit);
		adviceEdit.setSingleLine(false);
		confirmButton = (Button) findViewById(R.id.feedback_confirm_button);
		// Integer division by three: on a 720-pixel-wide screen the button gets 240 pixels.
		confirmButton.setWidth(ScreenLayout.getInstance().getScreenWidth() / 3);
		confirmButton.setOnClickListener(new FeedbackClickListener(this));
		SettingStore.acquire(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
	}

	@Override
	protected void onDestroy() {
		// Only a task in the RUNNING state is cancelled, with interruption allowed; a pending or
		// finished task is left as it is.
		if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
			sendTask.cancel(true);
			sendTask = null;
		}
		SettingStore.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		String username = SettingStore.getUsername();
		// A missing or empty name shows the no-contact label and clears the field.
		if (username == null || username.equals("")) {
			contactLabel.setText(getString(R.string.activity_feedback_contact_none));
			contactEdit.setText("");
		} else {
			// Any name containing @ is labelled as an email; every other non-empty name is
			// labelled as a phone number.
			if (username.contains("@")) {
				contactLabel.setText(getString(R.string.activity_feedback_contact_email));
			} else {
				contactLabel.setText(getString(R.string.activity_feedback_contact_phone));
			}
			contactEdit.setText(username);
		}
		//refresh feedback msg
		adviceEdit.setText(SettingStore.feedbackDraft);
	}
	
	@Override
	protected void onStop() {
		// The unsent advice text is parked in SettingStore.feedbackDraft, and onStart puts it back,
		// so a draft survives leaving and returning to this screen.
		super.onStop();
		//store the feedbackmsg
		SettingStore.feedbackDraft = adviceEdit.getText().toString();
	}

}
