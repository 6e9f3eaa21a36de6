/*
 * Checks the feedback form when the button is clicked and hands its text to a new
 * SubmitFeedbackTask.
 */
package com.quararex.input.setting;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.quararex.input.R;

final class FeedbackClickListener implements View.OnClickListener {
	final SettingsHelpFeedbackActivity activity;

	FeedbackClickListener(SettingsHelpFeedbackActivity feedbackactivity) {
		super();
		activity = feedbackactivity;

	}

	@Override
	public final void onClick(View view) {
		String content = activity.adviceEdit.getText().toString();
		String title = activity.contactEdit.getText().toString();
		// An empty advice field only shows a toast; the contact field may be left empty.
		if (content == null || content.equals("")) {
			Toast.makeText(activity,
					activity.getString(R.string.toast_feedback_nocontent),
					Toast.LENGTH_SHORT).show();
		} else {
			// A still-running earlier submission is cancelled before the new task replaces it in
			// sendTask; the cancel closes that task's spinner through its onCancelled.
			if (activity.sendTask != null
					&& activity.sendTask.getStatus() == AsyncTask.Status.RUNNING) {
				activity.sendTask.cancel(true);
			}
			activity.sendTask = new SubmitFeedbackTask(activity, content, title);
			activity.sendTask.execute(0);
		}
	}
}
