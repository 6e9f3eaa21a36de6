/*
 * A list row that draws an optional icon and one line of text. The row spans the screen width and
 * is one fifth of the keyboard height tall. setItem builds the text in the form prefix"name". If
 * that is too wide, the name is cut from the front and the cut is marked with "...". onDraw places
 * the icon in a square at the left of the row and the text after it.
 */
package com.quararex.input.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;

/**
 * 候选列表中条目的样式
 */
public class DragCandListItemView extends View
{
    private Drawable   icon;
    private String          text;
    private Paint           paint     = new Paint();


    public DragCandListItemView(final Context context, final AttributeSet set)
    {
        super(context, set);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimension(
                R.dimen.toolbar_candlistview_text_size));
        paint.setAntiAlias(true);
        setFocusable(false);
    }


    /**
     * Returns how many leading characters to drop so that the rest of the text plus "..." fits in
     * pixelLength. The kept suffix shrinks by one character per loop, but never below one
     * character. Example: with length 10, if a 6-character suffix is the first that fits, the
     * method returns 4. Text of length 0 or 1 returns 0.
     */
    private int fitTextLength(final String text, final float pixelLength)
    {
        final int length = text.length();
        if (length > 1)
        {
            int rightIndex = length;

            do
                rightIndex--;
            while (!(paint.measureText(text, length - rightIndex, length) + paint.measureText("...", 0, 3) <= pixelLength)
                   && rightIndex > 1);
            return length - rightIndex;
        }
        return 0;
    }


    /**
     * 设置条目的图标和显示文字
     * @param icon              条目的图标
     * @param curPrefix         当前前缀
     * @param name              显示的名字
     */
    public void setItem(final Drawable icon, final String curPrefix, final String name)
    {
        this.icon = icon;
        // With a null name, the prefix is shown alone, with no quotes.
        if (name == null)
            text = (curPrefix);
        else
        {
            // The available width is 90% of the screen width minus the icon column, which is as
            // wide as the row is tall.
            float formatWidth = ScreenLayout.getInstance().getScreenWidth() * 0.9f
                    - ScreenLayout.getInstance().getSkbHeight() / 5;

            text = curPrefix + "\"" + name + "\"";
            // The budget for the name subtracts the prefix and both quotes; the "..." width is
            // handled inside fitTextLength.
            if (paint.measureText(text) > formatWidth)
            {
                String baseText = curPrefix + "\"" + "...";
                text = baseText
                        + name.substring(fitTextLength(name, formatWidth
                                - paint.measureText(curPrefix + "\"\"")))
                        + "\"";
            }
        }
    }


    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        if (icon != null)
        {
            // The icon is inset by 10% of the row height on each side of a square whose side
            // equals the row height.
            final int iconLeft = (int)(ScreenLayout.getInstance().getSkbHeight() / 5 * 0.1f);
            final int iconRight = (int)(ScreenLayout.getInstance().getSkbHeight() / 5 * 0.9f);
            final int iconTop = (int)(ScreenLayout.getInstance().getSkbHeight() / 5 * 0.1f);
            final int iconBottom = (int)(ScreenLayout.getInstance().getSkbHeight() / 5 * 0.9f);
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            icon.draw(canvas);
        }

        if(text != null)
        {
            // Centres the font box vertically: a row of 60 px with top -20 and bottom 5 gives
            // (60-25)/2 + 20 = 37.
            int y = (ScreenLayout.getInstance().getSkbHeight() / 5 -
                (paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top))
                    / 2 - paint.getFontMetricsInt().top;
            // The text starts after the icon column plus one twentieth of the screen width.
            canvas.drawText(text, ScreenLayout.getInstance().getSkbHeight() / 5 + ScreenLayout.getInstance().getScreenWidth() / 20, y + 1, paint);
        }
    }


    @Override
        protected void onMeasure(final int widthMeasureSpec,
                                 final int heightMeasureSpec)
        {
            // The measure specs are ignored; the size comes only from the screen layout.
            setMeasuredDimension(ScreenLayout.getInstance().getScreenWidth(), ScreenLayout.getInstance().getSkbHeight() / 5);
        }
}
