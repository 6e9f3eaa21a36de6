package com.quararex.input.candidate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 候选栏上的功能按钮（模式指示、更多/收起键盘）：背景、按下背景和居中的图标
 */
public class CandFuncBtn extends View {
	private Drawable background;
	private Drawable pressedBackground;
	private Drawable icon;
	private int width;
	private int height;
	private boolean pressed;

	public CandFuncBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Either background may be null. The button measures itself to width × height.
	 */
	public final void setup(Drawable background, Drawable pressedBackground, Drawable icon,
			int width, int height) {
		this.background = background;
		this.pressedBackground = pressedBackground;
		this.icon = icon;
		this.width = width;
		this.height = height;
		requestLayout();
		invalidate();
	}

	/**
	 * pressed draws the pressed background behind the icon.
	 */
	public final void setIcon(Drawable icon, boolean pressed) {
		this.icon = icon;
		this.pressed = pressed;
		invalidate();
	}

	public final void press() {
		pressed = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable bg = (pressed && pressedBackground != null) ? pressedBackground : background;
		if (bg != null) {
			bg.setBounds(0, 0, getWidth(), getHeight());
			bg.draw(canvas);
		}
		if (icon != null) {
			// The icon keeps its own size, shrunk to fit the button if it is larger.
			int w = Math.min(icon.getIntrinsicWidth(), getWidth());
			int h = Math.min(icon.getIntrinsicHeight(), getHeight());
			int left = (getWidth() - w) / 2;
			int top = (getHeight() - h) / 2;
			icon.setBounds(left, top, left + w, top + h);
			icon.draw(canvas);
		}
	}
}
