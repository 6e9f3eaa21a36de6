package com.quararex.input.candidate;

import android.os.Handler;
import android.view.MotionEvent;

/**
 * Callback for a spelling list: only selection has an effect, it chooses the spelling. Commits,
 * page switches and touches do nothing, and no position is flagged.
 */
public final class SpellingHandler extends Handler implements
		CandidateCallback
{

	final CandidatesContainer container;

	public SpellingHandler(CandidatesContainer candidatesContainer)
	{
		super();
		container = candidatesContainer;
	}

	public final void onItemSelected(int position)
	{
		// Negative positions are ignored.
		if (position >= 0)
		{
			container.ime.getImeCore().chooseSpelling(position);
		}
	}

	public final void onCommit(int position1, int position2)
	{
	}

	public final boolean onPageSwitch(int direction, boolean showSelection)
	{
		return false;
	}

	public final boolean isFlagged(int position)
	{
		return false;
	}

	public final void onTouch(MotionEvent motion)
	{
	}

}
