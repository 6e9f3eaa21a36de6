package com.quararex.input.keyboard;

import java.util.List;

/**
 * Per-key data of one layout. The owner is fixed at construction.
 */
final class KeyInfo {
    final KeyboardLayout owner;
    int columnIndex;
    float hitHeight;
    float hitWidth;
    List items;
    int repeatCount;
    int rowIndex;
    float centerX;
    float centerY;
    int flags;
    /**
     * For a key: its type (0 plain, 1 locks the popup keyboard, 2 ignored while composing, 3 drag-up
     * alt text, 4 other function keys, 5 like 3 with key style off, 6 delete icon) and its group
     * code (21 alt long press).
     */
    int type;
    int code;

    KeyInfo(KeyboardLayout layout) {
        owner = layout;
    }
}
