package com.quararex.input.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.quararex.input.SndaInput;

/**
 * Draws one KeyboardLayout and tracks a single currentKey.
 */
public class PopupKeyboardView extends SoftKeyboardView
{

    public PopupKeyboardView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    @Override
    public final int handleTouch(int x, int y)
    {
        if(currentKey != null && currentKey.contains(x - getPaddingLeft(), y - getPaddingTop()))
            invalidate();
        return 1;
    }

    @Override
    public final Key findKey(int x, int y, boolean moving)
    {
        // moving true is the move path: it marks only the old and new keys dirty and may report no
        // key.
        if(moving)
        {
            Key key = mainLayout.findKey(x, y, true);
            if(key == currentKey && key != null)
                return currentKey;
            if(currentKey != null)
                dirtyRect.union(currentKey.left, currentKey.top, currentKey.right, currentKey.bottom);
            if(key != null)
                dirtyRect.union(key.left, key.top, key.right, key.bottom);
            // keyboardType becomes 1 below when a press starts on a type 1 key. While it stays 1,
            // moves return null and leave currentKey unchanged.
            if(keyboardType == 1)
                return null;
            // Sliding onto a type 1 key leaves no key pressed.
            if(key != null && key.info.type == 1)
                key = null;
            currentKey = key;
        } else
        {
            currentKey = mainLayout.findKey(x, y, true);
            if(currentKey == null)
                return null;
            if(currentKey.info.type == 1)
                keyboardType = 1;
        }
        invalidate();
        return currentKey;
    }

    @Override
    public final void dismissPopup(long delayMillis)
    {
        currentKey = null;
        invalidate();
    }

    public final void setInputService(SndaInput sndainput)
    {
        inputMethod = sndainput;
    }

    @Override
    public final boolean setKeyboard(KeyboardLayout layout, boolean keep)
    {
        // A null layout is rejected and the current keyboard is kept.
        if(layout == null)
            return false;
        mainLayout = layout;
        activeLayout = mainLayout;
        invalidate();
        return true;
    }

    @Override
    public final Key getKeyAt(int x, int y)
    {
        // Lookups take the move path, so they also change currentKey.
        return findKey(x, y, true);
    }
}
