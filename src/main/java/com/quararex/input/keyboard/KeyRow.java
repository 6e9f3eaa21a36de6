package com.quararex.input.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of keys. A row with an id is an alternative to the rows at the same y: it is shown only
 * while that toggle id is on, and then hides them.
 */
final class KeyRow {
    final List keys = new ArrayList();
    int id;
    float y;
    boolean visible;
}
