/*
 * Turns a key's XML attribute map into ready-to-draw state. select and selectFirst choose the base
 * map or a merged toggle map and reload only when the state or the case changes, load parses each
 * attribute with its default, and arrange converts layout fractions to pixel bounds. Text, hint
 * and popup sizes are height fractions turned into pixels from the current bounds, so they are
 * zero until arrange has run.
 */
package com.quararex.input.keyboard;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One key of a KeyboardLayout. x, y and the offset sizes are fractions of the layout size; left,
 * top, right and bottom are pixels set by arrange. Text sizes and label offsets are fractions of
 * the key size. The look comes from the key's attributes, or from those of the toggle state
 * selected with select.
 */
public class Key {
    /**
     * Balloon shown over a pressed key. textSize is in pixels.
     */
    public static final class PopupStyle {
        public Drawable background;
        /**
         * Recomputed from popupTextSize times the key height in both load and arrange, so it
         * follows every resize.
         */
        public int textSize;
        public int textColor;
    }

    /**
     * Built with the owner layout; each reload writes its type and, from the group attribute, its
     * code.
     */
    final KeyInfo info;
    public int code;
    public String labelText;
    public Drawable icon;
    public String altLabel;
    /**
     * Fractions of the layout size set by the factory; arrange adds the layout offset before
     * scaling to pixels.
     */
    public float x;
    public float y;
    /**
     * Pixel bounds, zero until arrange runs, so getWidth, getHeight and the size getters return
     * zero before then.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
    public float scale;
    /**
     * Size as layout fractions; arrange adds them to x and y to get right and bottom.
     */
    float offsetWidth;
    float offsetHeight;
    /**
     * One popup key per character; null when the popup attribute is absent.
     */
    String popupChars;

    private final Resources res;
    /**
     * Map for state 0, and the base that every toggle map is merged over.
     */
    private final Map attrs;
    /**
     * Parallel lists: the toggle id at index i belongs to the merged map at index i.
     */
    private final List toggleIds = new ArrayList();
    private final List toggleAttrs = new ArrayList();
    /**
     * Starts at -1 so the constructor's select(0) differs from it and loads the base attributes.
     */
    private int state = -1;
    private boolean upperCase;
    private final PopupStyle popupStyle = new PopupStyle();
    /**
     * Kept as a height fraction so arrange can recompute the pixel popup size after a resize.
     */
    private float popupTextSize;
    private String hint;
    private String text;
    private String altText;
    private String tapChars;
    private Drawable hintIcon;
    private Drawable previewIcon;
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private int textColor;
    private int pressedColor;
    private int hintColor;
    private int pressedHintColor;
    private int shadowColor;
    private int hintShadowColor;
    private int shadowOffset;
    private int hintShadowOffset;
    private float textSize;
    private float hintTextSize;
    private float labelOffsetX;
    private float labelOffsetY;
    private float hintOffsetX;
    private float hintOffsetY;
    private int behavior;

    /**
     * attrs maps attribute names to their XML text; resource references are kept as "@" plus the
     * id.
     */
    Key(KeyboardLayout owner, Map attrs, Resources res) {
        info = new KeyInfo(owner);
        this.attrs = attrs;
        this.res = res;
        // Must follow the assignments of attrs and res, since load reads both.
        select(0);
    }

    final void addToggle(int id, Map toggle) {
        // The toggle's entries overlay a copy of the base map, so a toggle needs only the
        // attributes it changes.
        Map merged = new HashMap(attrs);
        merged.putAll(toggle);
        toggleIds.add(Integer.valueOf(id));
        toggleAttrs.add(merged);
    }

    /**
     * Shows the toggle state with this id, or the key's own attributes for 0.
     * @return false when the key has no such state
     */
    final boolean select(int id) {
        return select(id, upperCase);
    }

    private boolean select(int id, boolean upper) {
        // Boxed so List.indexOf compares by Integer.equals; -1 for an id never added.
        int index = toggleIds.indexOf(Integer.valueOf(id));
        // Id 0 always succeeds with the base map; any other unknown id leaves the current state as
        // it is.
        if (id != 0 && index < 0) {
            return false;
        }
        // Selecting the same id with the same case twice parses the map only once.
        if (state != id || upperCase != upper) {
            state = id;
            upperCase = upper;
            // For id 0 the index is -1, so the base map is used instead of reading the list.
            load(id == 0 ? attrs : (Map) toggleAttrs.get(index));
        }
        return true;
    }

