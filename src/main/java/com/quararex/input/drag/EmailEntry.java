/*
 * One labelled email line and whether submit includes it.
 */
package com.quararex.input.drag;

public final class EmailEntry {
	public String text; // type, Email
	public boolean checked;
}
