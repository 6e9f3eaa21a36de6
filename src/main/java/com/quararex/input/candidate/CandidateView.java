/*
 * Lays out a list of candidate strings into pages that fit the view's width, draws the current
 * page, and turns touches into selection callbacks. onMeasure sets the available width, height and
 * text sizes. onDraw calls loadPage, which splits pages lazily and stores their start offsets in
 * the CandidateList, then rebuilds one hit rectangle per visible item in itemBounds, which
 * findItemAt reads during touch handling. Selection is kept as a page index plus a position within
 * that page, and the global index is the page offset plus that position. setCandidates supplies
 * the list, the callback and the gesture detector that drawing and touch handling use.
 */
package com.quararex.input.candidate;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 候选项展示View：根据输入法引擎得到的候选词在这里显示
 */
public class CandidateView extends View {
	/**
	 * Returned by lookups and getters when no item applies or candidates are hidden.
	 */
	private static final int OUT_OF_BOUNDS = -1;
	protected CandidateList candidates;
	protected int selectedIndex;
	protected GestureDetector gestureDetector;
	protected CandidateCallback listener;

	/**
	 * When true, the first item of a page is widened to firstMinWidth instead of minWidth, both in
	 * loadPage and in onDraw, so page splitting and drawing agree.
	 */
	protected boolean firstItemPadded = true;// 是否首字占据分隔栏空间
	private boolean showNumbers = true;// 是否显示候选项序号
	protected boolean candidatesShown = true;
	/**
	 * Value of candidatesShown before a touch-down forced it to true; it is restored on an up that
	 * does not select.
	 */
	boolean savedEnabled = true;
	/**
	 * -1 means no page is laid out yet; reset puts it back so the next draw splits pages again.
	 */
	private int loadedPage = -1;
	private int touchX;
	private int touchY;

	private int pageIndex;
	private boolean touchHandled;
	protected final LongPressHandler touchHelper = new LongPressHandler(this);
	protected Drawable highlightDrawable;
	private final int firstMinWidth;
	private final int minWidth;
	private int availableWidth;
	private int availableHeight;
	private float itemPadding;
	private Paint textPaint;
	private Paint contactPaint;
	private Paint footnotePaint;
	private Paint.FontMetricsInt textMetrics;
	private Paint.FontMetricsInt contactMetrics;
	private int textSize;
	private int contactTextSize;
	private int footnoteTextSize;
	/**
	 * Extra padding per side, computed by loadPage, that onDraw adds to every item to spread
	 * leftover width across the page.
	 */
	private float spaceOffset;
	/**
	 * Hit rectangles indexed by position within the current page, cleared and refilled on every
	 * draw.
	 */
	private List itemBounds;
	private int normalColor;
	private int activeColor;
	private int disabledColor;

	public CandidateView(Context context, AttributeSet attribute) {
		super(context, attribute);
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();

		// Number labels are shown only while a hardware keyboard is present and exposed.
		if (config.keyboard == Configuration.KEYBOARD_NOKEYS
				|| config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			showNumbers = false;
		}

		highlightDrawable = res.getDrawable(R.drawable.cand_item_hlbg);
		firstMinWidth = ScreenLayout.getInstance().getMainItemWidth();
		minWidth = ScreenLayout.getInstance().getSubItemWidth();
		itemPadding = ScreenLayout.getInstance().getGap();

		normalColor = res.getColor(R.color.candidate_normalcolor);
		activeColor = res.getColor(R.color.candidate_activecolor);
		disabledColor = res.getColor(R.color.candidate_disablecolor);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);

		contactPaint = new Paint();
		contactPaint.setAntiAlias(true);

