/*
 * Posts itself on this handler. When it runs, it marks itself pending and passes a synthetic
 * ACTION_DOWN at (0,0) to the CandidateView listener's onTouch. The view is held through a
 * WeakReference, so delivery is skipped once the view is gone.
 */
package com.quararex.input.candidate;

import android.os.Handler;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

final class LongPressHandler extends Handler implements Runnable
{

	private boolean pending = false;

	private WeakReference viewRef;

	public LongPressHandler(CandidateView view)
	{
		viewRef = new WeakReference(view);
	}

	public final void schedule()
	{
		// Cancelling first keeps at most one posting queued.
		cancel();
		pending = true;
		postDelayed(this, 0L);
	}

	public final boolean cancel()
	{
		removeCallbacks(this);
		pending = false;
		return false;
	}

	public final boolean isPending()
	{
		return pending;
	}

	public final void markPending()
	{
		pending = true;
	}

	@Override
	public final void run()
	{
		pending = true;
		MotionEvent motion = MotionEvent.obtain(System.currentTimeMillis(),
				System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0.0F, 0.0F, 0);
		if (viewRef.get() != null)
		{
			((CandidateView) viewRef.get()).listener.onTouch(motion);
		}
	}
}
