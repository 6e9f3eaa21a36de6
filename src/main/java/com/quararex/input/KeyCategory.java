/*
 * Top tier of a three-level key map keyed by bits 28–31 of a key code. It holds KeyRow groups
 * split by bits 20–27, each of which holds KeySubGroup children. put routes a key to the matching
 * row or appends a new one, so rows keep insertion order. lookup searches rows in order and makes
 * the first match current; the navigation calls then delegate to that current row.
 */
package com.quararex.input;

import java.util.ArrayList;

final class KeyCategory {
    private int current;
    final int keyMask;
    private ArrayList groups;

    public KeyCategory(int firstKey) {
        // Only the high nibble of the first key is kept, e.g. 0x21345615 gives 0x20000000.
        keyMask = 0xf0000000 & firstKey;
        groups = new ArrayList();
    }

    public final int getKeyMask() {
        return keyMask;
    }

    public final int lookup(int key, boolean commit) {
        int oldIndex = current;

        for(int i = 0; i < groups.size(); i++)
            if(((KeyRow) groups.get(i)).matches(key)) {
                current = i;
                // A hit sets current even when commit is false. commit only decides whether the
                // row and sub-group restore their own cursors.
                return ((KeyRow) groups.get(i)).lookup(key, commit);
            }

        if(!commit)
            current = oldIndex;
        return -1;
    }

    public final void put(int key, int mapping) {
        for(int i = 0; i < groups.size(); i++)
            if(((KeyRow) groups.get(i)).matches(key)) {
                ((KeyRow) groups.get(i)).put(key, mapping);
                return;
            }

        KeyRow entry = new KeyRow(key);
        entry.put(key, mapping);
        groups.add(entry);
    }

    public final boolean matches(int key) {
        return keyMask == (0xf0000000 & key);
    }

    public final int currentMask() {
        // Needs at least one row from put; otherwise the get fails.
        return ((KeyRow) groups.get(current)).getMask();
    }

    public final int nextGroup() {
        current++;
        // Rows wrap round: with three rows, current 2 becomes 0. With no rows, the modulo throws
        // ArithmeticException.
        current %= groups.size();
        return ((KeyRow) groups.get(current)).currentCode();
    }

    public final int nextKey() {
        return ((KeyRow) groups.get(current)).nextCode();
    }

    public final int currentCode() {
        return ((KeyRow) groups.get(current)).currentCode();
    }

    public final int toggleShift() {
        return ((KeyRow) groups.get(current)).toggleShift();
    }

    public final int cycleCandidate() {
        return ((KeyRow) groups.get(current)).cycleCandidate();
    }
}