		footnotePaint = new Paint();
		footnotePaint.setAntiAlias(true);
		footnotePaint.setColor(res.getColor(R.color.candidate_footnote_color));
		itemBounds = new ArrayList();
	}

	/**
	 * Keeps the tail of the text behind "...". i starts one below len, so at least one leading
	 * character is always dropped, and it shrinks until the last i characters plus "..." fit or i
	 * reaches 1. For example "abcdef" with room for three characters becomes "...def". Text of
	 * length 0 or 1 is returned unchanged.
	 */
	private CharSequence ellipsize(CharSequence text, float width) {
		int len = text.length();

		if (len > 1) {
			int i = len;
			do {
				i--;
			} while (!(textPaint.measureText(text, len - i, len) + textPaint
					.measureText("...", 0, 3) <= width)
					&& 1 < i);
			// 对文本截取处理
			return "..." + text.subSequence(len - i, len);
		} else {
			return text;
		}
	}

	/**
	 * 将候选项根据内容切分成页
	 * 
	 * @param page
	 *            为实现翻页，进行自动分页所需参数
	 * @return 是否分页成功/已在这一页
	 */
	private boolean loadPage(int page) {
		// A page that is already laid out returns at once; only reset clears this cache.
		if (page == loadedPage) {
			return true;
		}

		// Before the first measure both sizes are zero, so nothing is laid out and isInvalid keeps
		// touches ignored.
		if (availableWidth <= 0 || availableHeight <= 0) {
			return false;
		}

		int total = candidates.candidates.size();
		int splitPage = candidates.getPageCount();// 已切分好的页数
		boolean pageForward = false;

		// A page that is already split is only re-measured to recompute spaceOffset, without
		// appending offsets; otherwise every page from the first unsplit one up to the requested
		// one is split in turn, and each appends its end offset.
		if (page < splitPage) {
			splitPage = page;
			pageForward = true;
		}

		while (splitPage <= page) {
			int pageStart = candidates.getPageOffset(splitPage);// 获取第splitPage页第一个候选项的位置
			int candidateCount = 0;
			float widthConsumed = 0.0F;
			float spaceWidth = 0.0F;
			// 以下为确定每个候选项显示个数

			while (widthConsumed < availableWidth && pageStart + candidateCount < total) {
				CharSequence item = (CharSequence) candidates.candidates.get(pageStart
						+ candidateCount);
				float itemWidth = textPaint.measureText(item, 0, item.length());
				float itemWidthPadded = 2.0F * itemPadding + itemWidth;

				if (candidateCount == 0 && firstItemPadded) {
					if (itemWidthPadded < firstMinWidth) {
						itemWidthPadded = firstMinWidth;
					}
				} else if (itemWidthPadded < minWidth) {
					itemWidthPadded = minWidth;
				}

				// The first item is always accepted even if it is wider than the view, so a split
				// page holds at least one item when candidates remain.
				if (!(widthConsumed + itemWidthPadded <= availableWidth) && candidateCount != 0) {
					break;
				}

				// Holds the padded width of the last item accepted, which the leftover test below
				// compares against.
				spaceWidth = itemWidthPadded;
				candidateCount++;
				widthConsumed += itemWidthPadded;
			}

			if (!pageForward) {
				candidates.addPageOffset(pageStart + candidateCount);
			}

			// Leftover width is shared equally as padding on both sides of each item. For example,
			// 480 available, 400 used and 4 items give 80/4/2 = 10 per side.
			float spaceOffset = (availableWidth - widthConsumed) / candidateCount / 2.0F;

			// When the leftover exceeds the last item's width, the smaller of the previous and the
			// new offset is kept. Otherwise a page holding a single item gets no extra padding.
			if (availableWidth - widthConsumed > spaceWidth) {
				if (this.spaceOffset <= spaceOffset) {
					spaceOffset = this.spaceOffset;
				}
			} else {
				if (candidateCount == 1) {
					spaceOffset = 0.0F;
				}
			}

			// With several pages split in one call, the last page computed decides the field.
			this.spaceOffset = spaceOffset;
			splitPage++;
		}

		loadedPage = page;
		return true;
	}

	public final int toGlobalIndex(int localIndex) {
		return candidatesShown ? candidates.getPageOffset(pageIndex) + localIndex : OUT_OF_BOUNDS;
	}

	/**
	 * Valid only after the current page has been drawn. The bottom edge of the rectangles is not
	 * tested, so any y below an item's top matches.
	 */
	protected final int findItemAt(int x, int y) {
		if (!candidates.hasPage(pageIndex)) {
			return OUT_OF_BOUNDS;
		}

		if (loadedPage != pageIndex) {
			return OUT_OF_BOUNDS;
		}

		if (itemBounds.size() == 0) {
			return OUT_OF_BOUNDS;
		}

		int itemCount = candidates.getPageLength(pageIndex);
		// Fewer rectangles than items means the last draw did not cover this page.
		if (itemBounds.size() < itemCount) {
			return OUT_OF_BOUNDS;
		}

		for (int i = 0; i < itemCount; i++) {
			RectF item = (RectF) itemBounds.get(i);

			if (item.left < x && item.right > x && item.top < y) {
				return i;
			}
		}
		return OUT_OF_BOUNDS;
	}

	/**
	 * Clears the cached layout both here and in the CandidateList's page offsets, so the next
	 * loadPage repeats the splitting.
	 */
	public final void reset() {
		loadedPage = -1;
		candidates.resetOffsets();
		touchHelper.cancel();
	}

	/**
	 * The index is not checked against the page length; onDraw clamps it to the last item.
	 */
	public final void setSelectionState(int page, int index, boolean showCandidates) {
		if (candidates != null) {
			pageIndex = page;
			selectedIndex = index;

			if (candidatesShown != showCandidates) {
				candidatesShown = showCandidates;
			}

			invalidate();
		}
	}

	public final void setCandidates(CandidateList candidateList, CandidateCallback callback) {
		candidates = candidateList;
		listener = callback;
		// A fresh detector is created on each call, bound to a swipe listener for this view.
		gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(this));
		invalidate();
	}

	public final void setCandidatesShown(boolean showEnabled) {
		if (showEnabled == candidatesShown) {
			return;
		}

		candidatesShown = showEnabled;
		invalidate();
	}

	/**
	 * Returns true to consume events, except a down outside every item. The gesture detector sees
	 * each event first, and a detected gesture marks the stroke as handled and cancels any pending
	 * long press.
	 */
	public boolean handleTouch(MotionEvent event) {
		if (isInvalid()) {
			return true;
		}

		touchX = (int) event.getX();
		touchY = (int) event.getY();
		boolean gestureDetected = gestureDetector.onTouchEvent(event);

		if (gestureDetected) {
			touchHandled = true;
		}

		if (gestureDetected) {
			touchHelper.cancel();
		}

		int touchedItem = findItemAt(touchX, touchY);

		switch (event.getAction()) {
		// A down on an item highlights it and forces candidates shown, saving the previous state.
		case MotionEvent.ACTION_DOWN:
			touchHandled = false;
			if (touchedItem == OUT_OF_BOUNDS) {
				return false;
			}
			savedEnabled = candidatesShown;
			candidatesShown = true;
			selectedIndex = touchedItem;
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			if (!touchHandled) {
				// An up on the highlighted item with no pending long press reports its global
				// index. Otherwise the saved state is restored, and a pending long press is
				// re-armed with the highlight kept, or else -1 is reported.
				if (touchedItem >= 0 && touchedItem == selectedIndex && !touchHelper.isPending()) {
					listener.onItemSelected(touchedItem + candidates.getPageOffset(pageIndex));
					touchHelper.cancel();
				} else {
					candidatesShown = savedEnabled;

					if (touchHelper.isPending()) {
						touchHelper.cancel();
						touchHelper.markPending();
						candidatesShown = true;
					} else {
						listener.onItemSelected(-1);
						touchHelper.cancel();
					}

					invalidate();
				}
			}
			touchHandled = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchHandled) {
				break;
			} else {
				// While a long press is pending, moves are passed to the listener instead of
				// changing selection.
				if (touchHelper.isPending()) {
					listener.onTouch(event);
					invalidate();
					break;
				}

				// Sliding off the highlighted item hides the highlight and cancels the long press.
				// Sliding back shows it again, and dragging below the candidate strip's height
				// schedules the long press.
				if (touchedItem != selectedIndex && candidatesShown) {
					touchHelper.cancel();
					candidatesShown = false;
					invalidate();
					break;
				} else if (touchedItem == selectedIndex) {
					if (!candidatesShown) {
						candidatesShown = true;
						invalidate();
					}

					if (touchY > ScreenLayout.getInstance().getCandidateHeight()) {
						touchHelper.schedule();
					}
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			touchHandled = false;
			touchHelper.cancel();
			break;
		}
		return true;
	}

	public final void clearTouchState() {
		touchHelper.cancel();
	}

	/**
	 * Walks pages from 0, splitting the next one with loadPage as needed, until a page's offset
	 * and end bracket the index or a page ends at the total. If page 1 starts at 5 and ends at 7
	 * or later, index 7 selects page 1, position 2. If a page starts past the index, the current
	 * page is kept.
	 */
	public final void selectCandidate(int index) {
		if (candidates != null && index >= 0 && index < candidates.totalCount) {
			boolean showCandidate = candidatesShown;
			if (candidates != null) {
				int i = 0;

				while (true) {
					if (candidates.getPageEnd(i) < candidates.totalCount) {
						if (candidates.getPageOffset(i) <= index) {
							if (candidates.getPageEnd(i) >= index) {
								break;
							}

							loadPage(++i);
						} else {
							i = pageIndex;
							break;
						}
					} else {
						break;
					}
				}

				pageIndex = i;
				selectedIndex = index - candidates.getPageOffset(pageIndex);
				if (candidatesShown != showCandidate) {
					candidatesShown = showCandidate;
				}

			}
			invalidate();
		}
	}

	public final int getSelectedIndex() {
		return candidatesShown ? selectedIndex : OUT_OF_BOUNDS;
	}

	public final int getSelectedGlobalIndex() {
		return candidatesShown ? candidates.getPageOffset(pageIndex) + selectedIndex
				: OUT_OF_BOUNDS;
	}

	public final String getSelectedText() {
		return candidatesShown ? candidates.getCandidate(candidates.getPageOffset(pageIndex)
				+ selectedIndex).toString() : null;
	}

	public final int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Moves only within the current page and returns false at its last item.
	 */
	public final boolean moveNext() {
		if (candidates.hasPage(pageIndex)) {
			int count = candidates.getPageLength(pageIndex);

			if (selectedIndex + 1 < count) {
				setSelectionState(pageIndex, selectedIndex + 1, true);
				return true;
			}
		}

		return false;
	}

	public final boolean movePrevious() {
		if (selectedIndex > 0) {
			setSelectionState(pageIndex, selectedIndex - 1, true);
			return true;
		}

		return false;
	}

	/**
	 * Touches are ignored until onDraw has laid out the current page.
	 */
	protected final boolean isInvalid() {
		return (candidates == null || !candidates.hasPage(pageIndex) || loadedPage != pageIndex);
	}

	public final boolean isTouchActive() {
		return touchHelper.isPending();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// An empty list draws nothing and leaves itemBounds as it was.
		if (candidates == null || candidates.isEmpty()) {
			return;
		}

		loadPage(pageIndex);

		int pageOffset = candidates.getPageOffset(pageIndex);
		int itemCount = candidates.getPageLength(pageIndex);
		float paddedItemSpace = itemPadding + spaceOffset;
		CharSequence item;

		// Clamps a selection left past the end by a shorter page.
		if (selectedIndex > itemCount - 1) {
			selectedIndex = itemCount - 1;
		}

		itemBounds.clear();

		float xOffset = getPaddingLeft();
		// Baseline that centres the text line vertically. For example, height 60 with top -30 and
		// bottom 8 gives (60-38)/2+30 = 41.
		int yOffset = (getMeasuredHeight() - (textMetrics.bottom - textMetrics.top)) / 2
				- textMetrics.top;

		for (int i = 0; i < itemCount; i++) {
			item = (CharSequence) candidates.candidates.get(i + pageOffset);
			float texWidth = textPaint.measureText(item, 0, item.length());
			// 处理候选项宽度不足的情况
			float paddedTextWidth = (2.0F * paddedItemSpace) + texWidth;
			if (i == 0 && firstItemPadded) {
				if (paddedTextWidth < firstMinWidth) {
					paddedTextWidth = firstMinWidth;
				}
			} else if (paddedTextWidth < minWidth) {
				paddedTextWidth = minWidth;
			}
			// Actual gap per side after the minimum widths apply, used to centre the text within
			// its slot.
			float spaceWidth = (paddedTextWidth - texWidth) / 2.0F;

			if (selectedIndex == i && candidatesShown) {
				float itemEnd = xOffset + paddedTextWidth;
				float top = getPaddingTop() + 1;
				float bottom = getHeight() - getPaddingBottom() - 1;
				// The highlight is cut off at the available width.
				if (itemEnd > availableWidth) {
					itemEnd = availableWidth;
				}
				highlightDrawable.setBounds((int) xOffset, (int) top, (int) itemEnd,
						(int) bottom);// 设置选中高亮框
				highlightDrawable.draw(canvas);
			}

			if (itemBounds.size() < itemCount) {// 填充候选项边界
				itemBounds.add(new RectF());
			}

			// 设置候选项边界
			((RectF) itemBounds.get(i)).set(xOffset - 1.0F, textMetrics.top + yOffset, xOffset
					+ paddedTextWidth + 1.0F, textMetrics.bottom + yOffset);

			// 加编号
			if (showNumbers) {
				float itemNumberWidth = footnotePaint.measureText(Integer.toString(i + 1));
				assert itemNumberWidth < paddedItemSpace;
				// The number is centred horizontally within the item's left padding, on the text
				// baseline.
				canvas.drawText(Integer.toString(i + 1), (paddedItemSpace - itemNumberWidth)
						/ 2.0F + xOffset, yOffset, footnotePaint);
			}

			// 显示文字
			if (texWidth > Math
					.ceil(availableWidth - xOffset - (2.0F * spaceWidth))) {
				item = ellipsize(item, availableWidth - xOffset
						- (2.0F * spaceWidth));
			}

			// Flagged items get "TEL" in the top-right corner, inset by 1/20 of the candidate
			// strip's height.
			boolean isContact = listener.isFlagged(pageOffset + i);
			int textOffsetX = (int) (xOffset + spaceWidth);
			if (selectedIndex == i && candidatesShown) {
				textPaint.setColor(activeColor);
				contactPaint.setColor(activeColor);
				canvas.drawText(item, 0, item.length(), textOffsetX, yOffset, textPaint);
				if (isContact) {
					canvas.drawText("TEL", 0, 3, xOffset + paddedTextWidth
									- ScreenLayout.getInstance().getCandidateHeight() / 20
									- contactPaint.measureText("TEL"),
							ScreenLayout.getInstance().getCandidateHeight() / 20 - contactMetrics.top,
							contactPaint);
				}
			} else {
				// Unselected items are greyed while a long press is pending.
				if (touchHelper.isPending()) {
					textPaint.setColor(disabledColor);
					contactPaint.setColor(disabledColor);
				} else {
					textPaint.setColor(normalColor);
					contactPaint.setColor(normalColor);
				}
				canvas.drawText(item, 0, item.length(), textOffsetX, yOffset, textPaint);

				if (isContact) {
					canvas.drawText("TEL", 0, 3, xOffset + paddedTextWidth
									- ScreenLayout.getInstance().getCandidateHeight() / 20
									- contactPaint.measureText("TEL"),
							ScreenLayout.getInstance().getCandidateHeight() / 20 - contactMetrics.top,
							contactPaint);
				}
			}
			xOffset += paddedTextWidth;
		}
	}

	@Override
	protected void onMeasure(int width, int height) {
		int oldWidth = getMeasuredWidth();
		int oldHeight = getMeasuredHeight();
		super.onMeasure(width, height);

		// Sizes are recomputed only when width or height changes by more than 4 pixels, and the
		// selection then returns to the first item.
		if (Math.abs(oldWidth - getMeasuredWidth()) > 4 || Math.abs(oldHeight - getMeasuredHeight()) > 4) {
			availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			// Only 95% of the inner height counts as available.
			availableHeight = (int) ((getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) * 0.95F);
			textSize = (int) getResources().getDimension(R.dimen.candidate_text_size);
			contactTextSize = (int) getResources().getDimension(R.dimen.candidate_contact_size);
			footnoteTextSize = (int) getResources().getDimension(R.dimen.candidate_footnote_size);

			if (textPaint.getTextSize() != textSize) {
				textPaint.setTextSize(textSize);
				textMetrics = textPaint.getFontMetricsInt();
			}
			
			if (contactPaint.getTextSize() != contactTextSize) {
				contactPaint.setTextSize(contactTextSize);
				contactMetrics = contactPaint.getFontMetricsInt();
			}

			if (footnotePaint.getTextSize() != footnoteTextSize) {
				footnotePaint.setTextSize(footnoteTextSize);
			}
			selectedIndex = 0;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener sees every raw event before handleTouch processes it.
		if (listener != null) {
			listener.onTouch(event);
		}
		return handleTouch(event);
	}
}
