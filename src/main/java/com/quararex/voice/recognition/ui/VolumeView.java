/*
 * Draws a volume meter by stacking bitmaps chosen from the current level. The constructor loads
 * ten frames from the UiResources bitmap cache or from resources, then reports their size and the
 * button height to UiResources. setVolume stores a level, and onDraw picks the frames to overlay
 * at the position UiResources holds.
 */
package com.quararex.voice.recognition.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quararex.speech.UiResources;
import com.quararex.version.Version;

public class VolumeView extends View {
    private static String[] frameNames = { "recorder_animation_00",
            "recorder_animation_01", "recorder_animation_02",
            "recorder_animation_03", "recorder_animation_04",
            "recorder_animation_05", "recorder_animation_06",
            "recorder_animation_07", "recorder_animation_08",
            "recorder_animation_09" };
    /**
     * Frames 0 and 1: the empty meter, drawn always, and the base, drawn whenever volume is above
     * zero.
     */
    private Bitmap[] baseBitmaps = new Bitmap[2];
    /**
     * Frames 2 to 9, one per volume band; frameNames index i goes to levelBitmaps[i - 2], e.g.
     * recorder_animation_05 lands in levelBitmaps[3].
     */
    private Bitmap[] levelBitmaps = new Bitmap[8];
    private Context context = null;
    private float volume;
    private Paint paint;
    private boolean ready = false;

    public VolumeView(Context ctxt, AttributeSet as) {
        super(ctxt, as);

        context = ctxt;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        ready = false;
        loadDrawables();
    }

    private void loadDrawables() {
        if (Version.debugEnabled)
            System.out.println("vloumeview loadDrawable in ...");
        for (int i = 0; i < frameNames.length; ++i) {
            if (!UiResources.bitmapCache.containsKey(frameNames[i])) {
                if (i <= 1) {
                    baseBitmaps[i] = UiResources.loadBitmap(context,
                            frameNames[i]);
                } else {
                    levelBitmaps[i - 2] = UiResources.loadBitmap(context,
                            frameNames[i]);
                }
            } else {
                if (i <= 1)
                    baseBitmaps[i] = (Bitmap) UiResources.bitmapCache
                            .get(frameNames[i]);
                else
                    levelBitmaps[i - 2] = (Bitmap) UiResources.bitmapCache
                            .get(frameNames[i]);
            }
        }

        // The first frame's size sets the meter size, since onDraw scales every frame into a
        // rectangle of that size.
        UiResources.setBitmapSize(baseBitmaps[0].getWidth(), baseBitmaps[0]
                .getHeight());

        // Loads the button drawable only to read its height for the button position.
        int buttonHeight = UiResources.loadDrawable(context,
                "recorder_button_on").getMinimumHeight();
        UiResources.updateButtonPosition(buttonHeight);
    }

    /**
     * Clamps only from above, so zero or negative levels draw the empty frame alone; the stored
     * level appears on the next draw.
     */
    public final void setVolume(float volume) {
        this.volume = volume;
        if (this.volume > 1.0f)
            this.volume = 1.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF rect = new RectF();

        float offset = UiResources.top - 17.0f;

        rect.left = UiResources.left;
        rect.right = UiResources.left + baseBitmaps[0].getWidth();
        rect.top = offset;
        rect.bottom = offset + baseBitmaps[0].getHeight();

        // A null source rectangle draws each whole bitmap scaled into rect.
        canvas.drawBitmap(baseBitmaps[0], null, rect, paint);
        // Bands are tenths except 0.5 to 0.7, which shares one frame: 0.65 draws levelBitmaps[4]
        // and 0.75 draws levelBitmaps[5]. Each band excludes its lower edge, so 0.1 draws only the
        // base.
        if (volume > 0.0f && volume <= 0.1f) {
            canvas.drawBitmap(baseBitmaps[1], null, rect, paint);
        } else if (volume > 0.1f && volume <= 0.2f) {
            canvas.drawBitmap(baseBitmaps[1], null, rect, paint);
            canvas.drawBitmap(levelBitmaps[0], null, rect, paint);
        } else if (volume > 0.2f && volume <= 0.3f) {
            canvas.drawBitmap(baseBitmaps[1], null, rect, paint);
            canvas.drawBitmap(levelBitmaps[1], null, rect, paint);
        } else if (volume > 0.3f && volume <= 0.4f) {
            canvas.drawBitmap(baseBitmaps[1], null, rect, paint);
            canvas.drawBitmap(levelBitmaps[2], null, rect, paint);
        } else if (volume > 0.4f && volume <= 0.5f) {
            canvas.drawBitmap(baseBitmaps[1], null, rect, paint);
            canvas.drawBitmap(levelBitmaps[3], null, rect, paint);
        } else if (volume > 0.5f && volume <= 0.7f) {
            canvas.drawBitmap(baseBitmaps[1], null, rect, paint);
            canvas.drawBitmap(levelBitmaps[4], null, rect, paint);
        } else if (volume > 0.7f && volume <= 0.8f) {
            canvas.drawBitmap(baseBitmaps[1], null, rect, paint);
            canvas.drawBitmap(levelBitmaps[5], null, rect, paint);
        } else if (volume > 0.8f && volume <= 0.9f) {
            canvas.drawBitmap(baseBitmaps[1], null, rect, paint);
            canvas.drawBitmap(levelBitmaps[6], null, rect, paint);
        } else if (volume > 0.9f && volume <= 1.0f) {
            canvas.drawBitmap(baseBitmaps[1], null, rect, paint);
            canvas.drawBitmap(levelBitmaps[7], null, rect, paint);
        }
    }
}
