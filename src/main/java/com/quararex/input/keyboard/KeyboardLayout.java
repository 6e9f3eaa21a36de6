package com.quararex.input.keyboard;

import com.quararex.input.ChoiceState;
import com.quararex.input.InputModeState;
import com.quararex.input.trace.TraceKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A keyboard built by KeyboardFactory: rows of keys, then columns of keys, all placed by
 * fractions of the layout size.
 */
public class KeyboardLayout {
    final List rows = new ArrayList();
    final List columns = new ArrayList();
    /**
     * The keyboard element's attributes, the defaults of every key.
     */
    final Map attrs;
    boolean cacheable;
    boolean uiCandidates;
    private int width;
    private int height;
    private boolean reload;
    private final List keys = new ArrayList();

    KeyboardLayout(Map attrs) {
        this.attrs = attrs;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final boolean isCacheable() {
        return cacheable;
    }

    public final boolean hasUiCandidates() {
        return uiCandidates;
    }

    /**
     * True once after a toggle change showed or hid rows, so that the view draws the layout anew.
     */
    public final boolean needsReload() {
        boolean result = reload;
        reload = false;
        return result;
    }

    public final int getRowCount() {
        return rows.size();
    }

    /**
     * Null for a row that the toggle states hide.
     */
    public final KeyRow getRow(int index) {
        KeyRow row = (KeyRow) rows.get(index);
        return row.visible ? row : null;
    }

    public final int getColumnCount() {
        return columns.size();
    }

    public final KeyInfo getColumn(int index) {
        return (KeyInfo) columns.get(index);
    }

    public final Key getKey(int row, int index) {
        return (Key) ((KeyRow) rows.get(row)).keys.get(index);
    }

    /**
     * The keys of the shown rows and of the columns.
     */
    public final List getKeys() {
        return keys;
    }

    /**
     * Sets the pixel size and places every key, shifted by the offset fractions.
     */
    public final void resize(int width, int height, float offsetX, float offsetY) {
        this.width = width;
        this.height = height;
        for (int i = 0; i < rows.size(); i++) {
            List list = ((KeyRow) rows.get(i)).keys;
            for (int j = 0; j < list.size(); j++) {
                ((Key) list.get(j)).arrange(width, height, offsetX, offsetY);
            }
        }
        for (int i = 0; i < columns.size(); i++) {
            List list = ((KeyInfo) columns.get(i)).items;
            for (int j = 0; j < list.size(); j++) {
                ((Key) list.get(j)).arrange(width, height, offsetX, offsetY);
            }
        }
    }

    /**
     * The shown key at the point, or with nearest set the shown key whose centre is closest.
     */
    public final Key findKey(int x, int y, boolean nearest) {
        Key found = null;
        long best = Long.MAX_VALUE;
        for (int i = 0; i < keys.size(); i++) {
            Key key = (Key) keys.get(i);
            if (key.contains(x, y)) {
                return key;
            }
            long dx = (key.left + key.right) / 2 - x;
            long dy = (key.top + key.bottom) / 2 - y;
            if (nearest && dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                found = key;
            }
        }
        return found;
    }

    /**
     * Selects the toggle state id (0 for the keys' own look) on the keys whose code is one of
     * codes.
     * @return true when such a key has that state
     */
    public final boolean hasCode(int id, int[] codes) {
        boolean found = false;
        for (int i = 0; i < keys.size(); i++) {
            Key key = (Key) keys.get(i);
            for (int j = 0; j < codes.length; j++) {
                if (key.getBaseCode() == codes[j] && key.select(id)) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Applies the toggle ids in state.values: each key takes its first toggle state that is on,
     * and a row with an id shows in place of the rows at its y while that id is on. Letters are
     * capitals while caps (shift or caps lock) is on; the shift key shows it through ids 10 and
     * 11.
     */
    public final void applyToggleStates(ChoiceState state, InputModeState caps) {
        boolean changed = false;
        for (int i = 0; i < rows.size(); i++) {
            KeyRow row = (KeyRow) rows.get(i);
            boolean visible = row.id == 0 || isOn(state, row.id);
            for (int j = 0; j < rows.size() && row.id == 0; j++) {
                KeyRow other = (KeyRow) rows.get(j);
                if (other.id != 0 && other.y == row.y && isOn(state, other.id)) {
                    visible = false;
                }
            }
            changed |= row.visible != visible;
            row.visible = visible;
        }
        if (changed) {
            reload = true;
            collectKeys();
        }
        for (int i = 0; i < keys.size(); i++) {
            ((Key) keys.get(i)).selectFirst(state.values, state.count,
                    caps != null && caps.getType() != 0);
        }
    }

    private static boolean isOn(ChoiceState state, int id) {
        for (int i = 0; i < state.count; i++) {
            if (state.values[i] == id) {
                return true;
            }
        }
        return false;
    }

    final void collectKeys() {
        keys.clear();
        for (int i = 0; i < rows.size(); i++) {
            KeyRow row = (KeyRow) rows.get(i);
            if (row.visible) {
                keys.addAll(row.keys);
            }
        }
        for (int i = 0; i < columns.size(); i++) {
            keys.addAll(((KeyInfo) columns.get(i)).items);
        }
    }

    /**
     * The character keys shown, in view pixels; with relative set, without the resize offset.
     */
    public final List getTraceKeys(boolean relative) {
        List list = new ArrayList();
        for (int i = 0; i < keys.size(); i++) {
            Key key = (Key) keys.get(i);
            if (key.code > ' ') {
                int left = relative ? Math.round(key.x * width) : key.left;
                int top = relative ? Math.round(key.y * height) : key.top;
                list.add(new TraceKey(String.valueOf((char) key.code), (short) left, (short) top,
                        (short) key.getWidth(), (short) key.getHeight()));
            }
        }
        return list;
    }
}
