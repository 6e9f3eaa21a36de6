/*
 * Shows a full-screen overlay for picking the keyboard size from 0 to 10 by dragging a dashed
 * horizontal line. Touch positions are clamped to the band between the expanded keyboard top and
 * the composing area and turned into a value. The value is drawn with a ruler and a label box that
 * slide in according to the animation progress. bind must run before touch input so the popup can
 * be dismissed. Lifting the finger stores the value in SettingStore, asks the input service to
 * refresh the keyboard and closes the popup; cancel or any other action only closes it.
 */
package com.quararex.input.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SndaInput;
import com.quararex.input.setting.SettingStore;

public class ResizeKbPanelView extends View {
    SndaInput inputService;
    private PopupWindow popup;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its getProgress sets the horizontal offset of the ruler and the label in onDraw; refresh
     * restarts it.
     */
    private final AnimationHandler ratioHelper;
    private final Paint textPaint = new Paint();
    private Paint.FontMetrics fontMetrics;
    private Drawable rulerDrawable;
    private Drawable overlayDrawable;
    /**
     * Padding values are cached once from the two drawables. onDraw uses them to stretch the ruler
     * and to centre the label inside the overlay box.
     */
    private int rulerPaddingTop;
    private int rulerPaddingBottom;
    private int overlayPaddingTop;
    private int overlayPaddingBottom;
    private int overlayPaddingLeft;
    private int overlayPaddingRight;
    private int lineY;
    private int measuredValue;

    public ResizeKbPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFF00FF00);
        linePaint.setStrokeWidth(3);
        linePaint.setPathEffect(new DashPathEffect(new float[]{ 8, 4 }, 1));

        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(getResources().getDimension(R.dimen.normaltext_qwerty_size));
        fontMetrics = textPaint.getFontMetrics();

        rulerDrawable = getResources().getDrawable(R.drawable.ruler);
        overlayDrawable = getResources().getDrawable(R.drawable.measurement_overlay);
        Rect padding = new Rect();
        rulerDrawable.getPadding(padding);
        rulerPaddingTop = padding.top;
        rulerPaddingBottom = padding.bottom;
        Rect padding2 = new Rect();
        overlayDrawable.getPadding(padding2);
        overlayPaddingTop = padding2.top;
        overlayPaddingBottom = padding2.bottom;
        overlayPaddingLeft = padding2.left;
        overlayPaddingRight = padding2.right;

        ratioHelper = new AnimationHandler(this);
        setBackgroundColor(0xAD000000);
    }

    /**
     * Redraws only when the line row or the value actually changes, so repeated move events at the
     * same spot add no work.
     */
    private void setLinePosition(int newlineY, int newmeasured) {
        if (lineY != newlineY) {
            lineY = newlineY;
            invalidate();
        }
        if (measuredValue != newmeasured) {
            measuredValue = newmeasured;
            invalidate();
        }
    }

    public final void refresh() {
        // The line starts at the current keyboard top, which is screen height minus keyboard
        // height, to match the stored size.
        lineY = ScreenLayout.getInstance().getScreenHeight() - ScreenLayout.getInstance().getSkbHeight();
        measuredValue = SettingStore.getSkbSize();
        ratioHelper.start();
        invalidate();
    }

    public final void bind(SndaInput service, PopupWindow panel) {
        inputService = service;
        popup = panel;

        lineY = ScreenLayout.getInstance().getScreenHeight() - ScreenLayout.getInstance().getSkbHeight();
        measuredValue = SettingStore.getSkbSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ruler is one twelfth of the view wide, with its left edge at width/12 × (progress −
        // 1). With width 1200, progress 0 spans −100 to 0, off screen, and progress 1 spans 0 to
        // 100.
        rulerDrawable.setBounds((int) (getWidth() / 12 * (ratioHelper.getProgress() - 1)), getHeight() - ScreenLayout.getInstance().getSkbHeightExpanded() * 2 + ScreenLayout.getInstance().getComposingHeight() - rulerPaddingTop, (int) (getWidth() / 12 * ratioHelper.getProgress()), getHeight() - ScreenLayout.getInstance().getComposingHeight() * 2 + ScreenLayout.getInstance().getSkbHeightExpanded() + rulerPaddingBottom);
        rulerDrawable.draw(canvas);
        // The label box is shifted right by width × (1 − progress). At progress 1 it spans
        // width/12 to width/4, with its bottom on the line.
        overlayDrawable.setBounds((int) (getWidth() / 12 + getWidth() * (1 - ratioHelper.getProgress())), lineY - overlayDrawable.getIntrinsicHeight(), (int) (getWidth() / 4 + getWidth() * (1 - ratioHelper.getProgress())), lineY);
        overlayDrawable.draw(canvas);
        // The number is centred horizontally in a box width/6 wide, less the side padding. It is
        // centred vertically in the box's padded height using the font's top and bottom metrics,
        // shifted down by −top to reach the baseline.
        canvas.drawText(String.valueOf(measuredValue), getWidth() / 12 + ((getWidth() / 6 + overlayPaddingLeft - overlayPaddingRight - textPaint.measureText(String.valueOf(measuredValue))) / 2) + (float) getWidth() * (float) (1 - ratioHelper.getProgress()), lineY - overlayDrawable.getIntrinsicHeight() + (overlayDrawable.getIntrinsicHeight() - overlayPaddingTop - overlayPaddingBottom - (fontMetrics.bottom - fontMetrics.top)) / 2 + overlayPaddingTop - fontMetrics.top, textPaint);
        canvas.drawLine(0, lineY, getWidth(), lineY, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The panel measures to the full screen size whatever specs are passed in.
        setMeasuredDimension(ScreenLayout.getInstance().getScreenWidth(), ScreenLayout.getInstance().getScreenHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int touchY = (int) motionEvent.getY();
        // Clamps y to the range from height − expanded keyboard height to height − composing
        // height.
        if (touchY < getHeight() - ScreenLayout.getInstance().getSkbHeightExpanded()) {
            touchY = getHeight() - ScreenLayout.getInstance().getSkbHeightExpanded();
        } else if (touchY > getHeight() - ScreenLayout.getInstance().getComposingHeight()) {
            touchY = getHeight() - ScreenLayout.getInstance().getComposingHeight();
        }

        int total = ScreenLayout.getInstance().getSkbHeightExpanded() - ScreenLayout.getInstance().getComposingHeight();
        int measured = getHeight() - ScreenLayout.getInstance().getComposingHeight() - touchY;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Worked example: with height 1000, expanded 400 and composing 100, touches clamp
                // to 600–900 and total is 300. A touch at 750 gives measured 150 and value
                // round(5.0) = 5. The top of the band gives 10 and the bottom gives 0.
                setLinePosition(touchY, (int) Math.round(measured * 10.0 / total));
                break;
            case MotionEvent.ACTION_UP:
                setLinePosition(touchY, (int) Math.round(measured * 10.0 / total));
                // The value is saved only on release; earlier events just move the line.
                SettingStore.setSkbSize((int) Math.round(measured * 10.0 / total));
                if (inputService != null) {
                    inputService.refreshKeyboard();
                }
                popup.dismiss();
                break;
            case MotionEvent.ACTION_CANCEL:
                popup.dismiss();
                break;
            default:
                popup.dismiss();
                break;
        }

        // Every event is consumed, so nothing under the overlay receives touches.
        return true;
    }
}