    /**
     * Selects the first toggle state whose id is among the first count values, else the key's own
     * attributes. With upper set, a key for a small letter takes the capital letter.
     */
    final void selectFirst(int[] values, int count, boolean upper) {
        // Toggle order wins over value order: with toggles 3 then 7 and values 7 then 3, id 3 is
        // chosen.
        for (int i = 0; i < toggleIds.size(); i++) {
            int id = ((Integer) toggleIds.get(i)).intValue();
            // Only the first count values are read, so the array may be longer than that.
            for (int j = 0; j < count; j++) {
                if (values[j] == id) {
                    select(id, upper);
                    return;
                }
            }
        }
        select(0, upper);
    }

    final int getBaseCode() {
        // Reads the base map, so the selected toggle and the case have no effect here.
        return toInt(attrs, "code", 0);
    }

    private void load(Map a) {
        // Every field is reassigned, so nothing from the previous state carries over.
        code = toInt(a, "code", 0);
        labelText = (String) a.get("label");
        // A code above space with no label shows its own character, for example 97 gives "a";
        // codes of 32 or below get no label.
        if (labelText == null && code > ' ') {
            labelText = String.valueOf((char) code);
        }
        hint = (String) a.get("hint");
        text = (String) a.get("text");
        altText = (String) a.get("altText");
        altLabel = (String) a.get("altLabel");
        tapChars = (String) a.get("tapChars");
        popupChars = (String) a.get("popup");
        icon = toDrawable(a, "icon");
        hintIcon = toDrawable(a, "hintIcon");
        previewIcon = toDrawable(a, "previewIcon");
        normalDrawable = toDrawable(a, "background");
        pressedDrawable = toDrawable(a, "pressedBackground");
        textColor = toColor(a, "textColor", Color.WHITE);
        // Colour defaults chain, so textColor must be parsed first: pressed and hint colours fall
        // back to it, and the pressed hint colour falls back to hintColor.
        pressedColor = toColor(a, "pressedColor", textColor);
        hintColor = toColor(a, "hintColor", textColor);
        pressedHintColor = toColor(a, "pressedHintColor", hintColor);
        shadowColor = toColor(a, "shadowColor", 0);
        hintShadowColor = toColor(a, "hintShadowColor", 0);
        shadowOffset = toInt(a, "shadowOffset", 0);
        hintShadowOffset = toInt(a, "hintShadowOffset", 0);
        // A default of 0.5 means half the key height in pixels once getTextSize scales it.
        textSize = toFloat(a, "textSize", 0.5f);
        hintTextSize = toFloat(a, "hintTextSize", 0.3f);
        labelOffsetX = toFloat(a, "labelOffsetX", 0);
        labelOffsetY = toFloat(a, "labelOffsetY", 0);
        hintOffsetX = toFloat(a, "hintOffsetX", 0);
        hintOffsetY = toFloat(a, "hintOffsetY", 0);
        behavior = toInt(a, "behavior", 0);
        info.type = toInt(a, "type", 0);
        info.code = toInt(a, "group", 0);
        scale = toFloat(a, "scale", 1);
        popupStyle.background = toDrawable(a, "popupBackground");
        popupStyle.textColor = toColor(a, "popupTextColor", textColor);
        popupTextSize = toFloat(a, "popupTextSize", 0.6f);
        // Gives 0 while the bounds are unset; arrange recomputes it once the height is known.
        popupStyle.textSize = (int) (popupTextSize * getHeight());
        // labelText cannot be null here, since a letter code is above space and so a label was
        // derived; the whole label is upper-cased, so "ab" becomes "AB".
        if (upperCase && code >= 'a' && code <= 'z') {
            code = Character.toUpperCase((char) code);
            labelText = labelText.toUpperCase();
        }
    }

