/*
 * Callback that receives an integer state code through onState.
 */
package com.quararex.voice.recognition.callback;

public interface StateListener {
	public void onState(int type);
}
