/*
 * Draws a key preview popup in one of two ways, chosen by the popup's isBitmapMode flag. In bitmap
 * mode it shows a window onto a keyboard bitmap, offset by fractions of screen width and keyboard
 * height. A stroke path and a target marker are drawn in the same shifted coordinates. Otherwise
 * it centers an icon or one line of text; the text gets a one-pixel dark shadow and is cut with
 * "..." when wider than the padded area. setText clears the icon, so whichever of setIcon or
 * setText ran last decides what is drawn.
 */
package com.quararex.input.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;

final class PreviewItemView extends View {
	final KeyPopupWindow container;
	
	public PreviewItemView(KeyPopupWindow popupWindow, Context c) {
		super(c);
		this.container = popupWindow;
		// This is the main text color; onDraw resets the paint to it after drawing the shadow.
		textColor = 0xffffffff;
		paint = new Paint();
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		fontMetrics = paint.getFontMetricsInt();
		targetDrawable = getResources().getDrawable(R.drawable.aeviou_preview_target);
	}
	
	/**
	 * Drops characters from the end until the prefix plus the ellipsis fits maxWidth, stopping at
	 * one character. Example: with 10 px per character, "..." at 15 px and maxWidth 50, "abcdef"
	 * becomes "abc..." because 30 + 15 = 45. A one-character text is returned unchanged.
	 */
	private String ellipsize(String text, float maxWidth) {
		String result = text;
		int length = text.length();
		if (length > 1) {
			do {
				length--;
			} while (paint.measureText(text, 0, length) + ellipsisWidth > maxWidth && 1 < length);
			result = text.substring(0, length) + "...";
		}
		return result;
	}

