/*
 * Routes candidate-view events to a CandidatesContainer. Selection commits the candidate, and a
 * commit chooses the container's current candidate through the IME core. Page switches flip
 * forward or backward only while the container is shown. onTouch drags dragContainer between the
 * candidate-bar position and offset 0, using the container fields dragging, startedInFirstCell and
 * touchActive, which carry state from down through move to up.
 */
package com.quararex.input.candidate;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.quararex.input.IMEService;
import com.quararex.input.ScreenLayout;

//候选词容器事件处理、传递
public final class CandidatesContainerHandler extends Handler implements
		CandidateCallback
{

	final CandidatesContainer container;

	public CandidatesContainerHandler(CandidatesContainer candidatesContainer)
	{
		super();
		this.container = candidatesContainer;
	}

	public final void onItemSelected(int position)
	{
		if (position >= 0)
		{
			container.commitCandidate(position);
		}
	}

	/**
	 * Both arguments are ignored; the index comes from the container's current candidate.
	 */
	public final void onCommit(int position1, int position2)
	{
		container.ime
				.getImeCore()
				.chooseCandidateWithSpace(
						container.ime.getCandidatesContainer()
								.getCurrentCandidateIndex(), 0);
	}

	/**
	 * Direction 0 flips forward and 1 flips backward; any other value, or a hidden container,
	 * returns false.
	 */
	public final boolean onPageSwitch(int direction, boolean showSelection)
	{
		if (container.isShown())
		{
			if (direction == 0)
			{
				return container.flipForward(true, showSelection);
			}
			if (direction == 1)
			{
				return container.flipBackward(true, showSelection);
			}
		}
		return false;
	}

	public final boolean isFlagged(int position)
	{
		// True only when every bit of CAND_INFO_DICT_CONTACT is set in the position's state flags.
		return (container.ime.getImeCore().getStateFlags(position) & IMEService.CAND_INFO_DICT_CONTACT) == IMEService.CAND_INFO_DICT_CONTACT;
	}

	public final void onTouch(MotionEvent event)
	{
		if (!container.ime.isInputViewShown())
		{
			return;
		}
		// While the IME state is nonzero, touches go on only if the displayed CandidateView
		// reports its touch as active.
		if(container.ime.getImeCore().getImeState() != 0 &&  !((CandidateView) container.flipper.getChildAt(container.flipper.getDisplayedChild())).isTouchActive())
			return;
		if (container.dragContainer == null)
		{
			return;
		}
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// dragging marks a drag in progress. Only a down within the first cell width while not
			// composing sets startedInFirstCell and touchActive.
			container.dragging = true;
			container.startedInFirstCell = false;
			container.touchActive = false;
			if (eventX <= ScreenLayout.getInstance().getCellWidth() && container.ime.getImeCore().getImeState() == 0)
			{
				container.startedInFirstCell = true;
				container.touchActive = true;
			}
			container.dragContainer.setVisibility(View.VISIBLE);
			container.dragContainer.setExpanded(container.ime.getImeCore().getImeState() == 0);
			// The starting offset is candidate height minus keyboard container height, for example
			// 60 - 400 = -340, which is the same value ACTION_MOVE clamps to when the finger is
			// above the candidate bar.
			container.dragContainer
					.setOffset(
							0,
							ScreenLayout.getInstance().getCandidateHeight()
									- container.ime.getSkbContainer()
											.getHeight());
			// Without braces, only selectTab depends on the composing check.
			if(container.ime.getImeCore().getImeState() == 0)
			container.dragContainer.selectTab(eventX);
			break;
		case MotionEvent.ACTION_MOVE:
			if (container.dragging)
			{
				// The offset follows the finger. With y=250 and a 400 px keyboard container it is
				// -150.
				int offset = eventY
						- container.ime.getSkbContainer().getHeight();
				// Above the candidate bar the offset is clamped to its minimum, and touchActive
				// stays on only while a touch that began in the first cell is still inside it.
				if (eventY < ScreenLayout.getInstance()
						.getCandidateHeight())
				{
					offset = ScreenLayout.getInstance()
							.getCandidateHeight()
							- container.ime.getSkbContainer()
									.getHeight();
					if(container.ime.getImeCore().getImeState() == 0)
						container.dragContainer.selectTab(eventX);
					if (container.startedInFirstCell
							&& eventX <= ScreenLayout.getInstance()
									.getCellWidth())
					{
						container.touchActive = true;
					}
					else
					{
						container.touchActive = false;
					}

				}
				else if (eventY > container.ime.getSkbContainer()
						.getHeight())
				{
					container.touchActive = false;
					container.startedInFirstCell = false;
					offset = 0;
				}
				else
				{
					container.touchActive = false;
					container.startedInFirstCell = false;
				}

				container.dragContainer.setOffset(0, offset);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (container.dragging)
			{
				// With a 400 px container and 60 px bar, releasing at y=150 (not touchActive)
				// slides to -340, while y=250 slides to 0.
				if (eventY <= container.ime.getSkbContainer()
						.getHeight() / 2 && !container.touchActive)
				{
					container.dragContainer
							.slideTo(-(container.ime.getSkbContainer()
									.getHeight() - ScreenLayout.getInstance()
									.getCandidateHeight()));
				}
				else
				{
					container.dragContainer.slideTo(0);
				}
			}
			container.dragging = false;
			break;

		default:
			// Other actions, such as cancel, use the same half-height rule but ignore touchActive.
			if (container.dragging)
			{
				if (eventY > container.ime.getSkbContainer()
						.getHeight() / 2)
				{
					container.dragContainer.slideTo(0);
				}
				else
				{
					container.dragContainer
							.slideTo(-(container.ime.getSkbContainer()
									.getHeight() - ScreenLayout.getInstance()
									.getCandidateHeight()));
				}
			}
			container.dragging = false;
			break;
		}
	}

}
