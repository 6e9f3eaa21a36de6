/*
 * A candidate page view. On touch down it records the item under the finger as the selection and
 * keeps the earlier selection in previousIndex. On release, if no gesture detector consumed the
 * sequence, touching the item that was already selected reports onItemSelected. A changed
 * selection, or a release off every item, reports onCommit with both indices. Every reported index
 * is the page-local index plus the page's start offset.
 */
package com.quararex.input.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quararex.input.R;

//手写候选词UI
public class RecognitionView extends CandidateView
{

	private int previousIndex;
	private int touchX;
	private int touchY;
	private boolean gestureHandled;

	public RecognitionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		firstItemPadded = false;
		highlightDrawable = getResources().getDrawable(
				R.drawable.recognition_item_hlbg);
	}

	@Override
	public final boolean handleTouch(MotionEvent motion)
	{
		// An invalid view consumes the event and does nothing.
		if (isInvalid())
		{
			return true;
		}
		touchX = (int) motion.getX();
		touchY = (int) motion.getY();
		if (gestureDetector.onTouchEvent(motion))
		{
			gestureHandled = true;
		}

		int index = super.findItemAt(touchX, touchY);
		boolean result = true;
		switch (motion.getAction())
		{
		default:
			break;

		case MotionEvent.ACTION_MOVE:
			// Sliding onto a different item turns candidatesShown off until the gesture ends.
			if (!gestureHandled && index != selectedIndex)
			{
				candidatesShown = false;
				invalidate();
			}
			break;

		case MotionEvent.ACTION_DOWN:
			gestureHandled = false;// 是否有手势
			if (index == -1)
			{
				// Returning false for a down that hits no item means the rest of that gesture is
				// not delivered to this view.
				result = false;
			}
			else
			{
				candidatesShown = true;
				previousIndex = selectedIndex;
				selectedIndex = index;
				invalidate();
				result = true;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			gestureHandled = false;
			candidatesShown = true;
			break;

		case MotionEvent.ACTION_UP:
			candidatesShown = true;
			if (!gestureHandled)
			{
				if (index < 0 || previousIndex != selectedIndex)
				{
					// With page offset 16, previous 2 and selected 5, this calls onCommit(21, 18).
					listener
							.onCommit(
									selectedIndex
											+ candidates
													.getPageOffset(getPageIndex()),
									previousIndex
											+ candidates
													.getPageOffset(getPageIndex()));// 替换
				}
				else
				{
					listener
							.onItemSelected(index
									+ candidates.getPageOffset(getPageIndex()));
				}
			}

			invalidate();
			gestureHandled = false;
			break;
		}
		return result;
	}

	public final int getPreviousIndex()
	{
		return previousIndex;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motion)
	{
		return handleTouch(motion);
	}
}
