/*
 * Turns vertical flings and drags into scrolling of a CandidateScrollView, but only when the
 * content is taller than the view. Either kind of movement first clears the press state and
 * pending actions so no item is chosen.
 */
package com.quararex.input.candidate;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener
{

	private final int slop;
	final CandidateScrollView view;

	public ScrollGestureListener(CandidateScrollView view, int slop)
	{
		super();
		this.view = view;
		this.slop = slop * slop;
	}

	public final boolean onFling(MotionEvent event, MotionEvent event1,
			float velocityX, float velocityY)
	{
		if (view.contentHeight > view.viewHeight // 内容高于可见区域
				&& Math.abs(velocityY) >= 400.0F // y轴上的速度不能小于400
				&& (1.7F * Math.abs(velocityY) > Math.abs(velocityX)))// y轴上的需要大于x轴上的速度
		{
			view.resetPressState();
			view.cancelPending();
			// The velocity is negated because the scroll offset grows as the finger moves up.
			view.scroller.fling(-velocityY);
		}
		// Returns false even after starting a fling.
		return false;
	}

	public final boolean onScroll(MotionEvent event, MotionEvent event1,
			float distanceX, float distanceY)
	{
		boolean result = false;
		if (view.contentHeight > view.viewHeight) // 内容高于可见区域
		{
			if (!view.scrolling)// 起始没有触摸滑动
			{
				// Before scrolling starts, small moves are left to tap handling. Past the
				// threshold (slop is kept squared), pending presses are cancelled.
				int dy = (int) (event1.getY() - event.getY());
				if (dy * dy >= slop)
				{
					view.resetPressState();
					view.cancelPending();
				}
				else
				{
					return false;
				}
			}
			view.scrollByDistance(distanceY);

			view.invalidate();
			result = true;
		}
		return result;
	}
}
