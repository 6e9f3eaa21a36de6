/*
 * Previews a key in a non-touchable popup with no animation, as text, an icon, or a bitmap with an
 * optional stroke path. Each show method puts its content into the single PreviewItemView, then
 * measures it and sizes the window to the content plus the background padding. showAt or
 * updatePosition then places the window relative to the anchor's position in its window, and
 * dismissAfter hides it at once or after a delay. Any pending delayed action is cancelled before a
 * new show, move or dismiss takes effect.
 */
package com.quararex.input.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public final class KeyPopupWindow extends PopupWindow {
    /**
     * True only after showBitmap; the text and icon methods set it back to false.
     */
    boolean isBitmapMode;
    View anchorView;
    PreviewItemView contentView;
    private DelayHandler delayHandler;
    private Rect padding = new Rect();
    private int measureMode;
    private boolean sizeChanged;
    int[] windowLocation = new int[2];

    public KeyPopupWindow(Context context, View parent) {
        super(context);
        anchorView = parent;
        measureMode = View.MeasureSpec.AT_MOST;
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        setTouchable(false);
        // The background is fully transparent, so what shows comes from the content view's own
        // background set through applyBackground.
        super.setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(0);
        contentView = new PreviewItemView(this, context);
        contentView.setClickable(false);
        super.setContentView(contentView);
        delayHandler = new DelayHandler(this);
    }

    /* Public methods */
    public final void applyBackground(Drawable background) {
        // Padding is re-read only when the drawable changes. measureAndResize adds it to the
        // content size, so call this before a show method for the padding to count.
        if (contentView.getBackground() != background) {
            contentView.setBackgroundDrawable(background);
            if (background != null) {
                background.getPadding(padding);
            } else {
                padding.set(0, 0, 0, 0);
            }
        }
    }

    public final void showAt(int[] layoutSize) {
        if (delayHandler.isPending()) {
            delayHandler.cancel();
        }
        int millis = 0;
        if (millis <= 0) {
            anchorView.getLocationInWindow(windowLocation);
            // x is used as given, and y is offset by the anchor's top in its window. For example,
            // an anchor at window y 400 with layoutSize {30, -120} shows at (30, 280).
            showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, layoutSize[0], windowLocation[1] + layoutSize[1]);
            return;
        }
        delayHandler.schedule(0, 1, layoutSize, -1, -1);
    }

    public final void showBitmap(Bitmap bitmap, int width, int height, int x, int y, float tx, float ty, Path strokePath, Paint pathPaint) {
        isBitmapMode = true;
        contentView.setPreview(bitmap, x, y, tx, ty, strokePath, pathPaint);
        measureAndResize(width, height);
    }

    public final void showDrawable(Drawable drawable, int width, int height) {
        isBitmapMode = false;
        contentView.setIcon(drawable);
        measureAndResize(width, height);
    }

    public final void showText(String text, float size, int color, int width, int height) {
        isBitmapMode = false;
        contentView.setText(text, size, color);
        measureAndResize(width, height);
    }

    public final void updatePosition(int[] layoutSize, int width, int height) {
        contentView.invalidate();
        if (delayHandler.isPending()) {
            delayHandler.cancel();
        }
        if (0 <= 0) {
            anchorView.getLocationInWindow(windowLocation);
            update(layoutSize[0], layoutSize[1] + windowLocation[1], width, height);
            return;
        }
        delayHandler.schedule(0, 3, layoutSize, width, height);
    }

    public final void dismissAfter(long millis) {
        if (delayHandler.isPending()) {
            delayHandler.cancel();
        }
        // A zero or negative delay dismisses at once. Otherwise the handler is scheduled with
        // second argument 2 and no layout data.
        if (millis <= 0) {
            dismiss();
            return;
        }
        delayHandler.schedule(millis, 2, null, -1, -1);
    }

    private void measureAndResize(int width, int height) {
        // Both specs use AT_MOST, set in the constructor, so the given width and height are upper
        // bounds, not exact sizes.
        int tempWidth = View.MeasureSpec.makeMeasureSpec(width, measureMode);
        int tempHeight = View.MeasureSpec.makeMeasureSpec(height, measureMode);
        contentView.measure(tempWidth, tempHeight);
        int originWidth = getWidth();
        int measuredWidth = contentView.getMeasuredWidth() + padding.left + padding.right;
        int measuredHeight = contentView.getMeasuredHeight() + padding.top + padding.bottom;
        setWidth(measuredWidth);
        setHeight(measuredHeight);
        sizeChanged = false;
        if (isShowing()) {
            // Only a width change of more than one pixel counts. Going from 100 to 101 leaves it
            // false, and going to 103 sets it true. Height is not compared.
            sizeChanged = originWidth - measuredWidth > 1 || measuredWidth - originWidth > 1;
        }
    }
}
