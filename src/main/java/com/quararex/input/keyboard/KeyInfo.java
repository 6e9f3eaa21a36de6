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

    KeyInfo(KeyboardLayout layout) {
        owner = layout;
    }
}
