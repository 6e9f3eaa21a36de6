/*
 * Holds a code together with its normal and pressed icons.
 */
package com.quararex.input.keyboard;

import android.graphics.drawable.Drawable;

final class KeyImages {
	int code;
	Drawable normalIcon;
	Drawable pressedIcon;
}
