package com.quararex.voice.recognition.callback;

import com.quararex.speech.SpeechException;

import java.util.ArrayList;

/** 
 * ResultListener used to listen for recognition results, errors and
 * other events.
 */

public interface ResultListener {
	/**
	 * should define how to handle the Event of receiving the Result
	 * @param results  the Recognition Result
	 * @param isLast 
	 */
	void onResult(ArrayList results, boolean isLast);
	
	/**
	 * should define how to handle the Event of Exceptions happen when Recognize
	 * @param mException SpeechException
	 */
	void onError(SpeechException mException);
	
	/**
	 * should define how to handle the Event of some trivial messages
	 * @param type  message type
	 * @param msg  detail message
	 */
	void onEvent(int type, String msg);
}