    static int toInt(Map a, String name, int def) {
        String v = (String) a.get(name);
        // Only an absent attribute gives the default; a non-numeric value throws
        // NumberFormatException.
        return v == null ? def : Integer.parseInt(v);
    }

    static float toFloat(Map a, String name, float def) {
        String v = (String) a.get(name);
        return v == null ? def : Float.parseFloat(v);
    }

    private static int toColor(Map a, String name, int def) {
        String v = (String) a.get(name);
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        return v == null ? def : Color.parseColor(v);
    }

    private Drawable toDrawable(Map a, String name) {
        String v = (String) a.get(name);
        // The parser stores resource references as "@" plus the id, so the first character is
        // dropped; "@42" loads drawable 42.
        return v == null ? null : res.getDrawable(Integer.parseInt(v.substring(1)));
    }

    /**
     * Sets the pixel bounds from the fractions, shifted by the offset fractions.
     */
    final void arrange(int width, int height, float offsetX, float offsetY) {
        // Each edge is rounded separately so neighbours stay flush: at width 480, x 0.1 and width
        // fraction 0.1 give left 48 and right 96, and 96 is also the next key's left.
        left = Math.round((x + offsetX) * width);
        top = Math.round((y + offsetY) * height);
        right = Math.round((x + offsetX + offsetWidth) * width);
        bottom = Math.round((y + offsetY + offsetHeight) * height);
        // Repeated from load because the height is only known now.
        popupStyle.textSize = (int) (popupTextSize * getHeight());
    }

    public final boolean contains(int px, int py) {
        // Bounds are half-open, so a point on a shared edge hits only one key.
        return px >= left && px < right && py >= top && py < bottom;
    }

    public final boolean isFunction() {
        // Negative codes are functions, positive codes are characters, and a zero code counts as
        // text only when text is set.
        return code < 0;
    }

    public final boolean isCharacter() {
        return code > 0;
    }

    public final boolean isText() {
        return code == 0 && text != null;
    }

    /**
     * The text to commit: the text attribute, or the character of a character key.
     */
    public final String getText() {
        // For example, code 65 without a text attribute commits "A".
        if (text == null && code > 0) {
            return String.valueOf((char) code);
        }
        return text;
    }

    public final int getCode() {
        return code;
    }

    public final String getLabel() {
        return labelText;
    }

    public final String getHint() {
        return hint;
    }

    public final String getAltText() {
        return altText;
    }

    public final String getTapChars() {
        return tapChars;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final Drawable getHintIcon() {
        return hintIcon;
    }

    public final Drawable getPreviewIcon() {
        return previewIcon;
    }

    public final Drawable getNormalDrawable() {
        return normalDrawable;
    }

    public final Drawable getPressedDrawable() {
        return pressedDrawable;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final int getPressedColor() {
        return pressedColor;
    }

    public final int getHintColor() {
        return hintColor;
    }

    public final int getPressedHintColor() {
        return pressedHintColor;
    }

    public final int getShadowColor() {
        return shadowColor;
    }

    public final int getHintShadowColor() {
        return hintShadowColor;
    }

    public final int getShadowOffset() {
        return shadowOffset;
    }

    public final int getHintShadowOffset() {
        return hintShadowOffset;
    }

    public final float getTextSize() {
        // Pixels follow the current height: 0.5 on an 80-pixel key gives 40.
        return textSize * getHeight();
    }

    public final float getHintTextSize() {
        return hintTextSize * getHeight();
    }

    public final float getLabelOffsetX() {
        return labelOffsetX;
    }

    public final float getLabelOffsetY() {
        return labelOffsetY;
    }

    public final float getHintOffsetX() {
        return hintOffsetX;
    }

    public final float getHintOffsetY() {
        return hintOffsetY;
    }

    public final int getBehavior() {
        return behavior;
    }

    public final PopupStyle getPopupStyle() {
        return popupStyle;
    }

    public final int getWidth() {
        return right - left;
    }

    public final int getHeight() {
        return bottom - top;
    }

    /**
     * These are the layout fractions, not pixels; getWidth and getHeight give the pixel size.
     */
    public final float getOffsetWidth() {
        return offsetWidth;
    }

    public final float getOffsetHeight() {
        return offsetHeight;
    }
}
