package com.quararex.input.keyboard;

import android.os.Handler;
import android.os.Message;

/**
 * Key feedback off the touch path: message 1 plays the sound of the key code in arg1, message 2
 * vibrates.
 */
final class KeyHandler extends Handler {
    final SoftKeyboardView view;

    KeyHandler(SoftKeyboardView view) {
        this.view = view;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                view.playKeySound(msg.arg1);
                break;
            case 2:
                view.vibrate();
                break;
        }
    }
}
