package com.quararex.voice.recognition.ui;

import android.os.Message;

import com.quararex.speech.SpeechException;
import com.quararex.voice.recognition.callback.UiListener;

/**
 * Carries results, timeouts and errors from the recording and recognition threads to the dialog's
 * MessageHandler, which hands the code to RecognitionStatusListener on the main thread: 1 error,
 * 2 timeout, 3 partial result, 4 final result.
 */
final class RecognizerCallback implements UiListener {
	final RecognitionDialog dialog;

	RecognizerCallback(RecognitionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onVolumeChanged(float volume) {
		// The level meter is fed directly by AudioRecordThread, so nothing is forwarded here.
	}

	@Override
	public void onMessage(Message msg) {
		// A timeout (what=2) also goes to the result listener with its kind (arg1) and text (obj).
		if (msg.what == 2 && RecognitionDialog.resultListener != null)
			RecognitionDialog.resultListener.onEvent(msg.arg1, (String) msg.obj);
		dialog.messageHandler.sendEmptyMessage(msg.what);
	}

	@Override
	public void onMessage(Message msg, boolean isFinal) {
		dialog.messageHandler.sendEmptyMessage(msg.what);
	}

	@Override
	public void onError(SpeechException err) {
		// The user's stop, cancel and back keys (type 2) are only reported, not shown as errors.
		if (err.getType() == 2) {
			if (RecognitionDialog.showing && RecognitionDialog.resultListener != null)
				RecognitionDialog.resultListener.onError(err);
			return;
		}
		RecognitionDialog.lastError = err;
		dialog.messageHandler.sendEmptyMessage(1);
	}
}
