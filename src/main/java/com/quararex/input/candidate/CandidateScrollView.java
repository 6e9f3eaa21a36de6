package com.quararex.input.candidate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可上下滚动的候选网格（更多候选、拼写栏）。Rows of rowHeight are split into columns cells of
 * viewWidth / columns; an item spans as many cells as its text needs, at most the display mode
 * (1 puts every item in a single cell). A tap reports the item's index in the list.
 */
public class CandidateScrollView extends View {
	int viewWidth;
	int viewHeight;
	int columns;
	/** Cell width; columns = viewWidth / itemWidth. */
	int itemWidth;
	int rowHeight;
	/** Top of the first row. */
	int rowOffset;
	/** Whole rows that fit in the view. */
	int pageRows;
	int contentHeight;
	int targetScrollY;
	boolean scrolling;
	ScrollAnimator scroller;
	int pressedIndex = -1;
	int selectedIndex = -1;
	Drawable divider;
	Drawable lockIcon;

	private int displayMode = 1;
	private CandidateCallback callback;
	private CandidateList candidates;
	private GestureDetector gestureDetector;
	private TextPaint textPaint;
	private int normalColor;
	private int activeColor;
	private Drawable pressedDrawable;
	private int padding;
	/** A tap selects only while this is set; scrolling and flinging clear it. */
	private boolean pending;
	/** Item bounds in content coordinates, by list index. */
	private List itemBounds = new ArrayList();
	private List laidOutList;
	private Object laidOutFirst;
	private int laidOutCount = -1;

