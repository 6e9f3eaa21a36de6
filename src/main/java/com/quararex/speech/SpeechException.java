/*
 * Checked exception that carries an error type, a numeric code and a message looked up in
 * ErrorMessages.
 */
package com.quararex.speech;

/**
 * 
 * 异常类
 *
 */
public final class SpeechException extends Exception {
	private int type;
	private String message;
	private int code;
	
	/**
	 * @param index  error code
	 * @param type  type of error,include net work,record and userCancel
	 */
	public SpeechException(int index, int type) {
		// super() sets no detail text, so getMessage returns null; the text is read through
		// getErrorMessage instead.
		super();
		message = "";
		this.type = type;
		// Type 1 gives code 1000 + index, type 0 gives 2000 + index and type 2 gives 3000 + index,
		// so (6, 1) gives 1006; an out-of-range index or any other type leaves the message empty
		// and the code 0.
		if (this.type == 1) {// record error
			if (index >= 0 && index < ErrorMessages.recordErrors.length) {
				message = ErrorMessages.recordErrors[index];
				code = 1000 + index;
			}
		} else if (this.type == 0) { // network error
			if (index >= 0 && index < ErrorMessages.networkErrors.length) {
				message = ErrorMessages.networkErrors[index];
				code = 2000 + index;
			}
		} else if (this.type == 2) { // user cancel
			if (index >= 0 && index < ErrorMessages.userKeyMessages.length) {
				message = ErrorMessages.userKeyMessages[index];
				code = 3000 + index;
			}
		}
	}

	public final String getErrorMessage() {
		return message;
	}
	
	public final int getType() {
		return type;
	}
	
	public final int getCode() {
		return code;
	}
}
