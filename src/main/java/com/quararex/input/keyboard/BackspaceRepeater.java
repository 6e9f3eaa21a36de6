/*
 * Repeats a held backspace key. After start, the first run only waits a further 800 ms. Every
 * later run commits the key's character and reschedules itself 100 ms later. The loop ends when
 * stop removes the pending callback, or when the input mode changes as described below.
 */
package com.quararex.input.keyboard;

import android.os.Handler;

final class BackspaceRepeater extends Handler implements Runnable {
	final DragKeyboardView view;
	
	public BackspaceRepeater(DragKeyboardView dragView) {
		this.view = dragView;
	}
	
	public final void start(Key key) {
		repeatCount = 0;
		this.key = key;
		postDelayed(this, 1);
	}
	
	public final boolean stop() {
		// The callback is removed before the key is cleared, so no queued run on this looper can
		// see a null key.
		removeCallbacks(this);
		key = null;
		return true;
	}
	
	public final void run() {
		repeatCount++;
		// only the backspace character repeats
		if (key.code == 8) {
			// The first tick comes 1 ms after start and serves as the long-press delay, holding
			// off the first delete for 800 ms.
			if (repeatCount <= 1) {
				postDelayed(this, 800);
				return;
			}
			int modeBefore = view.inputMethod.getImeCore().getImeState();
			view.inputMethod.commitChar((char) key.code);
			// The view's longPressed flag is set once a character has been committed by repeating.
			view.longPressed = true;
			// stop repeating once the input mode has just changed away from 1
			if (modeBefore != 1 || view.inputMethod.getImeCore().getImeState() == 1) {
				// Example: if the state was 1 before the commit and is something else after it,
				// nothing is reposted and repeating ends.
				postDelayed(this, 100);
			}
		}
	}
	
	Key key;
	private int repeatCount = 0;
}
