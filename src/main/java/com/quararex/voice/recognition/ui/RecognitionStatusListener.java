package com.quararex.voice.recognition.ui;

import android.view.View;

import com.quararex.voice.recognition.callback.StateListener;

/**
 * Updates the dialog on the main thread for the codes RecognizerCallback posts: 1 error, 2 timeout,
 * 3 partial result, 4 final result.
 */
final class RecognitionStatusListener implements StateListener {
	final RecognitionDialog dialog;

	RecognitionStatusListener(RecognitionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onState(int type) {
		switch (type) {
		case 1: // error: recording ends, the message and the retry button are shown
			if (RecognitionDialog.recognizeTask != null) {
				RecognitionDialog.recognizeTask.requestStop(1);
				RecognitionDialog.recognizeTask = null;
			}
			RecognitionDialog.recording = false;
			if (RecognitionDialog.volumeView != null)
				RecognitionDialog.volumeView.setVisibility(View.GONE);
			RecognitionDialog.showError(RecognitionDialog.lastError.getErrorMessage(), true);
			RecognitionDialog.setAlertVisible(true);
			dialog.updateState(RecognitionDialog.STATE_ERROR);
			RecognitionDialog.notifyError(RecognitionDialog.lastError);
			break;
		case 2: // endpoint or maximum length reached: recording ends and the final result is awaited
			if (RecognitionDialog.recognizeTask != null) {
				RecognitionDialog.recognizeTask.requestStop(0);
				RecognitionDialog.recognizeTask = null;
			}
			RecognitionDialog.recording = false;
			if (RecognitionDialog.volumeView != null)
				RecognitionDialog.volumeView.setVisibility(View.GONE);
			dialog.updateState(RecognitionDialog.STATE_DONE);
			RecognitionDialog.setStatusText("正在识别...");
			dialog.startProgressAnimation();
			break;
		case 3: // partial result
			RecognitionDialog.sendResult(dialog.results, false);
			break;
		case 4: // final result: delivered, then the dialog closes
			RecognitionDialog.sendResult(dialog.results, true);
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
