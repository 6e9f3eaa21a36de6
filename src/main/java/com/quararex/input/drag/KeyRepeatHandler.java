/*
 * Repeats a cursor or delete key while it is held. startRepeat sets the action and posts the first
 * run after 1 ms. Each run sends the key and posts itself again until cancel removes the callback.
 */
package com.quararex.input.drag;

import android.os.Handler;
import android.view.KeyEvent;

/**
 * 方向键长按响应类，负责长按方向键的自动重复动作
 */
final class KeyRepeatHandler extends Handler implements Runnable {
	final DragEditView view;
	private int repeatCount = 0;
	/**
	 * 1 is left, 2 is right and 3 is delete; any other value sends nothing and ends the chain.
	 */
	private int action;
	
	KeyRepeatHandler(DragEditView view) {
		this.view = view;
	}
	
	public final void startRepeat(int action) {
		// Resetting makes the 800 ms pause before fast delete apply again on each new press.
		repeatCount = 0;
		this.action = action;
		this.postDelayed(this, 1);
	}
	
	public final boolean cancel() {
		this.removeCallbacks(this); // 长按取消
		return true;
	}

	public final void run() {
		switch (action) {
		case 1 :
			view.sendCursorKey(KeyEvent.KEYCODE_DPAD_LEFT);
			this.postDelayed(this, 200); // 持续push(KeyEvent.KEYCODE_DPAD_LEFT)
			break;
		case 2 :
			view.sendCursorKey(KeyEvent.KEYCODE_DPAD_RIGHT);
			this.postDelayed(this, 200);
			break;
		case 3 :
			this.repeatCount++;
			this.view.input.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
			// 算法：先第一次删除，然后经过800ms仍按住，则每隔100ms删除一个字
			if (repeatCount <= 1) {
				this.postDelayed(this, 800);
			} else {
				this.postDelayed(this, 100);
			}
			break;
		}
	}
}
