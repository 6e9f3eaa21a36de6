/*
 * Shows an image and, while highlighted, paints a selection drawable stretched over the whole view
 * on top of it. setHighlighted stores the flag and invalidates, so onDraw repaints with or without
 * the overlay.
 */
package com.quararex.input.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quararex.input.R;

/** ImageView 控件，绘画引导使用 */
public class ImeGuideImageView extends ImageView {

	
	private boolean highlighted;
	/**
	 * Loaded in a field initializer, which runs after the super constructor, so the view's
	 * resources are already available here.
	 */
	private Drawable highlightDrawable = getResources().
		getDrawable(R.drawable.keyboard_select_highlight);
	
	public ImeGuideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImeGuideImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void setHighlighted(boolean hl) {
		highlighted = hl;
		invalidate();
	}
	
	public final boolean isHighlighted(){
		return highlighted;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (highlighted && (highlightDrawable != null)) {
			// Bounds are reset on every draw so the overlay matches the view's current size after
			// any resize.
			highlightDrawable.setBounds(0, 0, getWidth(), getHeight());
			highlightDrawable.draw(canvas);
		}
	}

}
