/*
 * Draws handwriting strokes in a PopupWindow and collects their coordinates for recognition. Each
 * stroke appends x,y pairs to points, closes with a (-1,-1) pair and extends strokePath. Only the
 * dirtyRect gathered since the last onDraw is invalidated. A press grows the window to full screen
 * height, and cancel and reset shrink it back. Each release posts message 0 to clearHandler after
 * clearDelay. A press before it fires removes it, so quick strokes stay in one set. attach must
 * run before any touch, because presses use inputService and popupWindow.
 */
package com.quararex.input.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SndaInput;
import com.quararex.input.hwr.GravitySensor;
import com.quararex.input.setting.SettingStore;

import java.util.ArrayList;

public class FullHwPanelView extends View
{

    public FullHwPanelView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        points = new ArrayList<Float>();
        strokePath = new Path();
        strokePaint = new Paint();
        dirtyRect = new Rect();
        clearDelay = 600;
        // The collapsed height, screen height minus the keyboard height with margin, is the size
        // that reset and cancel restore.
        panelHeight = ScreenLayout.getInstance().getScreenHeight() - ScreenLayout.getInstance().getSkbHeightWithMargin();
        lastX = 0;
        lastY = 0;
        lastResult = 0;
        clearHandler = new FullHwHandler(this);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        strokePaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        strokePaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        strokePaint.setPathEffect(new CornerPathEffect(10F));
        // Runs last because it always overwrites the 600 ms clearDelay set above.
        applySettings();
    }

    public final void applySettings()
    {
        // Setting values 0 to 8 choose a color; any other value falls back to cyan, the same as 4.
        switch(SettingStore.getHandwritingColor())
        {
        case 0:
            strokePaint.setColor(getResources().getColor(R.color.handwriting_color_red));
            break;

        case 1:
            strokePaint.setColor(getResources().getColor(R.color.handwriting_color_yellow));
            break;

        case 2:
            strokePaint.setColor(getResources().getColor(R.color.handwriting_color_green));
            break;

        case 3:
            strokePaint.setColor(getResources().getColor(R.color.handwriting_color_blue));
            break;

        case 4:
            strokePaint.setColor(getResources().getColor(R.color.handwriting_color_cyan));
            break;

        case 5:
            strokePaint.setColor(getResources().getColor(R.color.handwriting_color_purple));
            break;

        case 6:
            strokePaint.setColor(getResources().getColor(R.color.handwriting_color_orange));
            break;

        case 7:
            strokePaint.setColor(getResources().getColor(R.color.handwriting_color_gray));
            break;

        case 8:
            strokePaint.setColor(getResources().getColor(R.color.handwriting_color_black));
            break;

        default:
            strokePaint.setColor(getResources().getColor(R.color.handwriting_color_cyan));
            break;
        }
        // Each speed step adds 100 ms; speed 3 gives 200 + 300 = 500 ms between a release and
        // message 0.
        clearDelay = 200 + SettingStore.getHandwritingSpeed() * 100;
        // The stroke width setting is added on top of the hw_stroke_width_min dimension.
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.hw_stroke_width_min) + SettingStore.getHandwritingStrokeWidth());
    }

    public final void attach(SndaInput sndainput, PopupWindow popupwindow)
    {
        inputService = sndainput;
        popupWindow = popupwindow;
    }

    public final void reset()
    {
        // Order: a running recognition thread is interrupted, pending messages 0 and 1 are
        // dropped, and the IME core's ink is cleared, all before the local strokes are emptied.
        if(recognizeThread != null && recognizeThread.isAlive())
            recognizeThread.interrupt();
        if(clearHandler != null)
        {
            clearHandler.removeMessages(0);
            clearHandler.removeMessages(1);
            try
            {
                inputService.getImeCore().service.hwrClear();
            }
            catch(RemoteException remoteexception)
            {
                remoteexception.printStackTrace();
            }
        }
        // Runs when panelHeight differs from the collapsed size, as after a press expanded it, and
        // puts the window back at y equal to the keyboard height with margin.
        if(panelHeight != ScreenLayout.getInstance().getScreenHeight() - ScreenLayout.getInstance().getSkbHeightWithMargin())
        {
            panelHeight = ScreenLayout.getInstance().getScreenHeight() - ScreenLayout.getInstance().getSkbHeightWithMargin();
            popupWindow.update(0, ScreenLayout.getInstance().getSkbHeightWithMargin(), ScreenLayout.getInstance().getScreenWidth(), panelHeight);
        }
        if(dirtyRect != null)
            dirtyRect.setEmpty();
        if(strokePath != null)
            strokePath.rewind();
        if(points != null)
            points.clear();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawPath(strokePath, strokePaint);
        // Emptying here makes later unions start from nothing, so each partial invalidate covers
        // only the segments added since this draw.
        dirtyRect.setEmpty();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's measure specs are ignored; the size follows screen width and panelHeight,
        // which presses, cancel and reset change.
        setMeasuredDimension(ScreenLayout.getInstance().getScreenWidth(), panelHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        int x = (int)motionevent.getX();
        int y = (int)motionevent.getY();
        // Negative coordinates are clamped to 0; no upper bound is applied.
        if(x < 0)
            x = 0;
        if(y < 0)
            y = 0;
        switch(motionevent.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // A pending message 0 means the last release's delay is still running: it is cancelled
            // and the skew query is skipped. Only the first stroke of a set calls hwrSkewAngle
            // with the current gravity vector.
            if(clearHandler.hasMessages(0))
                clearHandler.removeMessages(0);
            else
                try
                {
                    lastResult = inputService.getImeCore().service.hwrSkewAngle(GravitySensor.gravityX, GravitySensor.gravityY, GravitySensor.gravityZ);
                }
                catch(RemoteException remoteexception)
                {
                    remoteexception.printStackTrace();
                }
            points.add(Float.valueOf(x));
            points.add(Float.valueOf(y));
            strokePath.moveTo(x, y);
            dirtyRect.union(x - 10, y - 10, x + 10, y + 10);
            // A one-pixel segment makes a tap with no moves draw a dot. For a press at (50, 80),
            // the dirty area becomes x 40..61 and y 70..91.
            strokePath.lineTo(x + 1, y + 1);
            dirtyRect.union(x - 9, y - 9, x + 11, y + 11);
            // The first press of a set moves the window to y 0 at full screen height, so strokes
            // can run over the whole screen.
            if(panelHeight != ScreenLayout.getInstance().getScreenHeight())
            {
                panelHeight = ScreenLayout.getInstance().getScreenHeight();
                popupWindow.update(0, 0, ScreenLayout.getInstance().getScreenWidth(), panelHeight);
                popupWindow.setContentView(this);
                requestLayout();
            }
            invalidate(dirtyRect);
            break;

        case MotionEvent.ACTION_MOVE:
            // lastX and lastY are not updated by the early return below, so they hold the last
            // drawn point. From (100, 100), a move to (103, 102) is only recorded, while (106,
            // 103) is drawn because dx is 6.
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            points.add(Float.valueOf(x));
            points.add(Float.valueOf(y));
            // small moves are recorded but not drawn; the last drawn point stays
            if(dx < 5F && dy < 5F)
                return true;
            dirtyRect.union(lastX - 10, lastY - 10, lastX + 10, lastY + 10);
            strokePath.lineTo(x, y);
            dirtyRect.union(x - 10, y - 10, x + 10, y + 10);
            invalidate(dirtyRect);
            break;

        case MotionEvent.ACTION_UP:
            // The release point is drawn even when it is within 5 px; a tap at (10, 20) leaves
            // points as 10, 20, 10, 20, -1, -1.
            points.add(Float.valueOf(x));
            points.add(Float.valueOf(y));
            dirtyRect.union(lastX - 10, lastY - 10, lastX + 10, lastY + 10);
            strokePath.lineTo(x, y);
            dirtyRect.union(x - 10, y - 10, x + 10, y + 10);
            invalidate(dirtyRect);
            // stroke separator
            points.add(Float.valueOf(-1F));
            points.add(Float.valueOf(-1F));
            // Message 0 reaches clearHandler after clearDelay unless the next press removes it
            // first.
            clearHandler.sendEmptyMessageDelayed(0, clearDelay);
            break;

        case MotionEvent.ACTION_CANCEL:
            // Cancel discards the whole ink set and collapses the window to the same size and
            // position that reset uses.
            if(panelHeight != ScreenLayout.getInstance().getScreenHeight() - ScreenLayout.getInstance().getSkbHeightWithMargin())
            {
                panelHeight = ScreenLayout.getInstance().getScreenHeight() - ScreenLayout.getInstance().getSkbHeightWithMargin();
                popupWindow.update(0, ScreenLayout.getInstance().getSkbHeightWithMargin(), ScreenLayout.getInstance().getScreenWidth(), panelHeight);
            }
            dirtyRect.setEmpty();
            strokePath.rewind();
            points.clear();
            requestLayout();
            invalidate();
            break;
        }
        // Small moves return early above, so only presses, drawn moves, releases and cancels reach
        // this update.
        lastX = x;
        lastY = y;
        return true;
    }

    SndaInput inputService;
    FullHwRecognizeThread recognizeThread;
    PopupWindow popupWindow;
    /**
     * A flat list of x, y pairs with -1, -1 after each stroke; it is package-visible.
     */
    final ArrayList<Float> points;
    final Path strokePath;
    private final Paint strokePaint;
    final Rect dirtyRect;
    private int clearDelay;
    int panelHeight;
    private int lastX;
    private int lastY;
    /**
     * Holds the last value returned by hwrSkewAngle, or 0 until the first query succeeds.
     */
    int lastResult;
    Handler clearHandler;
}
