/*
 * Bottom tier of the key map. It holds keys whose bits 12–19 match, split into a normal list (key
 * bits 4–7 equal to 1) and a shift list (any other value), each with its own cursor. useNormal
 * picks which list current, find and next work on, and toggle flips it. Entries keep insertion
 * order and duplicates are kept. find returns the first entry whose code matches.
 */
package com.quararex.input;

import java.util.ArrayList;

final class KeySubGroup {
    private int normalIndex;
    private int shiftIndex;
    private boolean useNormal = true;
    public final int mask;
    private ArrayList normalEntries;
    private ArrayList shiftEntries;

    public KeySubGroup(int key) {
        // For 0x21345615 the mask is 0x45000.
        mask = 0xff000 & key;
        normalEntries = new ArrayList();
        shiftEntries = new ArrayList();
    }

    public final int current() {
        if(useNormal) {
            // Returns -1 when the active list is empty or its cursor is out of range.
            if(normalEntries == null || normalIndex < 0 || normalIndex >= normalEntries.size())
                return -1;
            return ((KeyEntry) normalEntries.get(normalIndex)).code;
        }
        if(shiftEntries == null || shiftIndex < 0 || shiftIndex >= shiftEntries.size())
            return -1;
        return ((KeyEntry) shiftEntries.get(shiftIndex)).code;
    }

    public final int find(int key, boolean commit) {
        boolean oldUseNormal = useNormal;
        int oldNormalIndex = normalIndex;
        int oldShiftIndex = shiftIndex;

        // Without commit the previous selection is restored after the lookup
        if((key & 0xf0) == 16) {
            // A normal key switches to the normal list before searching. For example, 0x21345615
            // has bits 4–7 equal to 1, so it is searched here; 0x21345625 goes to the shift list.
            useNormal = true;
            for(int i = 0; i < normalEntries.size(); i++)
                if(((KeyEntry) normalEntries.get(i)).code == key) {
                    normalIndex = i;
                    if(!commit) {
                        useNormal = oldUseNormal;
                        normalIndex = oldNormalIndex;
                        shiftIndex = oldShiftIndex;
                    }
                    // The mapped value is returned, not the code.
                    return ((KeyEntry) normalEntries.get(i)).value;
                }

        } else{
            useNormal = false;
            for(int i = 0; i < shiftEntries.size(); i++)
                if(((KeyEntry) shiftEntries.get(i)).code == key) {
                    shiftIndex = i;
                    if(!commit) {
                        useNormal = oldUseNormal;
                        normalIndex = oldNormalIndex;
                        shiftIndex = oldShiftIndex;
                    }
                    return ((KeyEntry) shiftEntries.get(i)).value;
                }
        }

        // On a committed miss, useNormal stays on the list that was searched, while both cursors
        // stay as they were.
        if(!commit) {
            useNormal = oldUseNormal;
            normalIndex = oldNormalIndex;
            shiftIndex = oldShiftIndex;
        }
        return -1;
    }

    public final void add(int code, int value) {
        // This uses the same bits 4–7 test as find, so each entry lands in the list find will
        // later search.
        if((code & 0xf0) == 16)
            normalEntries.add(new KeyEntry(this, code, value));
        else
            shiftEntries.add(new KeyEntry(this, code, value));
    }

    public final boolean matches(int keyCode) {
        return mask == (0xff000 & keyCode);
    }

    public final int toggle() {
        // Toggling keeps both cursors, so each list resumes at its own position.
        useNormal = !useNormal;
        return current();
    }

    public final int next() {
        if(useNormal) {
            if(normalEntries == null || normalEntries.size() <= 0)
                return -1;
            // A single-entry list keeps its cursor. With three entries, cursor 2 wraps to 0.
            // Unlike current, this returns the value.
            if(normalEntries.size() > 1)
                normalIndex = (normalIndex + 1) % normalEntries.size();
            return ((KeyEntry) normalEntries.get(normalIndex)).value;
        }
        if(shiftEntries == null || shiftEntries.size() <= 0)
            return -1;
        if(shiftEntries.size() > 1)
            shiftIndex = (shiftIndex + 1) % shiftEntries.size();
        return ((KeyEntry) shiftEntries.get(shiftIndex)).value;
    }
}
