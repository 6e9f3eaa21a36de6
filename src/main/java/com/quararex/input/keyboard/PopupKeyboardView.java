package com.quararex.input.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.quararex.input.SndaInput;

/**
 * Draws one KeyboardLayout, suggestions, and tracks a single pressedKey.
 */
public class PopupKeyboardView extends SoftKeyboardView
{

    public PopupKeyboardView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    @Override
    public final int handleTouch(int i, int j)
    {
        Key key = pressedKey;
        if(pressedKey != null && pressedKey.release(i - getPaddingLeft(), j - getPaddingTop()))
            invalidate();
        return 1;
    }

    @Override
    public final Key findKey(int i, int j, boolean flag)
    {
        // flag true is the move path: it marks only the old and new keys dirty and may report no
        // key.
        if(flag)
        {
            Key key = suggestions.findKey(i, j, true);
            if(key == pressedKey && key != null)
                return pressedKey;
            if(pressedKey != null)
                dirtyRect.union(pressedKey.left, pressedKey.top, pressedKey.right, pressedKey.bottom);
            if(key != null)
                dirtyRect.union(key.left, key.top, key.right, key.bottom);
            // keyState becomes 1 below when a press starts on a type 1 key. While it stays 1,
            // moves return null and leave pressedKey unchanged.
            if(keyState == 1)
                return null;
            // Sliding onto a type 1 key leaves no key pressed.
            if(key != null && key.info.type == 1)
                key = null;
            pressedKey = key;
        } else
        {
            pressedKey = suggestions.findKey(i, j, true);
            if(pressedKey == null)
                return null;
            if(pressedKey.info.type == 1)
                keyState = 1;
        }
        invalidate();
        return pressedKey;
    }

    @Override
    public final void dismissPopup(long l)
    {
        pressedKey = null;
        invalidate();
    }

    public final void setInputService(SndaInput sndainput)
    {
        inputService = sndainput;
    }

    @Override
    public final boolean setKeyboard(KeyboardLayout keyboardlayout, boolean flag)
    {
        // A null layout is rejected and the current keyboard is kept.
        if(keyboardlayout == null)
            return false;
        suggestions = keyboardlayout;
        currentKeyboard = suggestions;
        invalidate();
        return true;
    }

    @Override
    public final Key getKeyAt(int i, int j)
    {
        // Lookups take the move path, so they also change pressedKey.
        return findKey(i, j, true);
    }
}