	/**
	 * Stores the state used in bitmap mode; the fractions place the preview window within the
	 * keyboard bitmap.
	 */
	public final void setPreview(Bitmap bitmap, int bitmapX, int bitmapY, float skbPositionRateX, float skbPositionRateY, Path strokePath, Paint strokePaint) {
		this.bitmap = bitmap;
		this.bitmapX = bitmapX;
		this.bitmapY = bitmapY;
		this.fractionX = skbPositionRateX;
		this.fractionY = skbPositionRateY;
		this.path = strokePath;
		this.pathPaint = strokePaint;
	}
	
	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	public final void setText(String text, float textSize, int color) {
		// The icon is cleared because onDraw prefers a non-null icon over text.
		this.icon = null;
		this.text = text;
		paint.setTextSize(textSize);
		paint.setFakeBoldText(true);
		paint.setColor(color);
		// Metrics and ellipsis width are refreshed for the new size, since onDraw and onMeasure
		// both read them.
		fontMetrics = paint.getFontMetricsInt();
		ellipsisWidth = paint.measureText("...");
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (container.isBitmapMode) {
			// Clips to the padded area so the shifted bitmap shows only the preview window.
			Rect clipRect = new Rect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
			canvas.clipRect(clipRect);
			// The shift puts the point at fractionX of screen width and fractionY of keyboard
			// height at the padded top-left corner. Example: fractionX 0.5, screen width 1080 and
			// left padding 10 draw the bitmap at x = -530.
			canvas.drawBitmap(bitmap, -(fractionX * ScreenLayout.getInstance().getScreenWidth() - getPaddingLeft()), -(fractionY * ScreenLayout.getInstance().getSkbHeight() - getPaddingTop()), paint);
			canvas.save();
			// The path and the marker use the bitmap's coordinates, so the same offset is applied
			// by translating inside save and restore.
			canvas.translate(-(fractionX * ScreenLayout.getInstance().getScreenWidth() - getPaddingLeft()), -(fractionY * ScreenLayout.getInstance().getSkbHeight() - getPaddingTop()));
			canvas.drawPath(path, pathPaint);
			// The marker is centered on (bitmapX, bitmapY) in bitmap coordinates.
			targetDrawable.setBounds(bitmapX - targetDrawable.getIntrinsicWidth() / 2, bitmapY - targetDrawable.getIntrinsicHeight() / 2, bitmapX + targetDrawable.getIntrinsicWidth() / 2, bitmapY + targetDrawable.getIntrinsicHeight() / 2);
			targetDrawable.draw(canvas);
			canvas.restore();
		} else {
			if (icon != null) {
				// l centers the icon in the padded width. r and b are derived so that the bounds
				// end at l plus the icon width and t plus the icon height.
				int l = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - icon.getIntrinsicWidth()) / 2;
				int r = width - icon.getIntrinsicWidth() - l;
				int t = getPaddingTop() + (height - icon.getIntrinsicHeight() - getPaddingTop() - getPaddingBottom()) / 2;
				int b = height - icon.getIntrinsicHeight() - t;
				icon.setBounds(l, t, width - r, height - b);
				icon.draw(canvas);
			} else {
				if (text != null) {
					String displayText = text;
					float textWidth = paint.measureText(text);
					// When the text is wider than the padded area, startX falls left of the
					// padding, so it is pinned there and the text is ellipsized.
					float startX = getPaddingLeft() + (width - textWidth - getPaddingLeft() - getPaddingRight()) / 2;
					if (startX < getPaddingLeft()) {
						startX = getPaddingLeft();
						displayText = ellipsize(text, width - getPaddingLeft() - getPaddingRight());
					}
					// Centers the font's top-to-bottom box in the padded height, and subtracting
					// the negative top turns the box top into a baseline. Example: height 100, no
					// padding, top -30 and bottom 10 give (100 - 40) / 2 + 30 = 60.
					float startY = (height - (fontMetrics.bottom - fontMetrics.top) - getPaddingTop() - getPaddingBottom()) / 2.0F + getPaddingTop() - fontMetrics.top;
					paint.setColor(0xff000000);
					// A black copy one pixel lower gives a shadow under the main text.
					canvas.drawText(displayText, startX, startY + 1, paint);
					paint.setColor(textColor);
					canvas.drawText(displayText, startX, startY, paint);
				}
			}
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An exact width spec uses both given sizes as they are, even when the height mode is not
		// exact.
		if (widthMode == MeasureSpec.EXACTLY) {
			setMeasuredDimension(widthSize, heightSize);
		} else {
			// Otherwise the content size is the padding plus the icon or one line of text.
			int width = getPaddingLeft() + getPaddingRight();
			int height = getPaddingTop() + getPaddingBottom();
			if (icon != null) {
				width += icon.getIntrinsicWidth();
				height += icon.getIntrinsicHeight();
			} else {
				if (text != null) {
					width += (int) paint.measureText(text);
					height += fontMetrics.bottom - fontMetrics.top;
				}
			}
			// The spec size wins when it is larger than the content or the mode is AT_MOST, so
			// AT_MOST fills the limit rather than wrapping.
			if (widthSize > width || widthMode == MeasureSpec.AT_MOST) {
				width = widthSize;
			}
			if (heightSize > height || heightMode == MeasureSpec.AT_MOST) {
				height = heightSize;
			}
			// Width is capped at screen width minus this view's own padding.
			width = Math.min(width, ScreenLayout.getInstance().getScreenWidth() - getPaddingLeft() - getPaddingRight());
			setMeasuredDimension(width, height);
		}
	}

	private int textColor;
	private Paint paint;
	private Paint.FontMetricsInt fontMetrics;
	private String text;
	private Drawable icon;
	/**
	 * Width of "..." at the current text size; only setText sets it.
	 */
	private float ellipsisWidth;
	
	private Bitmap bitmap;
	private int bitmapX;
	private int bitmapY;
	/**
	 * Position of the preview window within the keyboard bitmap, as fractions of screen width and
	 * keyboard height.
	 */
	private float fractionX;
	private float fractionY;
	private Path path;
	private Paint pathPaint;
	private Drawable targetDrawable;
}
