/*
 * Robolectric tests of the more-candidates panel, each on a fresh ImeHost from start(); open() is
 * true only when the panel exists and is shown. Taps go through ImeHost.gridTap on the candidate
 * grid or the spelling list, and moreButton(false) and moreButton(true) press the panel's two
 * buttons. One test builds SymbolCandidates over a proxy IImeService that returns null from every
 * call. The last two tests cover the spelling column beside the nine keys and closing the panel in
 * English.
 */
package com.quararex.input.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import com.quararex.host.ImeHost;
import com.quararex.input.IImeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The more-candidates panel, its spelling list and symbol panel, and the spelling column beside the keys. */
@RunWith(RobolectricTestRunner.class)
public class MorePanelTest {
	private ImeHost host;

	@Before
	public void start() throws Exception {
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
	}

	private boolean open() throws Exception {
		return host.morePanel() != null && host.morePanel().isShown();
	}

	@Test
	public void gridCommitsAndStaysOpenWhileComposing() throws Exception {
		host.keys("nihao");
		host.more();
		assertTrue(open());
		// Opened by the more button, the panel is not expanded; opened for symbols by Alt+Space,
		// as a later test checks, it is.
		assertFalse(host.morePanel().isExpanded());
		ImeHost.gridTap(host.moreGrid(), 1);
		// 你 is taken, "hao" still composes: the panel shows its candidates
		assertTrue(open());
		assertEquals("", host.text());
		assertEquals("好", host.candidates().get(0));
		// Taking 好 ends the composition, commits 你好 and closes the panel.
		ImeHost.gridTap(host.moreGrid(), 0);
		assertEquals("你好", host.text());
		assertFalse(open());
	}

	@Test
	public void flingScrollsAPageAndButtonsDeleteAndClose() throws Exception {
		host.keys("shi");
		host.more();
		CandidateScrollView grid = (CandidateScrollView) host.moreGrid();
		// Dragging upward from 80 to 30 percent of the grid's height flings it, and the main
		// looper is idled for one second so the fling can settle.
		ImeHost.drag(grid, 100, grid.getHeight() * 0.8f, 100, grid.getHeight() * 0.3f);
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// the rows below come into view; the fling lands on a row's top or on the end
		assertTrue(grid.getScrollY() > 0);
		// For example, with a rowOffset of 10 and a rowHeight of 40, a resting scrollY of 90
		// passes because (90 - 10) % 40 == 0. Only the end of the content may lie off a row
		// boundary.
		assertTrue(grid.getScrollY() == grid.contentHeight - grid.viewHeight
				|| (grid.getScrollY() - grid.rowOffset) % grid.rowHeight == 0);
		// moreButton(false) deletes one letter, turning "shi" into "sh". moreButton(true) closes
		// the panel and leaves the bar at position 0.
		host.moreButton(false);
		assertEquals("sh", host.ime.getImeCore().getDecodedText());
		host.moreButton(true);
		assertFalse(open());
		assertEquals(0, host.ime.getCandidatesContainer().getCurrentCandidatePosition());
	}

	@Test
	public void spellingListsChooseLetterCaseOrSpelling() throws Exception {
		host.ime.applyInputMode(-13);
		host.keys("hello");
		host.more();
		// In English, spelling entry 3 turns the candidates to HELLO. In pinyin, entry 1 changes
		// the first candidate and the panel stays open.
		ImeHost.gridTap(host.spellings(), 3);
		assertEquals("HELLO", host.candidates().get(0));
		host.moreButton(true);
		host.ime.applyInputMode(-12);
		host.keys("shi");
		host.more();
		String first = host.candidates().get(0);
		ImeHost.gridTap(host.spellings(), 1);
		assertNotEquals(first, host.candidates().get(0));
		assertTrue(open());
	}

	@Test
	public void symbolPanelCommitsByCategoryAndALockKeepsItOpen() throws Exception {
		// Alt+Space opens the symbol panel already expanded. Category 2, item 1 commits × and
		// closes it.
		host.alt(KeyEvent.KEYCODE_SPACE);
		assertTrue(open());
		assertTrue(host.morePanel().isExpanded());
		ImeHost.gridTap(host.spellings(), 2);
		ImeHost.gridTap(host.moreGrid(), 1);
		assertEquals("×", host.text());
		assertFalse(open());
		host.alt(KeyEvent.KEYCODE_SPACE);
		// the category shown, tapped again, is locked
		ImeHost.gridTap(host.spellings(), 0);
		// Item 11 commits the pair 【】 with the cursor inside, so the next item, 0, lands between
		// the halves as ，.
		ImeHost.gridTap(host.moreGrid(), 11);
		ImeHost.gridTap(host.moreGrid(), 0);
		// a pair is committed with the cursor between its halves
		assertEquals("×【，】", host.text());
		// A locked category keeps the panel open after commits.
		assertTrue(open());
	}

	@Test
	public void theLiveCategoryIsEmptyWhenTheEngineHasNoWords() throws Exception {
		host.alt(KeyEvent.KEYCODE_SPACE);
		IImeService none = (IImeService) java.lang.reflect.Proxy.newProxyInstance(IImeService.class.getClassLoader(),
				new Class<?>[] {IImeService.class}, (proxy, method, args) -> null);
		// The proxy answers every call with null, so category 4 finds no words and totalCount
		// stays 0.
		SymbolCandidates symbols = new SymbolCandidates(none);
		symbols.showSymbolGroups();
		symbols.selectCategory(4);
		assertEquals(0, symbols.totalCount);
	}

	private void tap(String... labels) {
		for (String label : labels) {
			host.tap(label);
		}
	}

	@Test
	public void spellingColumnBesideTheNineKeysChoosesASpellingAndLeavesTheLanguageKeyFree() throws Exception {
		host.ime.applyInputMode(-11);
		tap("n", "a", "n");
		// Over the QWERTY layout, "nan" is typed letter by letter and gives 男 first, with no
		// spelling column.
		assertEquals("no column over the QWERTY keys", "男", host.candidates().get(0));
		host.ime.applyInputMode(-12);
		tap("4", "6", "6", "3");
		// On the nine keys, 4 6 6 3 shows the spelling column. EN then offers good in either
		// letter case, ZH returns, and column entry 1 changes the first candidate.
		View column = host.spellings();
		assertEquals(View.VISIBLE, column.getVisibility());
		tap("EN");
		assertEquals("good", host.candidates().get(0).toLowerCase());
		tap("ZH");
		String first = host.candidates().get(0);
		ImeHost.gridTap(column, 1);
		assertNotEquals(first, host.candidates().get(0));
	}

	@Test
	public void closingThePanelKeepsTheEnglishWord() throws Exception {
		host.ime.applyInputMode(-13);
		host.keys("hello");
		host.more();
		// Closing the panel in English keeps "hello" composing, so the next space commits it.
		host.moreButton(true);
		host.press(KeyEvent.KEYCODE_SPACE);
		assertEquals("hello", host.text());
	}
}
