/*
 * Pairs a key code with its mapped value and remembers the KeySubGroup that created it.
 */
package com.quararex.input;

final class KeyEntry{
    final KeySubGroup owner;
    public int code;
    public int value;

    public KeyEntry(KeySubGroup owner, int code, int value) {
        this.owner = owner;
        this.code = code;
        this.value = value;
    }
}
