/*
 * Robolectric tests of the drag panel under the candidate bar. Each test runs on a fresh ImeHost,
 * with panel taken from the candidates container in start(), and shown() reads a panel child's
 * visibility by id. The host opens the panel by pulling down, by tapping the bar's first cell or
 * by dragging a candidate, then drives tabs, keys and rows by label. The tests check visibility,
 * setting toggles, field selection and text, committed contact details, and the web search intent
 * that gets started.
 */
package com.quararex.input.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.text.InputType;
import android.view.View;

import com.quararex.host.ImeHost;
import com.quararex.input.R;
import com.quararex.input.setting.SettingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drag panel pulled down from the candidate bar: tabs, tool keyboards, editor keys, a candidate's action list. */
@RunWith(RobolectricTestRunner.class)
public class DragPanelTest {
	private ImeHost host;
	private DragContainer panel;

	@Before
	public void start() throws Exception {
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		panel = host.ime.getCandidatesContainer().getDragContainer();
	}

	private int shown(int id) {
		return host.dragView(id).getVisibility();
	}

	@Test
	public void tabsSwitchToolKeyboardsAndTheShutStripCloses() throws Exception {
		// Even a pull of one tenth leaves the panel fully shown, with the tab strip and the first
		// content visible.
		host.pullDown(0.1f);
		assertTrue(panel.isFullyShown());
		assertEquals(View.VISIBLE, shown(R.id.tabs_index));
		assertEquals(View.VISIBLE, shown(R.id.drag_content1));
		// Each tab shows its own content and hides the others; tab 2 replaces content1 with
		// content2.
		host.dragTab(2);
		assertEquals(View.GONE, shown(R.id.drag_content1));
		assertEquals(View.VISIBLE, shown(R.id.drag_content2));
		// The setting is read first, so the test checks that the key flips it, whatever it started
		// as.
		boolean swipe = SettingStore.isChnSwypeEnabled();
		host.dragKey("Chinese swipe");
		assertEquals(!swipe, SettingStore.isChnSwypeEnabled());
		host.dragKey("English words");
		// After English words is pressed, every key with code -15 must have a text colour other
		// than 0xff707070.
		for (Object key : ((com.quararex.input.keyboard.PopupKeyboardView) host.dragView(R.id.drag_content2)).getActiveLayout().getKeys()) {
			if (((com.quararex.input.keyboard.Key) key).getCode() == -15) {
				assertNotEquals("the key shows the word list on", 0xff707070, ((com.quararex.input.keyboard.Key) key).getTextColor());
			}
		}
		host.moreButton(true);
		host.dragTab(3);
		assertEquals(View.VISIBLE, shown(R.id.drag_content3));
		View shut = host.dragView(R.id.tabs_shut_btn);
		// The shut strip is tapped at its centre, and the looper idles for one second before the
		// panel is checked as GONE.
		ImeHost.tapView(shut, shut.getWidth() / 2f, shut.getHeight() / 2f);
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.GONE, panel.getVisibility());
		// a tap on the bar's first cell opens the panel too; a pick on its mode page switches the keyboard
		View bar = host.ime.getCandidatesContainer().getCurrentCandidateView();
		// An x of 5 hits the bar's first cell, which reopens the panel; English 26 on that panel
		// switches to the English keyboard.
		ImeHost.tapView(bar, 5, bar.getHeight() / 2f);
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(panel.isFullyShown());
		host.dragKey("English 26");
		assertTrue(host.ime.getImeState().isEnglishItem());
	}

	@Test
	public void editorKeysActOnTheField() throws Exception {
		// "abc" is committed straight to the field, so Home, End and Select all give selection
		// positions 0 and 3.
		host.ime.getCurrentInputConnection().commitText("abc", 1);
		host.pullDown(0.5f);
		host.dragTab(4);
		assertEquals(View.VISIBLE, shown(R.id.drag_content4));
		host.dragKey("Home");
		assertEquals(0, host.field.getSelectionStart());
		host.dragKey("End");
		assertEquals(3, host.field.getSelectionStart());
		host.dragKey("Select all");
		assertEquals(0, host.field.getSelectionStart());
		assertEquals(3, host.field.getSelectionEnd());
		host.dragKey("Copy");
		host.dragKey("End");
		// Copy takes the selected abc, End moves after it, and Paste gives abcabc. The key
		// labelled 8 then removes one character.
		host.dragKey("Paste");
		assertEquals("abcabc", host.text());
		host.dragKey("8");
		assertEquals("abcab", host.text());
	}

	@Test
	public void draggedCandidateListsContactsAndWebSearch() throws Exception {
		// The contact has a mobile number, a work number and an email. Mobile starts ticked and
		// Work is ticked through More, so Send commits the name with one line per ticked number
		// and leaves the email out.
		ImeHost.contact("王是 mobile:13800001111 work:010-555 email:wang@example.com");
		host.keys("shi");
		host.dragCandidate(0);
		assertTrue(panel.isFullyShown());
		assertEquals(View.VISIBLE, shown(R.id.drag_cand_listview));
		host.dragRow("王是");
		// mobile numbers start ticked; "More" shows the others
		host.dragRow("More");
		host.dragRow("Work");
		host.dragRow("Send");
		assertEquals("王是Mobile: 13800001111\nWork: 010-555\n", host.text());
		host.keys("shi");
		// The second candidate is remembered so the test can check that the Search row's intent
		// carries it as the query.
		String word = host.candidates().get(1);
		host.dragCandidate(1);
		host.dragRow("Search");
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals(word, search.getStringExtra(SearchManager.QUERY));
	}
}
