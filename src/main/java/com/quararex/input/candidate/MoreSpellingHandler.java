/*
 * Routes selections from a row of extra candidates either into the container's own models or into
 * the IME core, and leaves every other callback hook empty or returning false. When the container
 * is expanded, one index drives both the spelling selection and the symbol category. When it is
 * collapsed, a non-negative index is sent on as a handwriting choice, a case choice or a spelling
 * choice, depending on the IME state.
 */
package com.quararex.input.candidate;

import android.os.Handler;
import android.view.MotionEvent;

public final class MoreSpellingHandler extends Handler implements
		CandidateCallback
{
    final MoreCandidatesContainer container;
    
    public MoreSpellingHandler(MoreCandidatesContainer container)
    {
        this.container = container;
    }

	@Override
	public boolean isFlagged(int position)
	{
		return false;
	}

	@Override
	public void onItemSelected(int index) {
		
		// Expanded: the same index sets the spelling selection and the symbol category, and focus
		// index -1 removes the scroll view's focus.
		if(container.expanded) 
		{
			container.spellingModel.setSelection(index, false);
			container.symbolModel.selectCategory(index);
			container.scrollView.setFocusIndex(-1);
	
		} 
		else 
		{
			// In collapsed mode, negative indices are ignored and nothing changes.
			if(index >= 0) 
			{
				// With handwriting results shown, the chosen result replaces the current one. In
				// mode 1 the row picks the letter case; otherwise it picks the spelling.
				if (container.candidatesContainer.getIme().getImeState().isHandwritingFullShown()
						&& container.candidatesContainer.getIme().getRecognitionContainer().getCandidateList() != null
						&& container.candidatesContainer.getIme().getRecognitionContainer().getCandidateList().candidates.size() > 0)
                {
					container.candidatesContainer.getIme().getRecognitionContainer().highlightItem(index);
                    container.candidatesContainer.getIme().getImeCore().chooseText(
                    		container.candidatesContainer.getIme().getRecognitionContainer().getCurrentText(),
                    		container.currentSpelling);
                }
                else if(container.candidatesContainer.getIme().getCurrentMode() == 1) 
					{
						container.candidatesContainer.getIme().getRecognitionContainer().highlightItem(index);
						container.candidatesContainer.getIme().getImeCore().setSpellingMode(index);
					} 
					else 
					{
						// Used when handwriting results are not shown and the mode is not 1; the
						// index is passed straight to the core as a spelling choice.
						container.candidatesContainer.getIme().getImeCore().chooseSpelling(index);
					}
			}
		}
	}

	/**
	 * Commit, page switch and touch do nothing here, and isFlagged reports false for every
	 * position.
	 */
	@Override
	public void onCommit(int first, int last) {
					
	}

	@Override
	public boolean onPageSwitch(int direction, boolean showSelection) {			
		return false;
	}

	@Override
	public void onTouch(MotionEvent event) 
	{
	}	
    

}
