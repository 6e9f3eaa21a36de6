package com.quararex.input.candidate;

import android.os.Handler;
import android.view.MotionEvent;

import com.quararex.input.IMEService;
import com.quararex.input.SndaInput;

public final class MoreCandidatesHandler extends Handler implements
		CandidateCallback
{

	final MoreCandidatesContainer container;

	public MoreCandidatesHandler(MoreCandidatesContainer moreCandidatesContainer)
	{
		super();
		container = moreCandidatesContainer;
	}

	public final void onItemSelected(int position)
	{
		if (position >= 0)
		{
			// Expanded mode commits the text from symbolModel, not from the candidate
			// container.
			if (container.expanded)
			{
				SndaInput ime = container.candidatesContainer
						.getIme();
				String text = container.symbolModel.getCandidate(
						position).toString();
				boolean completion = SymbolCandidates
						.isAutoCompletion(container.symbolModel
								.getCandidate(position).toString());
				ime.commitTextAndMaybeEnter(text, true, completion);
				// Closes the window unless the category is locked (chosen twice). Otherwise clears
				// press and selection so nothing stays highlighted.
				if (!container.spellingModel.isToggled())
				{
					container.candidatesContainer
							.dismissMoreWindow();
				}
				else
				{
					container.scrollView.pressedIndex = -1;
					container.scrollView.selectedIndex = -1;
					container.scrollView.invalidate();
				}
			}
			else
			{
				container.candidatesContainer
						.commitCandidate(position);
				// In collapsed mode the window stays open only while still composing (state 1).
				if (container.candidatesContainer
						.getImeState() != 1)
				{
					container.candidatesContainer
							.dismissMoreWindow();
				}
			}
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
		// Same flag test as CandidatesContainerHandler, the value 8.
		return (container.candidatesContainer.getIme()
				.getImeCore().getStateFlags(position) & IMEService.CAND_INFO_DICT_CONTACT) == IMEService.CAND_INFO_DICT_CONTACT;
	}

	public final void onTouch(MotionEvent motion)
	{
	}

}
