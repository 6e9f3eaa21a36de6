/*
 * Animates a CandidateScrollView's vertical scroll toward a page-aligned target at constant
 * deceleration. stopFling records the start position. fling then sets targetScrollY one page
 * (pageRows rows) past the row holding that start, clamped to the content, and derives the
 * duration. run reposts itself and places the scroll at the target minus ½·a·t², where t is the
 * time left, so it reaches the target when t reaches 0.
 */
package com.quararex.input.candidate;

import android.os.Handler;

final class ScrollAnimator extends Handler implements Runnable
{

	final CandidateScrollView view;
	private double deceleration;
	private long duration;
	private boolean animating = false;
	private long startTime;
	private int startY;

	public ScrollAnimator(CandidateScrollView view)
	{
		super();
		this.view = view;
	}

	public final void updateDeceleration()
	{
		// With this value, a one-page distance d takes sqrt(2d / (2d/360000)) = 600 ms.
		deceleration = 2.0F * view.rowHeight * view.pageRows / 360000D;
	}

	public final void fling(float velocityY)
	{
		// No fling once the view has already moved a full page or more since startY.
		float temp = (view.getScrollY() - startY) / (view.rowHeight * view.pageRows);
		if (temp >= 1F)
		{
			return;
		}
		// Example: rowOffset 0, rowHeight 50, pageRows 4, startY 120 gives 4 + 2 = 6 rows, so the
		// target is 300. Speeds under 500 keep the current target and the sign of the
		// deceleration.
		if (velocityY >= 500F)
		{
			float scrolltoY = (int) (view.rowOffset + (view.rowHeight * ((int) (view.pageRows
					+ ((startY - view.rowOffset) / view.rowHeight)))));
			view.targetScrollY = (int) scrolltoY;
			if (view.targetScrollY > view.contentHeight - view.getMeasuredHeight())      //不能超出屏幕
			{
				view.targetScrollY = view.contentHeight - view.getMeasuredHeight();
			}
			deceleration = Math.abs(deceleration);
		}
		else if (velocityY <= -500F)
		{
			float scrolltoY = (int) (view.rowOffset + (view.rowHeight * ((int) (-view.pageRows
					+ ((startY - view.rowOffset) / view.rowHeight)))));
			view.targetScrollY = (int) scrolltoY;
			if (view.targetScrollY < 0)      //不能超出屏幕
			{
				view.targetScrollY = 0;
			}
			deceleration = -Math.abs(deceleration);
		}

		// Duration in milliseconds is sqrt(2·|distance| / a).
		duration = (long) Math.sqrt(2D
				* Math.abs((view.targetScrollY - view.getScrollY()) / deceleration));
		startTime = System.currentTimeMillis();
		animating = true;
		post(this);
	}

	/**
	 * Returns true only when an animation was stopped; the target then snaps to the current
	 * position clamped into range.
	 */
	public final boolean stopFling(int scrollY)
	{
		startY = scrollY;
		if (animating)
		{
			if (view.getScrollY() > view.contentHeight - view.viewHeight)
			{
				view.targetScrollY = view.contentHeight - view.viewHeight;
			}
			else if (view.getScrollY() < 0)
			{
				view.targetScrollY = 0;
			}
			else
			{
				view.targetScrollY = view.getScrollY();
			}
			animating = false;
			removeCallbacks(this);
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public final void run()
	{
		if (view.targetScrollY == view.getScrollY() || view.targetScrollY < 0
				|| view.targetScrollY > view.contentHeight - view.viewHeight)
		{
			animating = false;
			return;
		}
		else
		{
			long l = duration - (System.currentTimeMillis() - startTime);
			long timeLeft = l >= 0L ? l : 0L;
			// With target 300, a = 400/360000 and 300 ms left: 0.5·a·300² = 50, so the scroll is
			// placed at 250.
			int distancePassed = (int) (view.targetScrollY - timeLeft * (0.5 * deceleration * timeLeft));
			view.scrollTo(view.getScrollX(), distancePassed);
			view.invalidate();
			post(this);
			return;
		}
	}
}
