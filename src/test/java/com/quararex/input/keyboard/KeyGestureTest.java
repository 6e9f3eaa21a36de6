/*
 * Checks gestures on the soft keys through ImeHost. Each test opens a mode and performs taps,
 * timed presses, slides or drags. It then compares the field text, the candidates, the popup
 * description that keyGesture returns, or pixels drawn by the keyboard view. Delays are run by
 * idling the Robolectric main looper, so no real time passes.
 */
package com.quararex.input.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;

import com.quararex.host.ImeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Presses, long presses, slides, drags and flings on the soft keys. */
@RunWith(RobolectricTestRunner.class)
public class KeyGestureTest {
	static ImeHost start(int mode) throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		host.ime.applyInputMode(mode);
		ImeHost.idle();
		return host;
	}

	/**
	 * Labels are split on single spaces, so one label cannot itself hold a space.
	 */
	static void taps(ImeHost host, String labels) {
		for (String label : labels.split(" ")) {
			host.tap(label);
		}
	}

	@Test
	public void aPressShowsTheBalloonAndALongPressThePopupKeyboard() throws Exception {
		ImeHost host = start(-12);
		// The popup keyboard takes the finger; the key it ends on is typed (a Chinese semicolon in pinyin).
		assertEquals("keyboard , ? ! : ;", host.keyGesture("longpress", ". 30"));
		assertEquals("；", host.text());
		assertEquals("balloon 6", host.keyGesture("press", "6 300"));
		// The balloon is gone 100 ms after the 300 ms press.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("none", host.popups());
	}

	@Test
	public void digitKeysCycleTheirLettersInDigitSelectMode() throws Exception {
		ImeHost host = start(-14);
		// Taps of one key cycle its letters, and a different key ends the cycle: 2 2 gives b, then
		// 3 gives d.
		taps(host, "2 2 3");
		assertEquals("bd", host.text());
		// After a one-second pause, four taps of 3 cycle through d, e, f and then the digit 3,
		// leaving bd3.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		taps(host, "3 3 3 3");
		assertEquals("bd3", host.text());
	}

	@Test
	public void dragUpTypesTheAltTextAndSlidingLeftOffBackspaceClears() throws Exception {
		ImeHost host = start(-11);
		host.keyGesture("slide", "q up");
		assertEquals("1", host.text());
		taps(host, "n i");
		int look = backspaceLook(host);
		// #8 names the key by code 8, backspace. Sliding off it to the left clears the pinyin n i
		// but not the committed 1, and the key is drawn as it was before the press.
		assertEquals("clear", host.keyGesture("slide", "#8 left").replace("balloon ", "").toLowerCase());
		assertTrue(host.candidates().isEmpty());
		assertEquals("1", host.text());
		assertEquals(look, backspaceLook(host));
	}

	/** The colour drawn at the middle of the backspace key. */
	static int backspaceLook(ImeHost host) {
		SoftKeyboardView view = host.ime.getSkbContainer().getKeyboardView();
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		// Samples the centre of the first key with code 8, and returns 0 when the layout has no
		// such key.
		for (Object item : view.getActiveLayout().getKeys()) {
			Key key = (Key) item;
			if (key.getCode() == 8) {
				return drawn.getPixel((key.left + key.right) / 2, (key.top + key.bottom) / 2);
			}
		}
		return 0;
	}

	@Test
	public void backspaceRepeatsWhileHeldOnTheKeyboardAndTheToolKeyboard() throws Exception {
		ImeHost host = start(-12);
		taps(host, "6 4 4 2 6");
		// Repeats come after 800 ms and then every 100 ms; the release adds none.
		host.keyGesture("press", "#8 1050");
		assertEquals("你", host.candidates().get(0));
		host.ime.applyInputMode(-13);
		taps(host, "h e l l o");
		host.pullDown(0.5f);
		host.dragTab(4);
		// The same hold on the tool keyboard deletes three letters of hello. A 50 ms press, too
		// short to repeat, deletes one.
		host.keyGesture("press", "#8 1050");
		assertEquals("he", host.text());
		host.keyGesture("press", "#8 50");
		assertEquals("h", host.text());
	}

	@Test
	public void aFlingSwapsTheKeyboardPage() throws Exception {
		ImeHost host = start(-12);
		View page = host.ime.getSkbContainer().getKeyboardView();
		// A right-to-left drag at 70% of the height, from 90% to 10% of the width, flings to
		// another view instance whose layout starts with q.
		ImeHost.drag(page, page.getWidth() * 0.9f, page.getHeight() * 0.7f, page.getWidth() * 0.1f, page.getHeight() * 0.7f);
		assertNotSame(page, host.ime.getSkbContainer().getKeyboardView());
		assertEquals('q', host.ime.getSkbContainer().getKeyboardView().getActiveLayout().getKey(0, 0).getCode());
	}
}
