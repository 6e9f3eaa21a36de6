package com.mirovik.sdaccountkey.keymanage.code2x.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mirovik.sdaccountkey.keymanage.code2x.camera.CameraManager;

/**
 * Overlay on the camera preview: dims everything outside the scan area, outlines the area and
 * moves a red scan line down through it.
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY_MS = 40L;
    private final Paint paint = new Paint();
    private int laserTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        if (manager == null)
            return;
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        // Mask outside the scan area.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        // Outline of the scan area.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0F);
        paint.setColor(0xFF00C000);
        canvas.drawRect(frame, paint);
        // Scan line, moving down and starting again at the top.
        if (laserTop < frame.top || laserTop >= frame.bottom - 4)
            laserTop = frame.top;
        else
            laserTop += 6;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF0000);
        canvas.drawRect(frame.left + 4, laserTop, frame.right - 4, laserTop + 3, paint);
        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Redraws the overlay.
     */
    public void drawViewfinder() {
        invalidate();
    }
}
