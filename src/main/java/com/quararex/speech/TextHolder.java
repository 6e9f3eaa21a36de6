/*
 * Wraps one string, set at construction and read through getText.
 */
package com.quararex.speech;

public final class TextHolder {
	private String text;
	public TextHolder(String text) {
		this.text = text;
	}
	public final String getText() {
		return this.text;
	}
}
