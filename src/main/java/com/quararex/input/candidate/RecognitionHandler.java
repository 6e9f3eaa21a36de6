package com.quararex.input.candidate;

import android.os.Handler;
import android.view.MotionEvent;

/**
 * Callback for the recognition container. It handles page flips and commits of a candidate pair,
 * and a selection resets the input state.
 */
public final class RecognitionHandler extends Handler implements CandidateCallback
{
    final RecognitionContainer container;
	public RecognitionHandler(final RecognitionContainer recognitionContainer)
	{
		container = recognitionContainer;
	}


    @Override
        public boolean isFlagged(final int index)
        {
            return false;
        }


    @Override
        public boolean onPageSwitch(final int direction,
                                    final boolean showSelection)
        {
            // Page flips apply only while the container is shown. Direction 0 flips forward, 1 flips
            // backward, and any other direction returns false.
            if (container.isShown())
            {
                if (direction == 0)
                {
                    return container.flipToNext(showSelection);
                }
                else
                if (direction == 1)
                {
                    return container.flipToPrevious(showSelection);
                }
            }
            return false;
        }


	@Override
	public void onCommit(final int first, final int last) {
		
			// Both indices must be non-negative and within the list. The texts at first and last
			// become the two arguments of chooseText.
			if(container.candidateList.candidates != null && container.candidateList.candidates.size() > first
					&& container.candidateList.candidates.size() > last && first >= 0 && last >= 0)
				container.sndaInput.getImeCore().chooseText(container.candidateList.candidates.get(first).toString(), container.candidateList.candidates.get(last).toString());
	}

	@Override
	public void onItemSelected(final int index) {
		// Any selection resets the input state with argument 1; the index itself is not used.
		container.sndaInput.resetInputState(1);
	}

	@Override
	public void onTouch(final MotionEvent event) {
		
	}
}
