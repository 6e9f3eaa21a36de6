/*
 * Draws handwriting strokes inside the keyboard area and collects their coordinates for
 * recognition, at a fixed size and with no window of its own to resize. Touches append x,y pairs
 * to points, with a (-1,-1) pair closing each stroke, and extend strokePath. Only the dirtyRect
 * gathered since the last onDraw is invalidated. Each release posts message 0 to clearHandler
 * after clearDelay. A press before it fires removes it, so quick strokes form one set. attach must
 * run before touches, since presses query the IME core service.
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

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SndaInput;
import com.quararex.input.hwr.GravitySensor;
import com.quararex.input.setting.SettingStore;

import java.util.ArrayList;

public class HalfHwPanelView extends View
{

    public HalfHwPanelView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        points = new ArrayList<Float>();
        strokePath = new Path();
        strokePaint = new Paint();
        dirtyRect = new Rect();
        clearDelay = 600;
        lastX = 0;
        lastY = 0;
        lastResult = 0;
        clearHandler = new HalfHwHandler(this);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        strokePaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        strokePaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        strokePaint.setPathEffect(new CornerPathEffect(10F));
        // Called last, so the 600 ms clearDelay above is always replaced by the speed setting.
        applySettings();
    }

    public final void applySettings()
    {
        // Values 0 to 8 map to colors; anything else gets cyan, like 4.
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
        // For example, speed 4 gives 200 + 400 = 600 ms from a release to message 0.
        clearDelay = 200 + SettingStore.getHandwritingSpeed() * 100;
        // The width setting is added to the hw_stroke_width_min dimension.
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.hw_stroke_width_min) + SettingStore.getHandwritingStrokeWidth());
    }

    public final void attach(SndaInput sndainput)
    {
        inputService = sndainput;
    }

    public final void reset()
    {
        // Stops a running recognition thread and drops queued messages 0 and 1 before the IME
        // core's ink and the local strokes are cleared.
        if(recognizeThread != null && recognizeThread.isAlive())
            recognizeThread.interrupt();
        if(clearHandler != null)
        {
            clearHandler.removeMessages(0);
            clearHandler.removeMessages(1);
            try
            {
                inputService.getImeCore().service.hwrClear();
                // lastResult is zeroed only when hwrClear does not throw.
                lastResult = 0;
            }
            catch(RemoteException remoteexception)
            {
                remoteexception.printStackTrace();
            }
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
        // After a draw, dirtyRect starts empty again, so each partial invalidate covers only new
        // segments.
        dirtyRect.setEmpty();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width is the screen width less the key area inset on both sides, and the height is
        // the keyboard height less the candidate row; the parent's specs are ignored.
        setMeasuredDimension(ScreenLayout.getInstance().getScreenWidth() - ScreenLayout.getInstance().getKeyAreaX() * 2, ScreenLayout.getInstance().getSkbHeight() - ScreenLayout.getInstance().getCandidateHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        int x = (int)motionevent.getX();
        int y = (int)motionevent.getY();
        // Only negative coordinates are clamped, to 0.
        if(x < 0)
            x = 0;
        if(y < 0)
            y = 0;
        switch(motionevent.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // When the previous release's message 0 is still queued, it is cancelled and the skew
            // query is skipped, so only a set's first stroke calls hwrSkewAngle.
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
            // The one-pixel segment lets a bare tap draw a dot; a press at (30, 40) dirties x
            // 20..41 and y 30..51.
            strokePath.lineTo(x + 1, y + 1);
            dirtyRect.union(x - 9, y - 9, x + 11, y + 11);
            invalidate(dirtyRect);
            break;

        case MotionEvent.ACTION_MOVE:
            // Measured from the last drawn point, because the early return below skips the lastX,
            // lastY update. From (0, 0), moves to (4, 3) and then (5, 3) are both recorded, and
            // only the second is drawn.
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
            // The release point is always drawn, and the (-1,-1) pair follows it.
            points.add(Float.valueOf(x));
            points.add(Float.valueOf(y));
            dirtyRect.union(lastX - 10, lastY - 10, lastX + 10, lastY + 10);
            strokePath.lineTo(x, y);
            dirtyRect.union(x - 10, y - 10, x + 10, y + 10);
            invalidate(dirtyRect);
            // stroke separator
            points.add(Float.valueOf(-1F));
            points.add(Float.valueOf(-1F));
            // The next press removes this message if it comes within clearDelay.
            clearHandler.sendEmptyMessageDelayed(0, clearDelay);
            break;

        case MotionEvent.ACTION_CANCEL:
            // Cancel drops all strokes and points but leaves clearHandler and the IME core
            // untouched.
            dirtyRect.setEmpty();
            strokePath.rewind();
            points.clear();
            requestLayout();
            invalidate();
            break;
        }
        // Reached by every event except small moves, which return early above.
        lastX = x;
        lastY = y;
        return true;
    }

    SndaInput inputService;
    HalfHwRecognizeThread recognizeThread;
    final ArrayList<Float> points;
    final Path strokePath;
    private final Paint strokePaint;
    final Rect dirtyRect;
    private int clearDelay;
    private int lastX;
    private int lastY;
    /**
     * The last hwrSkewAngle result; reset sets it back to 0.
     */
    int lastResult;
    Handler clearHandler;
}
