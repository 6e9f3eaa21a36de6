/*
 * Holds a start offset, a count and an eight-slot value array, all public and mutable.
 */
package com.quararex.input;

public final class ChoiceState {
    public int start;
    public int count;
    public int values[];

    public ChoiceState() {
        values = new int[8];
    }
}
