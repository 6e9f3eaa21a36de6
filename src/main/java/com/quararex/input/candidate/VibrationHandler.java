/*
 * After one second, vibrates once (1 ms wait, then 30 ms on, with no repeat), redraws the
 * container and calls requestHideSelf(0) on its ime.
 */
package com.quararex.input.candidate;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

final class VibrationHandler extends Handler implements Runnable
{

	final CandidatesContainer container;
	private Vibrator vibrator;
	protected long pattern[] =
	{ 1L, 30L };

	public VibrationHandler(CandidatesContainer container)
	{
		super();
		this.container = container;
	}

	public final void scheduleVibration()
	{
		// Scheduling first removes the container's touchGuard callbacks.
		container.touchGuard.removeCallbacks(container.touchGuard);
		postDelayed(this, 1000L);
	}

	public final boolean cancelVibration()
	{
		removeCallbacks(this);
		return false;
	}

	@Override
	public final void run()
	{
		// The Vibrator is fetched on the first run and reused afterward.
		if (vibrator == null)
		{
			vibrator = (Vibrator) container.getContext().getSystemService(
					Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(pattern, -1);
		container.invalidate();
		container.ime.requestHideSelf(0);
	}
}
