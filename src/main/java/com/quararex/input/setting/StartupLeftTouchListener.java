/*
 * Handles touches on the left keyboard-style image of guide page 3. Pressing or dragging inside it
 * highlights left and clears right, and releasing inside stores style 1 in SettingStore. Releasing
 * outside, dragging out, or a cancel restores the highlights from the stored style (1 left, 2
 * right, otherwise neither), so a press that ends outside changes nothing saved. Every event is
 * consumed.
 */
package com.quararex.input.setting;

import android.view.MotionEvent;
import android.view.View;

final class StartupLeftTouchListener implements View.OnTouchListener {

	final StartupGuide guide;

	StartupLeftTouchListener(StartupGuide guide) {
		this.guide = guide;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Bounds are inclusive and in the view's own coordinates, so a point on the edge counts as
		// inside.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (event.getX() >= 0 && event.getX() <= v.getWidth()
					&& event.getY() >= 0 && event.getY() <= v.getHeight()) {
				guide.page3ImageLeft
						.setHighlighted(true);

				guide.page3ImageRight
						.setHighlighted(false);
			}
			break;
		case MotionEvent.ACTION_UP:

			if (event.getX() >= 0 && event.getX() <= v.getWidth()
					&& event.getY() >= 0 && event.getY() <= v.getHeight()) {

				// Only an up event inside the view saves the choice.
				SettingStore.setGuideKbStyle(1);

				if (guide.page3ImageLeft != null) {
					guide.page3ImageLeft.setHighlighted(true);
				}
				if (guide.page3ImageRight != null) {
					guide.page3ImageRight
							.setHighlighted(false);
				}
			} else if (event.getX() < 0 || event.getX() > v.getWidth()
					|| event.getY() < 0 || event.getY() > v.getHeight()) {

				// Released outside: go back to the highlight that matches the saved style.
				switch (SettingStore.getGuideKbStyle()) {

				case 0:
					guide.page3ImageLeft
							.setHighlighted(false);
					guide.page3ImageRight
							.setHighlighted(false);
					break;

				case 1:
					guide.page3ImageLeft
							.setHighlighted(true);
					guide.page3ImageRight
							.setHighlighted(false);
					break;

				case 2:
					guide.page3ImageLeft
							.setHighlighted(false);
					guide.page3ImageRight
							.setHighlighted(true);
					break;

				default:
					guide.page3ImageLeft
							.setHighlighted(false);
					guide.page3ImageRight
							.setHighlighted(false);
					break;
				}

			}
			break;

		case MotionEvent.ACTION_MOVE:

			if (event.getX() >= 0 && event.getX() <= v.getWidth()
					&& event.getY() >= 0 && event.getY() <= v.getHeight()) {

				// Re-highlights only when left is not already highlighted, so repeated move events
				// do not repeat the calls.
				if (!guide.page3ImageLeft
						.isHighlighted()) {
					guide.page3ImageLeft
							.setHighlighted(true);
					guide.page3ImageRight
							.setHighlighted(false);
				}
			} else if (event.getX() < 0 || event.getX() > v.getWidth()
					|| event.getY() < 0 || event.getY() > v.getHeight()) {

				// Dragging out reverts only if left is highlighted; for example, with stored style
				// 2 the highlight moves back to the right image.
				if (guide.page3ImageLeft
						.isHighlighted()) {
					switch (SettingStore.getGuideKbStyle()) {

					case 0:
						guide.page3ImageLeft
								.setHighlighted(false);
						guide.page3ImageRight
								.setHighlighted(false);
						break;

					case 1:
						guide.page3ImageLeft
								.setHighlighted(true);
						guide.page3ImageRight
								.setHighlighted(false);
						break;

					case 2:
						guide.page3ImageLeft
								.setHighlighted(false);
						guide.page3ImageRight
								.setHighlighted(true);
						break;

					default:
						guide.page3ImageLeft
								.setHighlighted(false);
						guide.page3ImageRight
								.setHighlighted(false);
						break;
					}
				}

			}

			break;

		case MotionEvent.ACTION_CANCEL:

			// A cancelled gesture always reverts to the stored style without saving.
			switch (SettingStore.getGuideKbStyle()) {

			case 0:
				guide.page3ImageLeft
						.setHighlighted(false);
				guide.page3ImageRight
						.setHighlighted(false);
				break;

			case 1:
				guide.page3ImageLeft
						.setHighlighted(true);
				guide.page3ImageRight
						.setHighlighted(false);
				break;

			case 2:
				guide.page3ImageLeft
						.setHighlighted(false);
				guide.page3ImageRight
						.setHighlighted(true);
				break;

			default:
				guide.page3ImageLeft
						.setHighlighted(false);
				guide.page3ImageRight
						.setHighlighted(false);
				break;
			}

			break;

		}
		// Returning true consumes every event, so this view keeps receiving the later move and up
		// events of the gesture.
		return true;
	}

}