	public CandidateScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(res.getDimension(R.dimen.more_candidates_size));
		normalColor = res.getColor(R.color.candidate_normalcolor);
		activeColor = res.getColor(R.color.more_candidate_activecolor);
		pressedDrawable = res.getDrawable(R.drawable.cand_item_hlbg);
		divider = new ColorDrawable(res.getColor(R.color.candidate_disablecolor));
		// Kept above 0: the column count divides by it.
		itemWidth = Math.max(1, ScreenLayout.getInstance().getCandidateItemWidth());
		rowHeight = (int) res.getDimension(R.dimen.more_cands_cellheight);
		padding = ScreenLayout.getInstance().getGap();
		scroller = new ScrollAnimator(this);
		gestureDetector = new GestureDetector(context, new ScrollGestureListener(this,
				ViewConfiguration.get(context).getScaledTouchSlop()));
	}

	public final void setItemTextSize(int size) {
		textPaint.setTextSize(size);
	}

	public final void setItemTypeface(Typeface typeface) {
		textPaint.setTypeface(typeface);
	}

	public final void setItemColors(int normal, int active) {
		normalColor = normal;
		activeColor = active;
	}

	public final void setDisplayMode(int mode) {
		displayMode = mode;
		updateLayout();
		invalidate();
	}

	public final void setCallback(CandidateCallback callback) {
		this.callback = callback;
	}

	/**
	 * Starts at the top with nothing pressed.
	 */
	public final void setCandidates(CandidateList list) {
		candidates = list;
		pressedIndex = -1;
		scroller.stopFling(0);
		scrollTo(0, 0);
		updateLayout();
		invalidate();
	}

	/**
	 * -1 selects nothing; otherwise the item is scrolled into view.
	 */
	public final void setSelection(int index) {
		selectedIndex = index;
		pressedIndex = -1;
		if (index >= 0) {
			scrollToItem(index);
		}
		invalidate();
	}

	/**
	 * Lays the list out again (its content may have changed) and shows the given item, or the top
	 * for -1.
	 */
	public final void setFocusIndex(int index) {
		pressedIndex = -1;
		updateLayout();
		if (index >= 0) {
			scrollToItem(index);
		} else {
			scrollTo(0, 0);
			targetScrollY = 0;
		}
		invalidate();
	}

	public final void resetPressState() {
		pressedIndex = -1;
		invalidate();
	}

	public final void cancelPending() {
		pending = false;
	}

	/**
	 * Scrolls by distance pixels, kept within the content.
	 */
	public final void scrollByDistance(float distance) {
		scrolling = true;
		int y = (int) (getScrollY() + distance);
		if (y > contentHeight - viewHeight) {
			y = contentHeight - viewHeight;
		}
		if (y < 0) {
			y = 0;
		}
		targetScrollY = y;
		scrollTo(getScrollX(), y);
	}

	protected void updateLayout() {
		itemBounds.clear();
		rowOffset = getPaddingTop();
		int cols = columns > 0 ? columns : 1;
		int rows = 0;
		if (candidates != null && candidates.candidates != null && viewWidth > 0 && rowHeight > 0) {
			int cellWidth = viewWidth / cols;
			int maxSpan = Math.min(displayMode > 0 ? displayMode : 1, cols);
			int row = 0;
			int cell = 0;
			int count = candidates.getCount();
			for (int i = 0; i < count; i++) {
				CharSequence text = candidates.getCandidate(i);
				float textWidth = text == null ? 0 : textPaint.measureText(text, 0, text.length());
				int span = (int) Math.ceil((textWidth + 2 * padding) / cellWidth);
				if (span < 1) {
					span = 1;
				} else if (span > maxSpan) {
					span = maxSpan;
				}
				if (cell + span > cols) {
					row++;
					cell = 0;
				}
				itemBounds.add(new Rect(cell * cellWidth, rowOffset + row * rowHeight,
						(cell + span) * cellWidth, rowOffset + (row + 1) * rowHeight));
				cell += span;
			}
			if (count > 0) {
				rows = row + 1;
			}
			laidOutList = candidates.candidates;
			laidOutCount = count;
			laidOutFirst = count > 0 ? candidates.candidates.get(0) : null;
		}
		contentHeight = rowOffset + rows * rowHeight + getPaddingBottom();
		pageRows = rowHeight > 0 ? (viewHeight - rowOffset) / rowHeight : 0;
		if (pageRows < 1) {
			pageRows = 1;
		}
		scroller.updateDeceleration();
	}

	/**
	 * Marks the end of what is loaded as a page start, so the list fetches the next block from its
	 * loader. Returns whether items were added.
	 */
	private boolean loadMore() {
		if (candidates.getCount() >= candidates.totalCount) {
			return false;
		}
		int page = candidates.getPageCount();
		if (candidates.getPageOffset(page) < candidates.getCount()) {
			candidates.addPageOffset(candidates.getCount());
			page++;
		}
		int before = candidates.getCount();
		candidates.canLoadPage(page);
		return candidates.getCount() > before;
	}

	private void scrollToItem(int index) {
		if (index >= itemBounds.size()) {
			return;
		}
		Rect r = (Rect) itemBounds.get(index);
		int y = getScrollY();
		if (r.top < y) {
			y = r.top;
		} else if (r.bottom > y + viewHeight) {
			y = r.bottom - viewHeight;
		}
		targetScrollY = y;
		scrollTo(getScrollX(), y);
	}

	private int findItemAt(int x, int y) {
		for (int i = 0; i < itemBounds.size(); i++) {
			if (((Rect) itemBounds.get(i)).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (width != viewWidth || height != viewHeight) {
			viewWidth = width;
			viewHeight = height;
			columns = viewWidth / itemWidth;
			updateLayout();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (candidates == null || candidates.candidates == null) {
			return;
		}
		// The list is refilled in place by its owner; a new first item means new content, which
		// starts at the top with nothing selected.
		Object first = candidates.getCount() > 0 ? candidates.candidates.get(0) : null;
		if (candidates.candidates != laidOutList || first != laidOutFirst) {
			selectedIndex = -1;
			pressedIndex = -1;
			scrollTo(0, 0);
			targetScrollY = 0;
			updateLayout();
		} else if (candidates.getCount() != laidOutCount) {
			updateLayout();
		}
		// Fetches the next block once the last page of rows comes into view.
		if (getScrollY() + 2 * viewHeight >= contentHeight && loadMore()) {
			updateLayout();
		}

		int top = getScrollY();
		int bottom = top + getHeight();
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		for (int i = 0; i < itemBounds.size(); i++) {
			Rect r = (Rect) itemBounds.get(i);
			CharSequence text = candidates.getCandidate(i);
			if (r.bottom < top || r.top > bottom || text == null) {
				continue;
			}
			if (i == pressedIndex) {
				pressedDrawable.setBounds(r);
				pressedDrawable.draw(canvas);
			}
			textPaint.setColor(i == selectedIndex ? activeColor : normalColor);
			CharSequence shown = TextUtils.ellipsize(text, textPaint, r.width() - 2 * padding,
					TextUtils.TruncateAt.END);
			float x = r.left + (r.width() - textPaint.measureText(shown, 0, shown.length())) / 2;
			int y = r.top + (r.height() - (fm.bottom - fm.top)) / 2 - fm.top;
			canvas.drawText(shown, 0, shown.length(), x, y, textPaint);
			// A locked selection (chosen twice) carries the lock icon at its right end.
			if (i == selectedIndex && lockIcon != null && candidates.isToggled()) {
				int w = lockIcon.getIntrinsicWidth();
				int h = lockIcon.getIntrinsicHeight();
				int iconTop = r.top + (r.height() - h) / 2;
				lockIcon.setBounds(r.right - w - padding / 2, iconTop, r.right - padding / 2, iconTop + h);
				lockIcon.draw(canvas);
			}
			if (divider != null) {
				divider.setBounds(r.right - 1, r.top + padding, r.right, r.bottom - padding);
				divider.draw(canvas);
				divider.setBounds(r.left, r.bottom - 1, r.right, r.bottom);
				divider.draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY() + getScrollY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scrolling = false;
			// A touch that stops a fling selects nothing.
			pending = !scroller.stopFling(getScrollY());
			pressedIndex = pending ? findItemAt(x, y) : -1;
			pending = pressedIndex >= 0;
			invalidate();
		}
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pending && findItemAt(x, y) != pressedIndex) {
				resetPressState();
				cancelPending();
			}
			break;
		case MotionEvent.ACTION_UP:
			int index = pressedIndex;
			boolean tap = pending && index >= 0 && findItemAt(x, y) == index;
			pressedIndex = -1;
			pending = false;
			scrolling = false;
			if (tap) {
				selectedIndex = index;
				if (callback != null) {
					callback.onItemSelected(index);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedIndex = -1;
			pending = false;
			scrolling = false;
			invalidate();
			break;
		}
		return true;
	}
}
