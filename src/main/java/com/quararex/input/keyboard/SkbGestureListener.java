/*
 * Turns a fast horizontal fling on the keyboard into a flip between two alphabet views and their
 * spelling views. On a flip, the new major view takes the old one's selected code and gets
 * caching, while the other view loses it. The engine mode follows that code, and the flip
 * animation direction follows the fling's direction and speed.
 */
package com.quararex.input.keyboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.quararex.input.ScreenLayout;

final class SkbGestureListener extends GestureDetector.SimpleOnGestureListener {
	final SkbContainer container;
	
	SkbGestureListener(SkbContainer container) {
		this.container = container;
	}
	
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A flip needs a touched key with scale within 0.05 of 1.0, plain input shown, and
		// horizontal speed of at least three long widths either way. Example: a long width of 720
		// makes flings between -2160 and 2160 px/s too slow.
		if (container.touchedKey == null
				|| !(Math.abs(container.touchedKey.scale - 1.0F) < 0.05)
				|| !container.input.getImeState().isPlainInputShown()
				|| (velocityX < ScreenLayout.getInstance()
						.getCurrentLongWidth() * 3 && velocityX > ScreenLayout
						.getInstance().getCurrentLongWidth() * -3)) {
			return false;
		}
		// Read before switching so the new view can select the same code.
		int currentMode = container.majorView.getSelectedCode();
		if (container.majorView == container.alphaView1) {
			container.majorView = container.alphaView2;
			container.majorView.setCacheEnabled(true);
			container.alphaView1.setCacheEnabled(false);
			container.majorSpelling = container.spellingView2;
		} else {
			container.majorView = container.alphaView1;
			container.majorSpelling = container.spellingView1;
			container.majorView.setCacheEnabled(true);
			container.alphaView2.setCacheEnabled(false);
		}
		container.input.getImeState().onKeyCode(-6);
		container.majorView.selectCode(currentMode);
		// Modes 101 and 102 set the engine mode. The engine is reset unless its state is 0.
		if (currentMode == 101) {
			container.input.setCurrentMode(4);
			if (container.input.getImeCore().getImeState() != 0) {
				container.input.getImeCore().reset();
			}
		} else if (currentMode == 102) {
			// For 102 the mode becomes 1 in a language group or 2 for an English item, and is left
			// unchanged otherwise.
			if (container.input.getImeState().isInLanguageGroup()) {
				container.input.setCurrentMode(1);
			} else if (container.input.getImeState().isEnglishItem()) {
				container.input.setCurrentMode(2);
			}
			if (container.input.getImeCore().getImeState() != 0) {
				container.input.getImeCore().reset();
			}
		}
		if (velocityX >= 1000.0F)
			container.animationHelper.setDirection(1);
		else
			container.animationHelper.setDirection(0);
		// A fling of at least 1000 px/s to the right gives direction 1, and anything else,
		// including leftward flings, gives 0.
		SkbContainer.flipNext(container);
		return true;
	}
}
