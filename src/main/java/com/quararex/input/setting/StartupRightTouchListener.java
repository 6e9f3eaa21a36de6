/*
 * Drives the highlight of the two keyboard-style images on page 3 while the right image is being
 * touched. A touch inside the view's bounds highlights the right image and clears the left.
 * Lifting the finger inside saves style 2 in SettingStore. Lifting outside, moving outside or a
 * cancelled gesture puts back the highlight of the saved style instead.
 */
package com.quararex.input.setting;

import android.view.MotionEvent;
import android.view.View;

final class StartupRightTouchListener implements View.OnTouchListener
{
	final StartupGuide guide;

	StartupRightTouchListener(StartupGuide guide)
	{
		this.guide = guide;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// getAction() is not masked, so secondary-pointer actions match no case and only reach the
		// return below.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Bounds are inclusive and in the view's own coordinates: for a 200-wide view, x = 200
			// counts as inside and x = 200.5 as outside.
			if (event.getX() >= 0
					&& event.getX() <= v.getWidth()
					&& event.getY() >= 0
					&& event.getY() <= v.getHeight())
			{
				guide.page3ImageLeft.setHighlighted(false);
				// Pressing only previews the choice; the saved style changes on release.
				guide.page3ImageRight.setHighlighted(true);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (event.getX() >= 0
					&& event.getX() <= v.getWidth()
					&& event.getY() >= 0
					&& event.getY() <= v.getHeight())
			{
				// Style 2 is the value the restore switches map back to a highlighted right image.
				SettingStore.setGuideKbStyle(2);

				if (guide.page3ImageLeft != null)
				{
					guide.page3ImageLeft.setHighlighted(false);
				}
				if (guide.page3ImageRight != null)
				{
					guide.page3ImageRight.setHighlighted(true);
				}
			}
			else if (event.getX() < 0
					|| event.getX() > v.getWidth()
					|| event.getY() < 0
					|| event.getY() > v.getHeight())
			{
				// released outside: restore the highlight of the saved style
				switch (SettingStore.getGuideKbStyle())
				{
				// Saved style 1 restores the left highlight, 2 the right, and 0 or any other value
				// clears both.
				case 0:
					guide.page3ImageLeft.setHighlighted(false);
					guide.page3ImageRight.setHighlighted(false);
					break;
				case 1:
					guide.page3ImageLeft.setHighlighted(true);
					guide.page3ImageRight.setHighlighted(false);
					break;
				case 2:
					guide.page3ImageLeft.setHighlighted(false);
					guide.page3ImageRight.setHighlighted(true);
					break;
				default:
					guide.page3ImageLeft.setHighlighted(false);
					guide.page3ImageRight.setHighlighted(false);
					break;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (event.getX() >= 0
					&& event.getX() <= v.getWidth()
					&& event.getY() >= 0
					&& event.getY() <= v.getHeight())
			{
				// Skips the reset when the right image is already lit, so a stream of moves inside
				// changes nothing.
				if (!guide.page3ImageRight.isHighlighted())
				{
					guide.page3ImageLeft.setHighlighted(false);
					guide.page3ImageRight.setHighlighted(true);
				}
			}
			else if (event.getX() < 0
					|| event.getX() > v.getWidth()
					|| event.getY() < 0
					|| event.getY() > v.getHeight())
			{
				// moved outside: restore the highlight of the saved style
				if (guide.page3ImageRight.isHighlighted())
				{
					// The restore runs only while the right image is lit, so a finger that has
					// already moved out does not redo it on each move.
					switch (SettingStore.getGuideKbStyle())
					{
					case 0:
						guide.page3ImageLeft.setHighlighted(false);
						guide.page3ImageRight.setHighlighted(false);
						break;
					case 1:
						guide.page3ImageLeft.setHighlighted(true);
						guide.page3ImageRight.setHighlighted(false);
						break;
					case 2:
						guide.page3ImageLeft.setHighlighted(false);
						guide.page3ImageRight.setHighlighted(true);
						break;
					default:
						guide.page3ImageLeft.setHighlighted(false);
						guide.page3ImageRight.setHighlighted(false);
						break;
					}
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture saves nothing and just returns both images to the saved style.
			switch (SettingStore.getGuideKbStyle())
			{
			case 0:
				guide.page3ImageLeft.setHighlighted(false);
				guide.page3ImageRight.setHighlighted(false);
				break;
			case 1:
				guide.page3ImageLeft.setHighlighted(true);
				guide.page3ImageRight.setHighlighted(false);
				break;
			case 2:
				guide.page3ImageLeft.setHighlighted(false);
				guide.page3ImageRight.setHighlighted(true);
				break;
			default:
				guide.page3ImageLeft.setHighlighted(false);
				guide.page3ImageRight.setHighlighted(false);
				break;
			}
			break;
		}
		// Returning true for every action consumes the gesture, so later move, up and cancel
		// events keep coming to this listener.
		return true;
	}
}
