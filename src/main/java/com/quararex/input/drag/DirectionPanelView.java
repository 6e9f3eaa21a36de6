/*
 * Draws a ring with a selector icon whose position follows the current direction, and starts or
 * stops key repeat when the direction changes. setDirection is the only method that changes
 * direction, and onDraw reads it, so a redraw follows each change. All selector offsets are
 * fractions of the ring height, which is derived from the keyboard body height.
 */
package com.quararex.input.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;

/**
 * 方向板，根据选中的方向绘制选择图标
 */
public class DirectionPanelView extends View
{

    /**
     * Both drawables are loaded once, at construction, from the view's resources.
     */
    private Drawable   cursorZoneDrawable = getResources().getDrawable(
                                                  R.drawable.toolbar_cursorzone_bg);
    private Drawable   selectorDrawable   = getResources().getDrawable(
                                                  R.drawable.toolbar_selector_icon);
    private int        direction;


    public DirectionPanelView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * 方向变化更新选择图标位置
     * @param   newDirection   选中的方向，0中间,1左,2上,3右,4下,5远左,6远右
     * @param   manager     按键重复服务
     * @param   fromCDPad   是否延迟重绘
     */
    public boolean setDirection(final int newDirection,
                                final KeyRepeatHandler manager, final boolean fromCDPad)
    {
        // A repeated direction returns false, with no redraw and no change to key repeat.
        if (this.direction == newDirection)
            return false;
        this.direction = newDirection;
        // Changes coming from the pad redraw after 100 ms; other changes redraw at once.
        if(fromCDPad)
        	this.postInvalidateDelayed(100);
        else
        	invalidate();

        // Only far left (5) and far right (6) start repeating, with codes 1 and 2; any other
        // direction cancels repeat.
        if (direction == 5)
            manager.startRepeat(1);
        else if (direction == 6)
            manager.startRepeat(2);
        else
            manager.cancel();

        return true;
    }


    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        // ring
        int width, height;
        // The ring height is 0.54 of the keyboard body height, so a body of 500 px gives 270. The
        // width keeps the drawable's aspect ratio: an intrinsic size of 200×100 gives 540.
        height = (int)(ScreenLayout.getInstance().getKeyboardBodyHeight() * 0.6f * 0.9f);
        width = cursorZoneDrawable.getIntrinsicWidth() * height
                / cursorZoneDrawable.getIntrinsicHeight();
        cursorZoneDrawable.setBounds(getWidth() / 2 - width / 2, getHeight() / 2
                - height / 2, getWidth() / 2 + width / 2, getHeight() / 2 + height
                / 2);
        cursorZoneDrawable.draw(canvas);

        // selector
        int x = 0, y = 0;
        // Near directions move the selector 0.3 of the ring height from the centre and far
        // directions move it 0.6, so a ring of 270 px gives offsets of 81 and 162 px.
        switch (direction)
        {
            case 0:
                x = getWidth() / 2;
                y = getHeight() / 2;
                break;

            case 1:
                x = (int)(getWidth() / 2 - height * .3f);
                y = getHeight() / 2;
                break;

            case 2:
                x = getWidth() / 2;
                y = (int)(getHeight() / 2 - height * .3f);
                break;

            case 3:
                x = (int)(getWidth() / 2 + height * .3f);
                y = getHeight() / 2;
                break;

            case 4:
                x = getWidth() / 2;
                y = (int)(getHeight() / 2 + height * .3f);
                break;

            case 5:
                x = (int)(getWidth() / 2 - height * .6f);
                y = getHeight() / 2;
                break;

            case 6:
                x = (int)(getWidth() / 2 + height * .6f);
                y = getHeight() / 2;
                break;

            // Unknown directions put the selector at the centre, as direction 0 does.
            default:
                x = getWidth() / 2;
                y = getHeight() / 2;
                break;
        }
        // The selector is a square about a third of the ring height on a side, because height/6
        // uses integer division: 270 gives a half-side of 45.
        selectorDrawable.setBounds(x - height / 6, y - height / 6, x + height / 6, y
                + height / 6);
        selectorDrawable.draw(canvas);

    }

}
