/*
 * Holds a drawable with its position. The constructor fills only x, y and drawable; left, top and
 * the scales are set elsewhere.
 */
package com.quararex.input.keyboard;

import android.graphics.drawable.Drawable;

final class KeyDrawInfo {
	KeyDrawInfo(int x, int y, Drawable drawable) {
		this.x = x;
		this.y = y;
		this.drawable = drawable;
	}
	
	public int x;
	public int y;
	public int left;
	public int top;
	public Drawable drawable;
	public float scaleX;
	public float scaleY;
}
