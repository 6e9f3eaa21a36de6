package com.quararex.input.candidate;

import android.os.Handler;
import android.view.MotionEvent;

/**
 * Candidate callback for the expanded candidates container. Only item selection does any work; the
 * other callbacks do nothing or return false.
 */
public final class MoreCandidatesHandler2 extends Handler implements
		CandidateCallback
{
    final MoreCandidatesContainer container;
    
    public MoreCandidatesHandler2(MoreCandidatesContainer container)
    {
        this.container = container;
    }

	@Override
	public boolean isFlagged(int keyCode)
	{
		return false;
	}

	@Override
	public void onItemSelected(int index) {
		
		// When expanded, a tap changes the spelling selection and category instead of committing a
		// candidate. The scroll view focus is set back to -1.
		if(container.expanded) 
		{
			container.spellingModel.setSelection(index, false);
			container.emptySpellingModel.selectCategory(index);
			container.scrollView.setFocusIndex(-1);
	
		} 
		else 
		{
			// When collapsed, a negative index is ignored.
			if(index >= 0) 
			{
				// While composing with a non-empty candidate list, the chosen text is decoded
				// against the current spelling. Input type 1 goes through the core's
				// chooseCandidate, and every other case is handed to the container.
				if (container.candidatesContainer.getInputService().getInputMode().isComposing()
						&& container.candidatesContainer.getInputService().getCandidatesPanel().getCandidateList() != null
						&& container.candidatesContainer.getInputService().getCandidatesPanel().getCandidateList().candidates.size() > 0)
                {
					container.candidatesContainer.getInputService().getCandidatesPanel().select(index);
                    container.candidatesContainer.getInputService().getImeCore().decodeWithText(
                    		container.candidatesContainer.getInputService().getCandidatesPanel().getSelectedText(),
                    		container.currentSpelling);
                }
                else if(container.candidatesContainer.getInputService().getInputType() == 1) 
					{
						container.candidatesContainer.getInputService().getCandidatesPanel().select(index);
						container.candidatesContainer.getInputService().getImeCore().chooseCandidate(index);
					} 
					else 
					{
						container.candidatesContainer.selectCandidate(index);
					}
			}
		}
	}

	@Override
	public void onCommit(int first, int last) {
					
	}

	@Override
	public boolean onPageSwitch(int keyCode, boolean isLongPress) {			
		return false;
	}

	@Override
	public void onTouch(MotionEvent event) 
	{
	}	
    

}
