/*
 * Draws the composing string of a DecodingInfo on one line, sized to the measured text. Call
 * setComposingText and then updateLayout before measuring or drawing. updateLayout computes the
 * width and clip start that onMeasure and onDraw read, and onDraw uses composingText without a
 * null check. Text wider than the screen keeps its tail behind a "..." prefix. The rest is drawn
 * in up to three colour runs: fixed, committed and pending.
 */
package com.quararex.input.candidate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quararex.input.DecodingInfo;
import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.setting.SettingStore;

/**
 * Composing小窗口的类
 * 
 */
public class ComposingView extends View {
	DecodingInfo composingText;

	private Paint textPaint;
	private Paint backgroundPaint;
	private Paint.FontMetricsInt fontMetrics;

	/**
	 * Text size in pixels from the composing_height dimension; the view height derives from the
	 * resulting font metrics.
	 */
	private int composingHeightPx;
	private int composingHeight;
	private int composingWidth;
	private int clipStart;
	private int colorComposing;
	private int colorIdle;
	private int colorFixed;

	/**
	 * @param context
	 *            context the paint resources will be loaded from
	 * @param attrs
	 *            Set XML attributes
	 */
	public ComposingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resources = context.getResources();

		colorComposing = resources.getColor(R.color.composing_color);
		colorIdle = resources.getColor(R.color.composing_color_idle);
		colorFixed = resources.getColor(R.color.composing_color_fixed);
		composingHeightPx = resources.getDimensionPixelSize(R.dimen.composing_height);

		// Allocate paint components
		textPaint = new Paint();
		textPaint.setColor(colorComposing);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(composingHeightPx);

		fontMetrics = textPaint.getFontMetricsInt();
		// Computed here as well so that onMeasure has a height before the first updateLayout.
		composingHeight = fontMetrics.bottom - fontMetrics.top + getPaddingTop() + getPaddingBottom();

		backgroundPaint = new Paint();
		// Translucent black overlay that onDraw paints over the text in night mode.
		backgroundPaint.setColor(0xAC000000);
	}

	public final int getComposingWidth() {
		return composingWidth;
	}

	/**
	 * 设置composingText文本
	 */
	public final void setComposingText(DecodingInfo text) {
		composingText = text;
	}

	public final int getComposingHeight() {
		return composingHeight;
	}

	/**
	 * Update ComposingView's layout information. If the text is wider than
	 * the screen, its front is cut off and replaced by "...".
	 */
	public final void updateLayout() {
		// Width is the measured text plus horizontal padding plus 10 px, or 0 with no text.
		composingHeight = fontMetrics.bottom - fontMetrics.top + getPaddingTop() + getPaddingBottom();

		float composingTextWidth = 0;

		if (null != composingText) {
			float composingPadding = getPaddingLeft() + getPaddingRight();
			composingPadding += 10;

			final String composingTextDecodedText = composingText.getDecodedText();
			composingTextWidth = composingPadding + textPaint.measureText(composingTextDecodedText, 0,
					composingTextDecodedText.length());
		}

		// Rounds to the nearest pixel: 123.4 gives 123, 123.6 gives 124.
		composingWidth = (int) (0.5f + composingTextWidth);
		clipStart = 0;

		/* Too long to display, truncate the text to show */
		if(composingTextWidth > ScreenLayout.getInstance().getScreenWidth()) {
			composingWidth = ScreenLayout.getInstance().getScreenWidth();
			CharSequence composing = composingText.getDecodedText();
			float maxMeasureWidth = composingWidth - (getPaddingLeft() + getPaddingRight() + 10);
			int end = composing.length(), start = 0;
			float dottyWidth = textPaint.measureText("...", 0, 3);
			
			// A single character is never clipped; clipStart stays 0.
			if(end > 1) {
				start = end;
				
				/* start counts the trailing chars that are kept */
				while(1 < start) {
					start--;
					float truncatedWidth = textPaint.measureText(composing, end - start, end) + dottyWidth;
					/* Search the Clip Start postion */
					if(truncatedWidth <= maxMeasureWidth) {
						break;
					}
				}
				start = end - start;
			} else {
				start = 0;
			}
			
			clipStart = start;
		}
	}

	/**
	 * 依次绘制截断前缀、固定部分、已确定部分和未确定部分
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The 5 px left offset is half of the 10 px allowance that updateLayout adds to the width.
		float x = getPaddingLeft() + 5;
		// Baseline at -top plus top padding puts the font's top at the padding edge.
		float y = -fontMetrics.top + getPaddingTop();

		final String composing = composingText.getDecodedText();
		final int committedChars = composingText.getCommittedLength();
		final float prefixPixSize = textPaint.measureText("...");

		/* shows Prefix Clip, just the prefix dots ... */
		if(clipStart > 0) {
			textPaint.setColor(colorComposing);
			canvas.drawText("...", x, y, textPaint);

			x += prefixPixSize;
		}
		
		// Fixed chars are the special and English counts; that run is drawn only when it lies
		// within the committed part and starts at or after clipStart.
		int fixedChars = composingText.getSpecialCount() + composingText.getEnglishCount();

		if (fixedChars > 0 && fixedChars <= committedChars && fixedChars >= clipStart) {
			textPaint.setColor(colorFixed);

			canvas.drawText(composing, clipStart, fixedChars, x, y, textPaint);

			x += textPaint.measureText(composing, clipStart, fixedChars);
		}

		// Example: fixedChars 2, committedChars 5, clipStart 3 skips the fixed run (2 < 3) and
		// draws chars 3..5 here, because subStart takes the larger of the two.
		if (fixedChars < committedChars && committedChars >= clipStart) {
			final int subStart = (fixedChars > clipStart) ? fixedChars : clipStart;

			textPaint.setColor(colorComposing);
			canvas.drawText(composing, subStart, committedChars, x, y, textPaint);

			x += textPaint.measureText(composing, subStart, committedChars);
		}

		if (composing.length() > committedChars && composing.length() >= clipStart) {
			final int subStart = (committedChars > clipStart) ? committedChars : clipStart;

			textPaint.setColor(colorIdle);
			canvas.drawText(composing, subStart, composing.length(), x, y, textPaint);
		}

		// Drawn after the text, so the overlay dims it.
		if (SettingStore.isNightMode()) {
			canvas.drawRect(0, 0, composingWidth, composingHeight, backgroundPaint);
		}
	}

	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		// Ignores the parent's specs and uses the size from updateLayout.
		setMeasuredDimension(composingWidth, composingHeight);
	}
}
