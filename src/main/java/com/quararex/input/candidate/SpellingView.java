/*
 * A scroll view of spelling items drawn in bold with a lock icon and no divider. Its width is the
 * key area X, and its height is the usable key height when expanded or the keyboard area height
 * otherwise. On measure it recomputes columns and row height and rebuilds the layout only when the
 * size changes.
 */
package com.quararex.input.candidate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;

public class SpellingView extends CandidateScrollView
{

	private boolean expanded = false;

	public SpellingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Resources res = context.getResources();
		setBackgroundDrawable(res.getDrawable(R.drawable.spelling_view_bg));
		divider = null;
		lockIcon = res.getDrawable(R.drawable.symb_lock_icon);
		setPadding(0, 0, 0, 0);
		int fontsize = (int) res.getDimension(R.dimen.spelling_size);
		setItemTextSize(fontsize);

		Typeface typeface = Typeface.DEFAULT_BOLD;
		setItemTypeface(typeface);

		int normalColor = res.getColor(R.color.spelling_normalcolor);
		int activeColor = res.getColor(R.color.more_candidate_activecolor);
		setItemColors(normalColor, activeColor);

		setWillNotDraw(false);

		setVerticalFadingEdgeEnabled(true);
		setVerticalScrollBarEnabled(true);
	}

	@Override
	protected final void updateLayout()
	{
		super.updateLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = ScreenLayout.getInstance().getKeyAreaX();
		int height;
		if (expanded)
		{
			height = ScreenLayout.getInstance().getUsableKeyHeight();
		}
		else
		{
			height = ScreenLayout.getInstance().getKeyboardAreaHeight();
		}
		setMeasuredDimension(width, height);

		// Example: width 480 and itemWidth 96 give 5 columns, and a 300 px keyboard area gives 60
		// px rows. Row height uses the keyboard area even when expanded, so expanding adds rows
		// instead of making them taller.
		if (width != viewWidth || height != viewHeight)
		{
			viewWidth = width;
			viewHeight = height;

			columns = viewWidth / itemWidth;
			rowHeight = ScreenLayout.getInstance().getKeyboardAreaHeight() / 5;
			super.updateLayout();
		}

		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * Only sets the flag, which takes effect at the next measure.
	 */
	public final void setExpanded()
	{
		expanded = true;
	}

}
