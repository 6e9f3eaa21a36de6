/*
 * Tracks an input mode as a type, a level and an enabled flag, of which only the type is readable.
 * setMode maps 1 to level 10 and 2 to level 11, both enabled. Any other value, including 0, resets
 * to type 0, level 0, disabled.
 */
package com.quararex.input;

public final class InputModeState {
    private int type = 0;
    private int level = 0;
    private boolean enabled = false;

    public final int getType() {
        return type;
    }

    public final void setMode(int mode) {
        switch(mode) {
            case 1:
                type = 1;
                level = 10;
                enabled = true;
                return;

            case 2:
                type = 2;
                level = 11;
                enabled = true;
                return;

            case 0:
            default:
                type = 0;
                level = 0;
                enabled = false;
                return;
        }
    }
}
