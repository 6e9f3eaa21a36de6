/*
 * A RelativeLayout that hosts the DragTabLayout panel and draws it shifted by offsetX and offsetY,
 * so changing the offsets moves the panel over the keyboard without a new layout pass. setInput
 * must run first: it inflates the tab layout and registers this container as its touch listener,
 * and most other methods delegate to that layout or read the input. Vertical drags on the panel
 * update the offsets through setOffset, and on release onTouch hands a target offset to the
 * DragAnimator through slideTo.
 */
package com.quararex.input.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SndaInput;

import java.util.ArrayList;

//移动键盘容器
public class DragContainer extends RelativeLayout implements View.OnTouchListener {
	/**
	 * Built with this container; slideTo passes it the current offsets and a target, and
	 * isSliderOpen and resetSlider query or stop it.
	 */
	private DragAnimator slider;
	int offsetX; //滑动时x偏移值
	int offsetY; //滑动时y偏移值
	private DragTabLayout tabLayout;
	/**
	 * Decides at ACTION_UP which target slideTo gets: true slides to the collapsed offset, false
	 * slides to 0.
	 */
	private boolean touchingLeftEdge;
	/**
	 * Set only when the press lands within the last cell width at the right side of the screen,
	 * and cleared as soon as a move goes above the clamp line.
	 */
	private boolean edgeGestureActive;
	SndaInput input;

	public DragContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false); //允许ViewGroup重新绘制
		// Starts fully off-screen, a whole screen width to the left and a whole keyboard body
		// height up, until setInput, setExpanded or a drag changes it.
		this.offsetX = -ScreenLayout.getInstance().getScreenWidth();
		this.offsetY = -ScreenLayout.getInstance().getKeyboardBodyHeight();
		this.slider = new DragAnimator(this);
	}
	
	public final void updateInputSettings() {
		this.tabLayout.initInputSettingKeys();
	}
	
	public final void selectTab(int tabId) {
		this.tabLayout.selectTab(tabId);
	}

	public final void setOffset(int offsetx, int offsety) {
		// Changes of 6 pixels or less on both axes are ignored to save redraws: from (0,-100) a
		// move to (0,-104) does nothing, while (0,-107) stores and invalidates.
		if (Math.abs(this.offsetX - offsetx) > 6 || Math.abs(this.offsetY - offsety) > 6) {
			this.offsetX = offsetx;
			this.offsetY = offsety;
			invalidate();
		}
	}	
	
	public final void setInput(SndaInput input) {
		this.input = input;
		this.offsetX = -ScreenLayout.getInstance().getScreenWidth();
		// Uses the keyboard container's real height here, not the ScreenLayout body height the
		// constructor used.
		this.offsetY = -this.input.getSkbContainer().getHeight();
		removeAllViews();
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tabLayout = (DragTabLayout) inflater.inflate(R.layout.drag_tab_layout, null);
		this.tabLayout.setInput(input);
		this.tabLayout.setOnTouchListener(this);
		this.addView(this.tabLayout);
		ArrayList list = new ArrayList();
		list.add(tabLayout);
		list.add(this);
		this.addTouchables(list);//把可接受Touch事件的View加入到list中
	}
	
	public final void setExpanded(boolean flag) {
		// Shows the panel shifted up by the keyboard height minus the candidate height, e.g. 400
		// and 60 give offsetY -340; no invalidate is issued here, and the flag goes to
		// showContent.
		this.offsetX = 0;
		this.offsetY = -(this.input.getSkbContainer().getHeight() - ScreenLayout.getInstance().getCandidateHeight());
		this.tabLayout.showContent(flag);
	}
	
	public final void initUiSettingKeys() {
		this.tabLayout.initUiSettingKeys();		
	}
	
	public final void slideTo(int newOffset) {
		// The animation always starts from the offsets as they stand now, so a half-finished drag
		// continues from where the finger left it.
		this.slider.start(offsetX, offsetY, newOffset);
	}
	
	public final void refreshTabView() {
		this.tabLayout.invalidateTabView();
	}
	
	public final boolean isSliderOpen() {
		// Reports whether an animation is running, not where the panel is.
		return this.slider != null && this.slider.isAnimating();
	}

	public final boolean isFullyShown() {
		// Only exact zero offsets count; a panel left at offsetY -3 after setOffset's 6-pixel
		// threshold is not fully shown.
		return getVisibility() == VISIBLE && offsetX == 0 && offsetY == 0;
	}
	
	public final void resetSlider() {
		this.slider.stop();
	}
	
	protected void onDraw(Canvas canvas) {
		// The translation is not restored, so the children drawn after onDraw in the same pass are
		// shifted as well; that is what moves the panel.
		canvas.translate(this.offsetX, this.offsetY);
		super.onDraw(canvas);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children are still measured by super with the parent's specs, but this view always
		// reports screen width by keyboard body height.
		setMeasuredDimension(ScreenLayout.getInstance().getScreenWidth(), ScreenLayout.getInstance().getKeyboardBodyHeight());
	}
	
	public boolean onTouch(View v, MotionEvent e) {
		if (v == this.tabLayout) {
			int x = (int)e.getX();
			int y = (int)e.getY();
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchingLeftEdge = false;
				edgeGestureActive = false;
				// A press inside the rightmost cell width arms the edge gesture.
				if (x > ScreenLayout.getInstance().getScreenWidth() - ScreenLayout.getInstance().getCellWidth()) {
					edgeGestureActive = true;
					touchingLeftEdge = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The clamp line is the keyboard height minus the candidate height; below it the
				// finger's y is clamped there, which makes offsetY 0, and the flag stays true only
				// for an armed gesture still inside the right strip.
				if (y > this.input.getSkbContainer().getHeight() - ScreenLayout.getInstance().getCandidateHeight()) {
					y = this.input.getSkbContainer().getHeight() - ScreenLayout.getInstance().getCandidateHeight();
					if (edgeGestureActive && x > ScreenLayout.getInstance().getScreenWidth() - ScreenLayout.getInstance().getCellWidth()) {
						touchingLeftEdge = true;
					} else {
						touchingLeftEdge = false;
					}
				} else {
					// Above the line y is clamped at 0, the release target becomes the collapsed
					// offset, and the edge gesture is cancelled for the rest of this touch.
					if (y < 0) {
						y = 0;
					}
					touchingLeftEdge = true;
					edgeGestureActive = false;
				}
				// Maps y into offsets from minus the clamp line to 0; with a clamp line of 340, a
				// finger at y 100 gives offsetY -240.
				this.setOffset(0, y - (this.input.getSkbContainer().getHeight() - ScreenLayout.getInstance().getCandidateHeight()));
				break;
			case MotionEvent.ACTION_UP:
				if (touchingLeftEdge) {
					// The collapsed target comes from ScreenLayout's keyboard height, while the
					// drag range uses the container's measured height.
					int newOffset = -(ScreenLayout.getInstance().getSkbHeight() - ScreenLayout.getInstance().getCandidateHeight());
					this.slideTo(newOffset);
				} else {
					this.slideTo(0);
				}

				break;
			default:
				break;
			}
		}		
		// Every event is consumed, including those from any other view this listener is attached
		// to.
		return true;
	}

	public boolean onTouchEvent(MotionEvent e) {
		// Touches that reach the container itself are handed straight to the tab layout.
		this.tabLayout.onTouchEvent(e);
		return true;
	}
	
}
