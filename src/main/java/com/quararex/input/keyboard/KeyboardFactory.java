package com.quararex.input.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;

import com.quararex.input.ScreenLayout;
import com.quararex.input.log.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds KeyboardLayouts from the keyboard XMLs and keeps one per cache id.
 *
 * The XML form: a keyboard element holds row and column elements, which hold key elements, which
 * may hold toggle elements. Positions and sizes are fractions of the keyboard size: a row sets y
 * and the start x, and its keys follow one another from there unless a key sets its own x; a
 * column sets x and the start y, and its keys follow one another downward. Any other attribute of
 * the keyboard, row or column is the default of its keys. A row with an id is shown instead of the
 * rows at its y while that toggle id is on. A toggle element gives the attributes a key takes while
 * its id is on. See Key for the key attributes.
 */
public final class KeyboardFactory {
    private static KeyboardFactory instance;
    private final Map cache = new HashMap();

    public static KeyboardFactory getInstance() {
        if (instance == null) {
            instance = new KeyboardFactory();
        }
        return instance;
    }

    public final void clearCache() {
        cache.clear();
    }

    /**
     * The layout of the keyboard XML at this pixel size. The same object comes back for the same
     * cache id until the size changes or the cache is cleared. An id of -1 (no layout) gives null.
     */
    public final KeyboardLayout getKeyboard(int xmlId, int cacheId, int width, int height,
            Context context) {
        if (xmlId == -1) {
            return null;
        }
        KeyboardLayout layout = (KeyboardLayout) cache.get(Integer.valueOf(cacheId));
        if (layout == null || layout.getWidth() != width || layout.getHeight() != height) {
            layout = load(context.getResources(), xmlId);
            layout.resize(width, height, 0, 0);
            cache.put(Integer.valueOf(cacheId), layout);
        }
        return layout;
    }

    /**
     * A one-row layout with a key for each character of the key's popup characters, each as
     * large as the key (narrower where the row would be wider than the screen), in the look of
     * the key's keyboard.
     */
    final KeyboardLayout getPopupKeyboard(Key key, Resources res) {
        KeyboardLayout owner = key.info.owner;
        KeyboardLayout layout = new KeyboardLayout(owner.attrs);
        KeyRow row = new KeyRow();
        row.visible = true;
        int count = key.popupChars.length();
        for (int i = 0; i < count; i++) {
            Map attrs = new HashMap(owner.attrs);
            attrs.put("code", String.valueOf((int) key.popupChars.charAt(i)));
            Key item = new Key(layout, attrs, res);
            item.x = (float) i / count;
            item.offsetWidth = 1.0f / count;
            item.offsetHeight = 1;
            row.keys.add(item);
        }
        layout.rows.add(row);
        layout.collectKeys();
        layout.resize(Math.min(key.getWidth() * count, ScreenLayout.getInstance().getScreenWidth()),
                key.getHeight(), 0, 0);
        return layout;
    }

    private KeyboardLayout load(Resources res, int xmlId) {
        XmlResourceParser parser = res.getXml(xmlId);
        KeyboardLayout layout = null;
        Map group = null;
        KeyRow row = null;
        KeyInfo column = null;
        Key key = null;
        // x of the next key in a row, y of the next key in a column
        float next = 0;
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser
                    .next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                Map attrs = new HashMap();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    int id = parser.getAttributeResourceValue(i, 0);
                    attrs.put(parser.getAttributeName(i), id != 0 ? "@" + id : parser
                            .getAttributeValue(i));
                }
                if ("keyboard".equals(tag)) {
                    layout = new KeyboardLayout(attrs);
                    layout.cacheable = !"false".equals(attrs.get("cacheable"));
                    layout.uiCandidates = "true".equals(attrs.get("uiCandidates"));
                } else if ("row".equals(tag) || "column".equals(tag)) {
                    group = new HashMap(layout.attrs);
                    group.putAll(attrs);
                    if ("row".equals(tag)) {
                        row = new KeyRow();
                        row.id = Key.toInt(attrs, "id", 0);
                        row.visible = row.id == 0;
                        row.y = Key.toFloat(group, "y", 0);
                        layout.rows.add(row);
                        column = null;
                        next = Key.toFloat(group, "x", 0);
                    } else {
                        column = new KeyInfo(layout);
                        column.items = new ArrayList();
                        layout.columns.add(column);
                        row = null;
                        next = Key.toFloat(group, "y", 0);
                    }
                } else if ("key".equals(tag)) {
                    Map merged = new HashMap(group);
                    merged.putAll(attrs);
                    key = new Key(layout, merged, res);
                    key.offsetWidth = Key.toFloat(merged, "width", 0.1f);
                    key.offsetHeight = Key.toFloat(merged, "height", 0.2f);
                    key.x = Key.toFloat(merged, "x", 0);
                    key.y = Key.toFloat(merged, "y", 0);
                    if (row != null) {
                        if (!attrs.containsKey("x")) {
                            key.x = next;
                        }
                        next = key.x + key.offsetWidth;
                        row.keys.add(key);
                    } else {
                        if (!attrs.containsKey("y")) {
                            key.y = next;
                        }
                        next = key.y + key.offsetHeight;
                        column.items.add(key);
                    }
                } else if ("toggle".equals(tag)) {
                    key.addToggle(Key.toInt(attrs, "id", 0), attrs);
                }
            }
        } catch (XmlPullParserException e) {
            Logger.error("keyboard xml " + xmlId + " -- " + e.toString());
        } catch (IOException e) {
            Logger.error("keyboard xml " + xmlId + " -- " + e.toString());
        } finally {
            parser.close();
        }
        layout.collectKeys();
        return layout;
    }

    /**
     * A bitmap with alpha for the cached keys, or null when it cannot be allocated.
     */
    public final Bitmap createBitmap(int width, int height) {
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The aeviou overlay is drawn with alpha over the keyboard, like the key cache.
     */
    public final Bitmap createAeviouBitmap(int width, int height) {
        return createBitmap(width, height);
    }
}
