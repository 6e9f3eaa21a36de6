/*
 * A bar of fixed size, portrait width by candidate height, holding a ViewFlipper of two
 * RecognitionView pages that share one CandidateList. setInput must run before any method that
 * touches the flipper, because it looks up the flipper and binds every child to the list and
 * callback. A flip prepares the page in the hidden child and moves the selection there. It then
 * passes sndaInput.replaceText the newly selected candidate and the one previously selected on the
 * page being left, and finally animates with direction 0 for forward or 1 for back.
 */
package com.quararex.input.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SlideAnimations;
import com.quararex.input.SndaInput;

import java.util.ArrayList;

public class RecognitionContainer extends RelativeLayout
{

	/**
	 * Field initializers run before the constructor body, so setLoadListener in the constructor
	 * receives this loader.
	 */
	public CandidateLoader loadListener = new NullCandidateLoader(this);
	CandidateList candidateList;
	private ViewFlipper flipper;
	private SlideAnimations animations;
	private int pageIndex = -1;

	SndaInput sndaInput;
	private CandidateCallback callback;

	public RecognitionContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		animations = new SlideAnimations(context);
		callback = new RecognitionHandler(this);
		candidateList = new CandidateList();
		// setLoadListener also resets the list.
		candidateList.setLoadListener(loadListener);
	}

	public final void clearCandidates()
	{
		if (candidateList != null)
		{
			candidateList.reset();
		}
		reset();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int screenWidth = ScreenLayout.getInstance().getPortraitWidth();
		int candidatesHeight = ScreenLayout.getInstance().getCandidateHeight();
		int widthMode = MeasureSpec.EXACTLY;
		int heightMode = MeasureSpec.EXACTLY;

		// The parent's specs are ignored and replaced with exact sizes.
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth,
				widthMode);
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(candidatesHeight,
				heightMode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Returns to page 0, resets both children and selects item 0 of page 0 on the current view
	 * with candidates shown.
	 */
	private void reset()
	{
		pageIndex = 0;
		for (int i = 0; i < flipper.getChildCount(); i++)
		{
			((RecognitionView) flipper.getChildAt(i)).reset();
		}

		flipper.stopFlipping();
		((RecognitionView) flipper.getCurrentView()).setSelectionState(
				pageIndex, 0, true);
	}

	public final void setInput(SndaInput input)
	{
		sndaInput = input;
		flipper = (ViewFlipper) findViewById(R.id.recognition_flipper);
		flipper.setMeasureAllChildren(true);
		for (int i = 0; i < flipper.getChildCount(); i++)
		{
			((RecognitionView) flipper.getChildAt(i)).setCandidates(
					candidateList, callback);
		}
	}

	public final int getCurrentPosition()
	{
		int i = ((RecognitionView) flipper.getCurrentView())
				.getSelectedGlobalIndex();
		return i;
	}

	/**
	 * Returns null when the selected global index falls outside the list.
	 */
	public final String getCurrentText()
	{
		int i = ((RecognitionView) flipper.getCurrentView())
				.getSelectedGlobalIndex();
		if (candidateList != null && candidateList.candidates != null)
		{
			if (i >= 0 && i < candidateList.candidates.size())
			{
				return candidateList.candidates.get(i).toString();
			}
		}
		return null;
	}

	public final CandidateList getCandidateList()
	{
		return candidateList;
	}

	public final void setCandidates(ArrayList candidates)
	{
		if (candidateList != null)
		{
			candidateList.reset();
			// The list now refers to the given ArrayList, and totalCount equals its size, so
			// canLoadPage asks the loader for zero more items.
			candidateList.candidates = candidates;
			candidateList.totalCount = candidates != null ? candidates.size() : 0;
		}
		if (candidates != null && candidates.size() > 0)
		{
			// Only a non-empty list resets the container obtained from sndaInput; a null or empty
			// list leaves the pages as they were.
			sndaInput.getRecognitionContainer().reset();
		}
	}

	private void animateFlip()
	{
		flipper.setInAnimation(animations.getEnterAnimation());
		flipper.setOutAnimation(animations.getExitAnimation());
		flipper.showNext();
	}

	public final int highlightItem(int index)
	{
		((RecognitionView) flipper.getCurrentView()).selectCandidate(index);
		return index;
	}

	public final boolean flipToNext(boolean showSelection)
	{
		if (candidateList == null)
		{
			return false;
		}
		// Refuses while an animation runs or when the next page cannot be loaded; the check may
		// itself call the loader.
		if (flipper.isFlipping() || !candidateList.canLoadPage(1 + pageIndex))
		{
			return false;
		}
		int i = flipper.getDisplayedChild();
		// The other of the two children: if child 1 is displayed, k is 0.
		int k = (i + 1) % 2;
		RecognitionView view1 = (RecognitionView) flipper
				.getChildAt(i);
		view1.getSelectedIndex();
		view1.setCandidatesShown(showSelection);
		RecognitionView view = (RecognitionView) flipper.getChildAt(k);
		pageIndex = pageIndex + 1;
		view.setSelectionState(pageIndex, 0, showSelection);
		// The text is replaced only when the new selection's global index lies inside the list.
		if (candidateList.candidates != null && view != null
				&& candidateList.candidates.size() > view.getSelectedGlobalIndex()
				&& view.getSelectedGlobalIndex() >= 0)
		{
			sndaInput.replaceText(candidateList.candidates.get(
					view.getSelectedGlobalIndex()).toString(), candidateList.candidates
					.get(view1.toGlobalIndex(view1.getPreviousIndex()))
					.toString());
		}
		animations.setDirection(0);
		animateFlip();
		return true;
	}

	public final boolean flipToPrevious(boolean showSelection)
	{
		if (candidateList == null)
		{
			return false;
		}
		// Page 0 has no earlier page to flip to.
		if (flipper.isFlipping() || pageIndex == 0)
		{
			return false;
		}

		int i = flipper.getDisplayedChild();
		int k = (i + 1) % 2;
		RecognitionView view1 = (RecognitionView) flipper
				.getChildAt(i);
		RecognitionView view = (RecognitionView) flipper.getChildAt(k);
		{
			pageIndex = pageIndex - 1;
			view1.getSelectedIndex();
			// The selection lands on the last item of the previous page; a page of length 7
			// selects index 6.
			int j = candidateList.getPageLength(pageIndex) - 1;
			view.setSelectionState(pageIndex, j, showSelection);
			if (candidateList.candidates != null && view != null
					&& candidateList.candidates.size() > view.getSelectedGlobalIndex()
					&& view.getSelectedGlobalIndex() >= 0)
			{
				sndaInput.replaceText(candidateList.candidates.get(
						view.getSelectedGlobalIndex()).toString(), candidateList.candidates
						.get(view1.toGlobalIndex(view1.getPreviousIndex()))
						.toString());
			}
			animations.setDirection(1);
			animateFlip();
			return true;
		}
	}

}
