package com.quararex.input.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;

import com.quararex.input.log.Logger;

/**
 * Horizontal pager. Each child is one screen wide and laid out side by side. A drag scrolls
 * freely, and on release it snaps to a page.
 */
public class ImeGuideSlidingContainer extends ViewGroup {

	private int screenWidth;
	private int screenHeight;
	private Scroller scroller = null;
	private VelocityTracker velocityTracker = null;
	private PageSelectionListener pageListener;
	
	private int touchState = 0;
	private int touchSlop = 0;
	private float lastTouchX = 0;
	private int currentPage = 0;
	private Context context;
	
	public ImeGuideSlidingContainer(Context context) {
		super(context);
		this.context = context;
	}


	public ImeGuideSlidingContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Clamps only against the last child. Animation time is 2 ms per pixel, so a 480 px move takes
	 * 960 ms. initialize() must have run first, because scroller and pageListener are used here.
	 */
	void scrollToPage(int whichPage){
		currentPage = whichPage;
		if(currentPage > getChildCount() - 1){
			currentPage = getChildCount() - 1;
		}
		int dx = currentPage * getWidth()  - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
		pageListener.onPageSelected(currentPage);
	}

	public final int getCurrentPage() {
		return currentPage;
	}


	/**
	 * Jumps to the page without animation. It positions by screenWidth rather than getWidth(), and
	 * still notifies the listener.
	 */
	public final void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		if(this.currentPage > getChildCount() - 1){
			this.currentPage = getChildCount() - 1;
		}
		scrollTo(this.currentPage * screenWidth, 0);
		invalidate();
		pageListener.onPageSelected(this.currentPage);
	}


	/**
	 * Must be called before any touch or page change. Until then scroller and pageListener are
	 * null.
	 */
	public final void initialize(PageSelectionListener pageListener) {
		this.pageListener = pageListener;
		Display currDisp = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = currDisp.getWidth();
		screenHeight = currDisp.getHeight();
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	/**
	 * This method is called by Android when you call
	 * view.invalidate(). Therefore, it is a very convenient
	 * place to do animation-related stuff. If our Scroller
	 * is still busy with the scroll operation, we will call
	 * scrollTo and postInvalidate again, to animate the next
	 * frame :) That is, multiple times - finally we break
	 * out of the if-statement and don't call postInvalidate,
	 * and our scroll operation is complete.  
	 * @see android.view.View#computeScroll()
	 */
	@Override
	public void computeScroll(){
		if(scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Once a drag is under way, every move is taken from the children without re-checking the
		// slop.
		if((action == MotionEvent.ACTION_MOVE) && (touchState != 0)){
			return true;
		}
		final float x = event.getX();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			// A touch while a scroll is still animating claims the gesture at once, so
			// onTouchEvent can stop the animation.
			touchState = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			int xDiff = (int)Math.abs(lastTouchX - x);
			// Only horizontal travel beyond the system touch slop turns a child's touch into a
			// page drag.
			if(xDiff > touchSlop)
				touchState = 1;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = 0;
			break;
		}
		return touchState != 0;
	}
	
	/** 
     * Every page is measured to the full screen size.
     * @see android.view.View#onMeasure(int, int) 
     */  
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(screenWidth, screenHeight);
		Logger.debug(screenWidth + " ----- " + screenHeight);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
        	final View child = getChildAt(i);
        	child.measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
        			MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.EXACTLY));
        }			    
	}
	
	/** 
     * Places the pages side by side in a horizontal line, one screen width each.
     * 
     * @see android.view.View#onLayout(boolean, int, int, int, int) 
     */ 
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		// Place the children as horizontally long as we must
	    int children_left = 0;
	    for (int i = 0; i < count; i++) {
	        final View child = getChildAt(i);
	        // GONE children still advance the offset below, so child i always sits at
	        // i*screenWidth.
	        if (child.getVisibility() != GONE) {        
	            int childWidth = screenWidth;
	            int childHeight = screenHeight;
	            child.layout(children_left, 0, children_left + childWidth, childHeight);
	        }
	        // increase to next child
	        children_left += screenWidth;
	    }
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(velocityTracker == null){
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		super.onTouchEvent(event);
		final int action = event.getAction();
		final float x = event.getX();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			if((scroller != null) && (!scroller.isFinished())){
				scroller.abortAnimation();
			}
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls the content toward later pages.
			int deltaX = (int) (lastTouchX - x);
			// Keeps the scroll within 0 to (childCount-1)*screenWidth.
			if(getScrollX() + deltaX < 0){
				scrollTo(0, 0);
				lastTouchX = x;
			}else if(getScrollX() + deltaX > (getChildCount() - 1 ) * screenWidth){
				scrollTo((getChildCount() - 1) * screenWidth, 0);
				lastTouchX = x;
			}else{
				scrollBy(deltaX, 0);
				lastTouchX = x;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			scrollToPage((getScrollX() + getWidth() / 2) / getWidth());
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocity = velocityTracker;
			// Units are pixels per second.
			velocity.computeCurrentVelocity(1000);
			int xVelocity = (int)velocity.getXVelocity();
			// Check XVelocity of pointer, if not reached this number it will not scroll to next screen
			if(xVelocity > 600 && (currentPage > 0)){
				// User want to snap to the previous screen
				scrollToPage(currentPage - 1);
			}else if(xVelocity < -600 && (currentPage < getChildCount() - 1)){
				// User want to snap to the next screen
				scrollToPage(currentPage + 1);
			}else{
				// Snap to next or previous depending on which is more than half way
				Logger.debug("snapToDestination");
				// Rounds to the nearest page. With width 480: scrollX 250 gives (250+240)/480 = 1,
				// and scrollX 230 gives 0.
				scrollToPage((getScrollX() + getWidth() / 2) / getWidth());
			}
			// The tracker lives for one gesture; a new one is obtained on the next event.
			if(velocityTracker != null){
				velocityTracker.recycle();
				velocityTracker = null;
			}
			touchState = 0;
		}
		// Always consumes the event so the rest of the gesture keeps arriving here.
		return true;
	}


}
