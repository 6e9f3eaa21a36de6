/*
 * Mirrors GuideLeftTouchListener for the view that stands for page3Image2. A press inside lights
 * page3Image2 and dims page3Image1. Dragging out, or a cancelled gesture, brings back the
 * highlight stored in SettingStore, and a release inside saves style 2. The two listeners work on
 * the same pair of images and the same saved style, so whichever view was last released inside
 * decides the stored choice.
 */
package com.quararex.input.setting;

import android.view.MotionEvent;
import android.view.View;

final class GuideRightTouchListener implements View.OnTouchListener {
	final SettingsHelpGuideActivity activity;

	GuideRightTouchListener(SettingsHelpGuideActivity guideactivity) {
		super();
		activity = guideactivity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press exactly on the border still counts; one outside the bounds leaves both
			// images as they are.
			if (event.getX() < 0.0F || event.getX() > v.getWidth()
					|| event.getY() < 0.0F
					|| event.getY() > v.getHeight())
				break;
			activity.page3Image1.setHighlighted(false);
			activity.page3Image2.setHighlighted(true);
			break;

		case MotionEvent.ACTION_MOVE:
			// Moving back inside lights page3Image2 only when it isn't lit yet, so repeated move
			// events are ignored.
			if (event.getX() >= 0.0F && event.getX() <= v.getWidth()
					&& event.getY() >= 0.0F
					&& event.getY() <= v.getHeight()
					&& !activity.page3Image2.isHighlighted()) {
				activity.page3Image1.setHighlighted(false);
				activity.page3Image2.setHighlighted(true);
				break;
			}

			// Dragged out of the view: restore the highlight of the saved style
			if ((event.getX() < 0.0F || event.getX() > v.getWidth()
					|| event.getY() < 0.0F || event.getY() > v
					.getHeight())
					&& activity.page3Image2.isHighlighted()) {
				// The mapping is the same as the left listener's: 1 lights page3Image1, 2 lights
				// page3Image2, and any other value clears both.
				switch (SettingStore.getGuideKbStyle()) {
				case 1:
					activity.page3Image1.setHighlighted(true);
					activity.page3Image2.setHighlighted(false);
					break;

				case 2:
					activity.page3Image1.setHighlighted(false);
					activity.page3Image2.setHighlighted(true);
					break;

				default:
					activity.page3Image1.setHighlighted(false);
					activity.page3Image2.setHighlighted(false);
					break;
				}
			}
			break;

		// A cancelled gesture always falls back to the saved style without changing it.
		case MotionEvent.ACTION_CANCEL:
			switch (SettingStore.getGuideKbStyle()) {
			case 1:
				activity.page3Image1.setHighlighted(true);
				activity.page3Image2.setHighlighted(false);
				break;

			case 2:
				activity.page3Image1.setHighlighted(false);
				activity.page3Image2.setHighlighted(true);
				break;

			default:
				activity.page3Image1.setHighlighted(false);
				activity.page3Image2.setHighlighted(false);
				break;
			}
			break;

		// A release outside the view throws away the tentative highlight and shows the saved style
		// again.
		case MotionEvent.ACTION_UP:
			if (event.getX() < 0.0F || event.getX() > v.getWidth()
					|| event.getY() < 0.0F
					|| event.getY() > v.getHeight()) {
				if (event.getX() < 0.0F || event.getX() > v.getWidth()
						|| event.getY() < 0.0F
						|| event.getY() > v.getHeight()) {
					switch (SettingStore.getGuideKbStyle()) {
					case 1:
						activity.page3Image1.setHighlighted(true);
						activity.page3Image2.setHighlighted(false);
						break;

					case 2:
						activity.page3Image1.setHighlighted(false);
						activity.page3Image2.setHighlighted(true);
						break;

					default:
						activity.page3Image1.setHighlighted(false);
						activity.page3Image2.setHighlighted(false);
						break;
					}
				}
			} else {
				// Released inside the view: save the right style
				SettingStore.setGuideKbStyle(2);
				if (activity.page3Image1 != null)
					activity.page3Image1.setHighlighted(false);
				if (activity.page3Image2 != null)
					activity.page3Image2.setHighlighted(true);
			}
			break;
		}
		// Consuming every event keeps the move, up and cancel events of the gesture coming to this
		// listener.
		return true;
	}

}
