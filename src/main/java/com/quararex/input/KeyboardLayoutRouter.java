/*
 * Root of the key map: it holds KeyCategory groups by high nibble and an index for the current
 * one. put builds the tree lazily, and lookup selects the category, row and sub-group for a key.
 * The navigation and read methods delegate to the current category. advance cycles categories,
 * stepping over one whose high nibble is 3. When it moves from a category-1 code into a category-2
 * category, it may advance one row, depending on the service's IME state.
 */
package com.quararex.input;

import com.quararex.input.setting.SettingStore;

import java.util.ArrayList;

final class KeyboardLayoutRouter {
    private int index;
    private ArrayList groups;
    private SndaInput input;

    public KeyboardLayoutRouter(SndaInput input) {
        groups = new ArrayList();
        this.input = input;
    }

    public final int advance() {
        // Both flags describe the code before moving: whether it is in category 0x10000000, and
        // whether its row bits equal 0x100000.
        boolean alphaWasCurrent = (currentCode() & 0xf0000000) == 0x10000000;
        boolean wasMainSub = (currentCode() & 0xff00000) == 0x100000;
        currentCode();
        index++;
        index %= groups.size();
        // Categories of type 0x30000000 are skipped when cycling
        if((0xf0000000 & ((KeyCategory) groups.get(index)).getKeyMask()) == 0x30000000)
            index++;
        index %= groups.size();
        boolean isAlpha = (0xf0000000 & ((KeyCategory) groups.get(index)).getKeyMask()) == 0x20000000;
        if(alphaWasCurrent && isAlpha) {
            // Without a service, or with an IME state other than 1, the row advances once only if
            // its 0x100000 status differs from the previous code's. With state 1, it advances once
            // whenever the row is not 0x100000.
            if(input == null || input.getImeCore().getImeState() != 1) {
                boolean hasMainSub = (currentCode() & 0xff00000) == 0x100000;
                if(hasMainSub != wasMainSub)
                    nextGroup();
            } else if((currentCode() & 0xff00000) != 0x100000)
                nextGroup();
            SettingStore.isDisabledFeature();
        }

        return ((KeyCategory) groups.get(index)).currentCode();
    }

    public final int lookup(int key, boolean commit) {
        int oldIndex = index;
        for(int i = 0; i < groups.size(); i++)
            if(((KeyCategory) groups.get(i)).matches(key)) {
                // As in the lower tiers, a hit moves index even when commit is false.
                index = i;
                return ((KeyCategory) groups.get(i)).lookup(key, commit);
            }

        if(!commit)
            index = oldIndex;
        return -1;
    }

    public final void put(int key, int mapping) {
        for(int i = 0; i < groups.size(); i++) {
            if(((KeyCategory) groups.get(i)).matches(key)) {
                ((KeyCategory) groups.get(i)).put(key, mapping);
                return;
            }
        }

        // A new category is appended, so advance cycles categories in the order their first keys
        // were put.
        KeyCategory entry = new KeyCategory(key);
        entry.put(key, mapping);
        groups.add(entry);
    }

    public final int nextGroup() {
        return ((KeyCategory) groups.get(index)).nextGroup();
    }

    public final int nextKey() {
        return ((KeyCategory) groups.get(index)).nextKey();
    }

    public final int toggleShift() {
        return ((KeyCategory) groups.get(index)).toggleShift();
    }

    public final int cycleCandidate() {
        return ((KeyCategory) groups.get(index)).cycleCandidate();
    }

    public final int currentCode() {
        return ((KeyCategory) groups.get(index)).currentCode();
    }

    /**
     * Returns the current row mask of the category whose mask is exactly 0x10000000, or 0x200000
     * when no such category exists.
     */
    public final int defaultCode() {
        for(int i = 0; i < groups.size(); i++) {
            if(((KeyCategory) groups.get(i)).keyMask == 0x10000000)
                return ((KeyCategory) groups.get(i)).currentMask();
        }

        return 0x200000;
    }
}
