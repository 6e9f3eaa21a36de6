package com.quararex.input.keyboard;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Follows the key pressed on the major keyboard: in aeviou mode a letter other than u, i and v
 * opens the aeviou overlay, backspace repeats while held, a key with popup characters opens the
 * popup keyboard after a long press, and a finger that moves a third of the key height away from
 * the press point while still on the key makes a swipe.
 */
final class KeyboardListener extends Handler implements View.OnTouchListener {
    private static final int MSG_REPEAT = 1;
    private static final int MSG_LONG_PRESS = 2;

    final SkbContainer container;
    /**
     * The pressed key until the finger leaves it or the gesture ends.
     */
    private Key pressedKey;
    private int pressX;
    private int pressY;
    private float downX;
    private float downY;
    private boolean swiping;
    private int startCode;

    /**
     * Watches the touches of view before the container handles them.
     */
    KeyboardListener(SkbContainer container, View view) {
        this.container = container;
        view.setOnTouchListener(this);
    }

    public final void onPress(Key key, int x, int y) {
        onCancel();
        pressedKey = key;
        pressX = x;
        pressY = y;
        startCode = key.getCode();
        if (container.input.getImeState().isAeviouMode() && key.getCode() >= 'a'
                && key.getCode() <= 'z' && key.getCode() != 'u' && key.getCode() != 'i' && key.getCode() != 'v') {
            container.majorView.startAeviou(key);
        } else if (key.getCode() == 8) {
            // The first repeat comes after 800 ms, the next ones every 100 ms.
            sendEmptyMessageDelayed(MSG_REPEAT, 800);
        } else if (key.popupChars != null) {
            sendEmptyMessageDelayed(MSG_LONG_PRESS, ViewConfiguration.getLongPressTimeout());
        }
    }

    /**
     * Stops what the pressed key started. The start code stays for the release.
     */
    public final void onCancel() {
        removeMessages(MSG_REPEAT);
        removeMessages(MSG_LONG_PRESS);
        pressedKey = null;
        swiping = false;
    }

    public final void reset() {
        onCancel();
        startCode = 0;
    }

    public final boolean isSwiping() {
        return swiping;
    }

    /**
     * The code of the key the gesture started on: for an aeviou trace, the consonant whose vowels
     * the trace picks.
     */
    public final int getStartCode() {
        return startCode;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && pressedKey != null
                && Math.hypot(event.getX() - downX, event.getY() - downY) >= pressedKey
                        .getHeight() / 3) {
            swiping = true;
        }
        return false;
    }

    public final void handleMessage(Message msg) {
        if (pressedKey == null) {
            return;
        }
        switch (msg.what) {
            case MSG_REPEAT:
                // The release then sends nothing more.
                SkbContainer.processKey(container, pressedKey, 1);
                SkbContainer.markSwipeDone(container);
                sendEmptyMessageDelayed(MSG_REPEAT, 100);
                break;
            case MSG_LONG_PRESS:
                showPopupKeyboard(pressedKey);
                break;
        }
    }

    /**
     * Shows the popup keyboard centred above the key and hands it the gesture. Finger moves are
     * mapped into it from the press point (baseX, baseY) in its coordinates.
     */
    private void showPopupKeyboard(Key key) {
        PopupKeyboardView view = container.popupKeyboard;
        KeyboardLayout layout = KeyboardFactory.getInstance().getPopupKeyboard(key,
                container.getResources());
        view.setInputService(container.input);
        view.setKeyboard(layout, false);
        int left = key.left + (key.getWidth() - layout.getWidth()) / 2;
        left = Math.max(0, Math.min(left, container.getWidth() - layout.getWidth()));
        int top = key.top - layout.getHeight();
        container.majorView.dismissPopup(0);
        container.offsetX = -left;
        container.offsetY = -top;
        container.baseX = pressX - left;
        container.baseY = pressY - top;
        container.currentKey = view.findKey(container.baseX, container.baseY, false);
        container.activeView = view;
        container.candidatePopup.setContentView(view);
        container.candidatePopup.setWidth(layout.getWidth());
        container.candidatePopup.setHeight(layout.getHeight());
        int[] location = new int[2];
        container.getLocationInWindow(location);
        container.candidatePopup.showAtLocation(container, Gravity.LEFT | Gravity.TOP, location[0]
                + left, location[1] + top);
    }
}
