package com.quararex.input.drag;

import android.os.Handler;

import com.quararex.input.ScreenLayout;

/**
 * 主拖布动画类，负责拖布的拖动动画
 */
final class DragAnimator extends Handler implements Runnable {
	final DragContainer container;
	private int startX = 0;
	private int startY = 0;
	private int targetX = 0;
	private int targetY = 0;
	private long horizontalDuration;
	private long verticalDuration;
	private boolean animating = false;
	private long startTime;
	
	public DragAnimator(DragContainer container) {
		super();
		this.container = container;
	}
	
	/**
	 * Moves only vertically, from fromy to tox. Duration scales with distance, a full keyboard
	 * height taking 400 ms. Example: 200 px on a 400 px keyboard gives 200 ms.
	 */
	public final void start(int fromx, int fromy, int tox) {
		this.startX = fromx;
		this.startY = fromy;
		this.targetX = 0; // 水平方向不移动
		this.targetY = tox;
		this.animating = true;
		this.horizontalDuration = 0;
		this.verticalDuration = (int)(((float)Math.abs(tox - fromy) / (float)container.input.getSkbContainer().getHeight()) * 400.0F); // 根据到底距离长短定时
		this.startTime = System.currentTimeMillis();
		this.post(this);
	}
	
	public final boolean stop() {
		this.removeCallbacks(this);
		this.animating = false;
		return false;
	}
	
	public final boolean isAnimating() {
		return this.animating;
	}

	public final void run() {
		if (targetY != container.offsetY) {
			// time remained
			long remained = this.verticalDuration - (System.currentTimeMillis() - this.startTime);
			if (remained < 0) {
				remained = 0;
			}
			// The offset moves linearly toward the target; once remained reaches 0 it equals the
			// target exactly, which ends the loop.
			container.offsetY = targetY - (int)(((float)remained / (float)verticalDuration) * (targetY - startY));
		}
		
		if (targetX != container.offsetX) {
			long remained = this.horizontalDuration - (System.currentTimeMillis() - this.startTime);
			if (remained < 0) remained = 0;
			container.offsetX = targetX - (int)(((float)remained / (float)horizontalDuration) * (targetX - startX));
		}
		
		container.invalidate();
		
		if ((targetY == container.offsetY) && 
			(targetX == container.offsetX)) {
			//stop
			container.input.hideCandidates(true);
			// Ending at minus (keyboard height minus candidate height) leaves only the strip over
			// the candidate bar, so the drag is over and the panel goes away. Any other end point
			// (0) leaves the panel open over the keyboard.
			if (container.offsetY == -(ScreenLayout.getInstance().getSkbHeight() - ScreenLayout.getInstance().getCandidateHeight())) {
				container.input.getCandidatesContainer().resetDragContainer();
				// Back in full handwriting, its writing window comes up again.
				if (container.input.getImeState().isHandwritingFullShown()) {
					container.input.getSkbContainer().scheduleRefresh();
				}
			} else {
				// The open panel covers the keyboard, so the handwriting panels and window close.
				if (container.input.isInputViewShown()) {
					container.input.getSkbContainer().resetPanels();
				}
				container.input.getSkbContainer().requestLayout();
			}
			animating = false;
		} else {
		    post(this);
		}
	}
}
