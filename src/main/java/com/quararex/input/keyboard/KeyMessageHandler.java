/*
 * Runs keyboard actions posted from the container on this handler's looper. Message 0 handles a
 * key press. Message 2 cycles a multi-tap key's characters as composing text, and message 3
 * finishes that text when the 800 ms timer fires. Messages 5, 1 and 4 show candidates, clear them,
 * or commit a string. pendingKey and composingIndex hold the multi-tap state; messages 0, 1 and 4
 * first finish any composing text so it is not left pending.
 */
package com.quararex.input.keyboard;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class KeyMessageHandler extends Handler {
	final SkbContainer container;
	
	KeyMessageHandler(SkbContainer container) {
		this.container = container;
	}
		
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			clearComposing();
			Key key = (Key) msg.obj;
			// A key is skipped when its type is 2 while the engine state is 1. It is also skipped
			// when its code is -2, handwriting is shown and the engine state is 1.
			if (key != null && (key.info.type != 2 || container.input.getImeCore().getImeState() != 1) && (key.getCode() != -2 || !container.input.getImeState().isHandwritingShown() || container.input.getImeCore().getImeState() != 1)) {
				// With arg1 == 1, a labelled space types '0' and P and W commit ',' and ';'. Other
				// arg1 values go to processKey with arg2.
				if (key.getCode() == 32 && key.getLabel() != null && msg.arg1 == 1) {
					container.input.commitChar('0');
				} else if (container.input.getImeState().isEnglishItem() && key.info.code == 21 && key.altLabel != null && msg.arg1 == 1) {
					container.input.commitText(key.altLabel, true);
				} else if (key.getCode() == -2 && msg.arg1 == 1) {
					container.input.applyInputMode(-15);
				} else if (key.getLabel() != null && msg.arg1 == 1) {
					String keyLabel = key.getLabel();
					if (keyLabel.equals("P")) {
						container.input.commitText(",", true);
					} else if (keyLabel.equals("W")) {
						container.input.commitText(";", true);
					} else {
						container.input.commitText(key.getLabel(), true);
					}
				} else {
					SkbContainer.processKey(container, key, msg.arg2);
				}
			}
			break;
		}
		case 2: {
			// cycle through the key's characters, then its label
			if (pendingKey == null || pendingKey == msg.obj) {
				// Cancels the pending finish so the 800 ms window restarts from this tap.
				removeMessages(3);
				pendingKey = (Key) msg.obj;
				composingIndex++;
				// The index wraps over tapChars plus one slot for the label, starting from -1.
				// Example: with tapChars "abc", taps give 0, 1 and 2 for a, b and c, then 3 for
				// the label, then 0 again.
				composingIndex = composingIndex % (pendingKey.getTapChars().length() + 1);
				if (composingIndex < pendingKey.getTapChars().length()) {
					container.input.getCurrentInputConnection().setComposingText(String.valueOf(pendingKey.getTapChars().charAt(composingIndex)), 1);
				} else {
					container.input.getCurrentInputConnection().setComposingText(pendingKey.getLabel(), 1);
				}
				sendEmptyMessageDelayed(3, 800);
			} else {
				clearComposing();
				// For a different key, the old text is finished first. A copy of this message is
				// then reposted, because the original is recycled after handling; the new key
				// starts at index 0.
				sendMessage(Message.obtain(msg));
			}
			break;
		}
		case 3: {
			// When the timer expires, the composing text is kept as it is and the cycle resets.
			container.input.getCurrentInputConnection().finishComposingText();
			pendingKey = null;
			composingIndex = -1;
			break;
		}
		case 5: {
			SkbContainer.showCandidates(container, msg.arg1, (List) msg.obj);
			break;
		}
		case 1: {
			clearComposing();
			SkbContainer.clearCandidates(container, (List) msg.obj);
			break;
		}
		case 4: {
			clearComposing();
			container.input.commitText((String)msg.obj, true);
			break;
		}
		}
	}
	
	/**
	 * Stops the finish timer and finishes any composing text, leaving the multi-tap state reset;
	 * it does nothing more when no key is pending.
	 */
	private void clearComposing() {
		removeMessages(3);
		if (pendingKey != null) {
			container.input.getCurrentInputConnection().finishComposingText();
			pendingKey = null;
			composingIndex = -1;
		}
	}
	
	private Key pendingKey;
	private int composingIndex = -1;
}
