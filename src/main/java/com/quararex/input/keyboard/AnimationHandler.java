/*
 * Drives a progress value from 0 to 1 over 500 ms for a resize panel, which reads getProgress
 * while drawing. Each run reposts itself on this handler's looper and invalidates the view, so the
 * view redraws once per step. The view is held weakly so a pending animation does not keep it
 * alive; if it is gone, the loop still runs to the end without drawing.
 */
package com.quararex.input.keyboard;

import android.os.Handler;

import java.lang.ref.WeakReference;

final class AnimationHandler extends Handler implements Runnable {
	public AnimationHandler(ResizeKbPanelView parent) {
		this.viewRef = new WeakReference<ResizeKbPanelView>(parent);
	}

	public final double getProgress() {
		return progress;
	}
	
	public final void start() {
		startTime = System.currentTimeMillis();
		progress = 0.0;
		post(this);
	}
	
	public final void run() {
		ResizeKbPanelView view = (ResizeKbPanelView) viewRef.get();
		if (System.currentTimeMillis() - startTime < 500) {
			// Example: 250 ms after start gives 0.5.
			progress = (System.currentTimeMillis() - startTime) / 500.0;
			if (view != null)
				view.invalidate();
			post(this);
		} else {
			// The final frame is pinned to exactly 1.0 instead of the last fraction, and no
			// further post is made.
			progress = 1.0;
			if (view != null)
				view.invalidate();
		}
	}
	
	private WeakReference<ResizeKbPanelView> viewRef;
	private double progress;
	private long startTime;
}
