/*
 * Callback for volume level changes, messages with an optional final flag, and errors raised
 * during recognition.
 */
package com.quararex.voice.recognition.callback;

import android.os.Message;

import com.quararex.speech.SpeechException;

public interface UiListener {
	public void onVolumeChanged(float volume);
	public void onMessage(Message msg);
	public void onMessage(Message msg, boolean isFinal);
	public void onError(SpeechException err);
}
