/*
 * Robolectric tests of the candidate bar. Each test starts an ImeHost in start() and keeps its
 * CandidatesContainer as bar, while list() reads the core's CandidateList afresh on each call. The
 * first three tests drive swipes, D-pad keys, typing and the more button, and read the bar's
 * index, position, indicator and hint, plus the composing popup through a private field. The last
 * test builds a CandidateList directly, with a CandidateLoader that records each offset and count
 * it is asked for, to check paging, loading on demand and selection toggling.
 */
package com.quararex.input.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import com.quararex.host.ImeHost;
import com.quararex.input.R;
import com.quararex.input.SndaInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The candidate bar from the IME's start: pages, swipes, D-pad, indicator, hint, more/shut button, composing popup. */
@RunWith(RobolectricTestRunner.class)
public class CandidateBarTest {
	private ImeHost host;
	private CandidatesContainer bar;

	@Before
	public void start() throws Exception {
		// as in a new process: the hint goes for good once the drag panel has been used
		SndaInput.candidatesEnabled = true;
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		bar = host.ime.getCandidatesContainer();
	}

	private CandidateList list() {
		return host.ime.getImeCore().getCandidates();
	}

	@Test
	public void swipesAndDpadPageAndMoveTheHighlight() {
		host.keys("shi");
		assertEquals(0, bar.getCurrentCandidateIndex());
		// firstPageEnd is the index of page 0's last item. A left swipe moves to page 1 and
		// highlights its first item, index firstPageEnd + 1.
		int firstPageEnd = list().getPageEnd(0);
		host.bar("left");
		assertEquals(1, bar.getCurrentCandidatePosition());
		assertEquals(firstPageEnd + 1, bar.getCurrentCandidateIndex());
		// Two right presses move along page 1 before the right swipe goes back.
		host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.bar("right");
		// back on page 0 with the wrap: its last item
		assertEquals(firstPageEnd, bar.getCurrentCandidateIndex());
		host.press(KeyEvent.KEYCODE_DPAD_DOWN);
		// the page flips, the offset stays
		assertEquals(list().getPageOffset(1) + firstPageEnd, bar.getCurrentCandidateIndex());
		host.press(KeyEvent.KEYCODE_DPAD_UP);
		host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		// at a page's end the highlight wraps onto the next page's first item
		assertEquals(firstPageEnd + 1, bar.getCurrentCandidateIndex());
		// Left from page 1's first item steps back to firstPageEnd, and DPAD_CENTER commits
		// whatever text the bar highlights.
		host.press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(firstPageEnd, bar.getCurrentCandidateIndex());
		String pick = bar.getCurrentCandidateText();
		host.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(pick, host.text());
	}

	@Test
	public void indicatorHintAndMoreButtonFollowTheCandidates() {
		View indicator = bar.findViewById(R.id.cand_director_btn);
		// The indicator and the hint show while nothing composes. Typing hides the indicator as
		// INVISIBLE, which keeps its space, and removes the hint as GONE.
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals(R.drawable.cand_indicator_pinyin, bar.getIndicatorResId());
		assertEquals(View.VISIBLE, bar.getHintView().getVisibility());
		host.keys("shi");
		assertEquals(View.INVISIBLE, indicator.getVisibility());
		assertEquals(View.GONE, bar.getHintView().getVisibility());
		// After two spaces the list is empty and both views come back.
		host.press(KeyEvent.KEYCODE_SPACE);
		host.press(KeyEvent.KEYCODE_SPACE);
		assertTrue(list().isEmpty());
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals(View.VISIBLE, bar.getHintView().getVisibility());
		// Mode -13 must switch the indicator to one of two English drawables; the test accepts
		// either.
		host.ime.applyInputMode(-13);
		assertTrue(bar.getIndicatorResId() == R.drawable.cand_indicator_eng
				|| bar.getIndicatorResId() == R.drawable.cand_indicator_abc);
		// with no candidates the button shuts the keyboard
		host.more();
		assertFalse(host.ime.isInputViewShown());
	}

	@Test
	public void composingPopupShowsTheSpellingWhileComposing() throws Exception {
		// composingPopup is private in SndaInput, so it is read by reflection.
		java.lang.reflect.Field field = SndaInput.class.getDeclaredField("composingPopup");
		field.setAccessible(true);
		android.widget.PopupWindow popup = (android.widget.PopupWindow) field.get(host.ime);
		host.keys("shi");
		assertTrue(popup.isShowing());
		ComposingView view = (ComposingView) popup.getContentView();
		assertEquals("shi", view.composingText.getDecodedText());
		// The popup is sized to the composing view's width, which must be positive for "shi".
		assertEquals(view.getComposingWidth(), popup.getWidth());
		assertTrue(view.getComposingWidth() > 0);
		host.press(KeyEvent.KEYCODE_SPACE);
		assertFalse(popup.isShowing());
	}

	@Test
	public void listPagesAndLoadsOnDemand() {
		final List<Integer> asked = new ArrayList<Integer>();
		// totalCount is set before the listener only to show that setLoadListener resets it to 0;
		// it is then set to 20 again.
		CandidateList list = new CandidateList();
		list.totalCount = 20;
		list.setLoadListener(new CandidateLoader() {
			public void onLoadCandidates(List items, int offset, int count) {
				asked.add(offset);
				asked.add(count);
				for (int i = 0; i < count; i++) {
					items.add("w" + (offset + i));
				}
			}
		});
		assertEquals(0, list.totalCount);
		list.totalCount = 20;
		// Loading page 0 asks for 16 items from offset 0, so getCount() becomes 16 of the 20.
		assertTrue(list.canLoadPage(0));
		assertEquals(16, list.getCount());
		list.addPageOffset(10);
		// page 1 starts at 10 with fewer than a page size loaded past it: the rest (capped) is asked for
		assertTrue(list.canLoadPage(1));
		assertEquals(20, list.getCount());
		// Page 1 starts at 10 with only 6 items loaded past it, so the loader is asked for the 4
		// left from offset 16, capped at the total of 20. That gives a count of 20 and the
		// recorded [0, 16, 16, 4].
		assertEquals("[0, 16, 16, 4]", asked.toString());
		assertFalse(list.canLoadPage(2));
		list.addPageOffset(20);
		// With offsets 10 and 20 added, page 1 spans 20 - 10 = 10 items and there is no page 2.
		assertEquals(10, list.getPageLength(1));
		assertFalse(list.hasPage(2));
		// Selecting index 3 twice without the flag toggles it; selecting it with the flag set
		// clears the toggle.
		list.setSelection(3, false);
		list.setSelection(3, false);
		assertTrue(list.isToggled());
		list.setSelection(3, true);
		assertFalse(list.isToggled());
	}
}
