/*
 * Middle tier of the key map: it holds keys whose bits 20–27 match, e.g. 0x21345615 gives mask
 * 0x01300000. Its KeySubGroup children are split by bits 12–19. index marks the child that the
 * navigation calls delegate to, and lookup moves it to the first matching child.
 */
package com.quararex.input;

import java.util.ArrayList;

final class KeyRow {
    private int index;
    private final int mask;
    private ArrayList children;

    public KeyRow(int key) {
        mask = 0xff00000 & key;
        children = new ArrayList();
    }

    public final int getMask() {
        return mask;
    }

    public final int lookup(int key, boolean commit) {
        int oldIndex = index;

        for(int i = 0; i < children.size(); i++)
            if(((KeySubGroup) children.get(i)).matches(key)) {
                // The child index is set on any hit. Only the sub-group undoes its own cursor
                // change when commit is false.
                index = i;
                return ((KeySubGroup) children.get(i)).find(key, commit);
            }

        if(!commit)
            index = oldIndex;
        return -1;
    }

    public final void put(int key, int value) {
        for(int i = 0; i < children.size(); i++)
            if(((KeySubGroup) children.get(i)).matches(key)) {
                ((KeySubGroup) children.get(i)).add(key, value);
                return;
            }

        KeySubGroup group = new KeySubGroup(key);
        group.add(key, value);
        // A new child is appended, so lookup finds children in the order keys were first put.
        children.add(group);
    }

    public final boolean matches(int key) {
        return mask == (0xff00000 & key);
    }

    public final int nextCode() {
        index++;
        // Children wrap round, e.g. index 1 of two becomes 0. An empty row throws
        // ArithmeticException here.
        index %= children.size();
        return ((KeySubGroup) children.get(index)).current();
    }

    public final int currentCode() {
        // Returns -1 when the current child's active list is empty.
        return ((KeySubGroup) children.get(index)).current();
    }

    public final int toggleShift() {
        return ((KeySubGroup) children.get(index)).toggle();
    }

    public final int cycleCandidate() {
        return ((KeySubGroup) children.get(index)).next();
    }
}
