/*
 * Defers popup changes on the handler's thread. schedule packs the action code, width, height and
 * position into one message, and handleMessage unpacks it into a popup call. isPending and cancel
 * act on all queued actions together.
 */
package com.quararex.input.keyboard;

import android.os.Handler;
import android.os.Message;

/**
 * Runs one delayed action on the key popup: 1 show at the position, 2 dismiss, 3 move to the
 * position with the size.
 */
final class DelayHandler extends Handler {
    final KeyPopupWindow popup;

    DelayHandler(KeyPopupWindow popup) {
        this.popup = popup;
    }

    public final boolean isPending() {
        return hasMessages(1) || hasMessages(2) || hasMessages(3);
    }

    public final void cancel() {
        // Passing null drops every queued message of this handler, so all pending popup actions
        // are removed at once.
        removeCallbacksAndMessages(null);
    }

    public final void schedule(long delayMs, int action, int[] position, int width, int height) {
        // Width and height travel in arg1 and arg2, and only action 3 reads them.
        sendMessageDelayed(obtainMessage(action, width, height, position), delayMs);
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                popup.showAt((int[]) msg.obj);
                break;
            case 2:
                popup.dismiss();
                break;
            case 3:
                popup.updatePosition((int[]) msg.obj, msg.arg1, msg.arg2);
                break;
        }
    }
}
