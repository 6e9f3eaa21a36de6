/*
 * Detects horizontal swipes on a CandidateView and turns them into page switches. A right swipe
 * calls onPageSwitch(1) and a left swipe calls onPageSwitch(0), each passing savedEnabled and
 * setting candidatesShown. onDown resets the state for each gesture. After a switch, later scroll
 * events return true; once the gesture has been ruled out as a swipe, they return false.
 */
package com.quararex.input.candidate;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SwipeGestureListener extends
		GestureDetector.SimpleOnGestureListener
{

	private long downTime;
	private long lastEventTime;
	private float minDx;
	private float minDy;
	private boolean enabled;
	final CandidateView view;

	public SwipeGestureListener(CandidateView view)
	{
		super();
		minDx = Float.MAX_VALUE;
		minDy = Float.MAX_VALUE;
		enabled = true;
		this.view = view;
	}

	/**
	 * Code 3 maps to direction 0 and code 5 to direction 1; any other code returns false.
	 */
	private boolean dispatchSwipe(int code)
	{
		boolean flip = false;
		if (code != 0)
		{
			if (3 == code)
			{
				view.candidatesShown = true;
				flip = view.listener
						.onPageSwitch(0, view.savedEnabled);
			}
			else if (5 == code)
			{
				view.candidatesShown = true;
				flip = view.listener
						.onPageSwitch(1, view.savedEnabled);
			}

		}
		return flip;
	}

	private boolean abandoned;
	private boolean switched;

	public final boolean onDown(MotionEvent motion)
	{
		minDx = 2147483647F;
		minDy = 2147483647F;
		downTime = motion.getEventTime();
		lastEventTime = downTime;
		abandoned = false;
		switched = false;
		return false;
	}

	@Override
	public final boolean onScroll(MotionEvent motion1, MotionEvent motion2,
			float distanceX, float distanceY)
	{
		if (abandoned)
		{
			return false;
		}
		if (switched)
		{
			return true;
		}
		if (motion1 == null || motion2 == null)
		{
			return false;
		}
		// Moves under 60 px horizontally and under 40 px vertically are not judged yet.
		if (Math.abs(motion1.getX() - motion2.getX()) < 60F
				&& Math.abs(motion1.getY() - motion2.getY()) < 40F)
		{
			return false;
		}

		long eventTime = motion2.getEventTime();
		long dTime = eventTime - downTime;
		long dTime2 = eventTime - this.lastEventTime;

		// A zero interval becomes 1 ms so the divisions below stay finite.
		if (0 == dTime)
		{
			dTime = 1;
		}
		if (0 == dTime2)
		{
			dTime2 = 1;
		}

		// v3 is the average velocity since down in px/ms; v2 multiplies each component of the
		// latest step's velocity by v3.
		float v3_x = (motion2.getX() - motion1.getX()) / dTime;
		float v3_y = (motion2.getY() - motion1.getY()) / dTime;
		float v2_x = (-distanceX / dTime2) * v3_x;
		float v2_y = (-distanceY / dTime2) * v3_y;

		float omega_x = Math.abs(v2_x);
		float omega_y = Math.abs(v2_y);
		// cos is 1 when both products are positive. For v2x=0.5 and v2y=-0.1 it is 0.4/0.6 ≈ 0.67,
		// which abandons the gesture.
		float cos = (v2_x + v2_y) / (omega_x + omega_y);

		if (cos < 0.8D)
		{
			abandoned = true;
			return false;
		}
		omega_x = Math.abs(v3_x);
		omega_y = Math.abs(v3_y);
		if (omega_x < minDx)
		{
			minDx = omega_x;
		}
		if (omega_y < minDy)
		{
			minDy = omega_y;
		}
		// Abandons once the slowest horizontal and vertical speeds seen fall below 0.3 and 0.2
		// px/ms.
		if (minDx < 0.3F && minDy < 0.2F)
		{
			abandoned = true;
			return false;
		}
		// A swipe needs horizontal speed beyond 0.7 px/ms while vertical speed stays under 0.45.
		if (v3_x > 0.7F && omega_y < 0.45F)
		{
			if (enabled)
			{
				switched = dispatchSwipe(5);
			}
		}
		else if (v3_x < -0.7F && omega_y < 0.45F
				&& enabled)
		{
			switched = dispatchSwipe(3);
		}
		lastEventTime = eventTime;
		return switched;
	}
}
