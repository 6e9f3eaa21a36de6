/*
 * Checks three things: each input mode or field type shows the layout KeyboardFactory builds from
 * the expected XML, taps on each kind of key type what they should, and the factory caches layouts
 * by id and size. The static host is set by each test before the helpers read it. The helpers
 * reach the active layout through the host's keyboard view.
 */
package com.quararex.input.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.KeyEvent;

import com.quararex.host.ImeHost;
import com.quararex.input.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The soft layouts from their XMLs, and what a tap on each kind of key gives. */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {
	/**
	 * Set at the start of each test; the helpers below depend on it.
	 */
	static ImeHost host;

	static KeyboardLayout shown() {
		return host.ime.getSkbContainer().getKeyboardView().getActiveLayout();
	}

	/**
	 * Scans the shown layout's keys one by one for the given code.
	 */
	static boolean hasKey(int code) {
		for (Object key : shown().getKeys()) {
			if (((Key) key).getCode() == code) {
				return true;
			}
		}
		return false;
	}

	/** The layout on show is the one the factory built from xml, and its first key is drawn in its place. */
	static void assertShows(int xml) {
		KeyboardLayout layout = shown();
		// Asking the factory with the shown layout's own size must return the same cached object,
		// which ties the layout to that XML.
		assertSame(KeyboardFactory.getInstance().getKeyboard(xml, xml, layout.getWidth(), layout.getHeight(),
				RuntimeEnvironment.getApplication()), layout);
		SoftKeyboardView view = host.ime.getSkbContainer().getKeyboardView();
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		Key key = (Key) layout.getKeys().get(0);
		// The pixel 4 px inside the first key's corner has full alpha while the corner pixel
		// itself has none, so the key is drawn in its place.
		assertEquals(0xff, drawn.getPixel(key.left + 4, key.top + 4) >>> 24);
		assertEquals(0, drawn.getPixel(key.left, key.top) >>> 24);
	}

	@Test
	public void eachLayoutLoadsFromItsXmlAndShowsItsKeys() throws Exception {
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		assertShows(R.xml.skb_pinyin_phn);
		// modes[i] must show xmls[i]. -17 appears twice: after pinyin it gives the Chinese symbol
		// page, after English the English one.
		int[] modes = {-11, -17, -18, -19, -13, -14, -17};
		int[] xmls = {R.xml.skb_pinyin_qwerty, R.xml.skb_symbol_chn_qwerty, R.xml.skb_symbol_phn, R.xml.skb_pinyin_aeviou,
				R.xml.skb_eng_qwerty, R.xml.skb_eng_phn, R.xml.skb_symbol_eng_qwerty};
		for (int i = 0; i < modes.length; i++) {
			host.ime.applyInputMode(modes[i]);
			ImeHost.idle();
			assertShows(xmls[i]);
		}
		// Number and phone fields override the mode with their own layouts.
		host.focus(InputType.TYPE_CLASS_NUMBER);
		assertShows(R.xml.skb_special_number);
		host.focus(InputType.TYPE_CLASS_PHONE);
		assertShows(R.xml.skb_special_phone);
		// English in address fields, with the row of that field: '@' for e-mail, '/' for web addresses.
		host.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		assertShows(R.xml.skb_eng_qwerty);
		assertTrue(hasKey('@') && !hasKey('/'));
		host.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		// A web-address field keeps English but swaps the '@' key for '/'.
		assertTrue(hasKey('/') && !hasKey('@'));
	}

	@Test
	public void eachKindOfKeyGivesWhatItsCodeSays() throws Exception {
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		host.tap("6");
		host.tap("4");
		// 6 4 spell ni on the 9-key layout, so 你 comes first; the two deletes then clear them.
		assertEquals("你", host.candidates().get(0));
		host.press(KeyEvent.KEYCODE_DEL);
		host.press(KeyEvent.KEYCODE_DEL);
		// The left and right quarter of a 9-key key stand for its first and last letter.
		host.keyGesture("edge", "6 left");
		assertTrue(host.candidates().contains("们") && !host.candidates().contains("你"));
		host.press(KeyEvent.KEYCODE_DEL);
		host.keyGesture("edge", "6 right");
		assertEquals("哦", host.candidates().get(0));
		host.press(KeyEvent.KEYCODE_DEL);
		host.tap("QWERTY");
		host.tap("EN");
		// Shift affects only the next letter, so H then i types Hi.
		host.tap("Shift");
		host.tap("H");
		host.tap("i");
		assertEquals("Hi", host.text());
		host.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		host.tap("a");
		// The .com key types the whole string at once.
		host.tap(".com");
		assertEquals("a.com", host.text());
		host.focus(InputType.TYPE_CLASS_NUMBER);
		host.tap("4");
		host.tap("2");
		assertEquals("42", host.text());
		// EN/ZH on the symbol keyboard swaps the symbol page.
		host.focus(InputType.TYPE_CLASS_TEXT);
		host.ime.applyInputMode(-11);
		// 123 opens the symbol keyboard, where EN/ZH swaps the page and no letter is typed.
		host.tap("123");
		host.tap("EN/ZH");
		host.tap("(");
		assertEquals("(", host.text());
	}

	@Test
	public void theFactoryKeepsOneLayoutPerIdUntilTheSizeOrCacheChanges() {
		KeyboardFactory factory = KeyboardFactory.getInstance();
		int xml = R.xml.skb_eng_phn;
		KeyboardLayout layout = factory.getKeyboard(xml, xml, 300, 200, RuntimeEnvironment.getApplication());
		// The same id and size return the cached object. A new height or clearCache builds a new
		// one, and an id with no XML gives null.
		assertSame(layout, factory.getKeyboard(xml, xml, 300, 200, RuntimeEnvironment.getApplication()));
		assertNotSame(layout, factory.getKeyboard(xml, xml, 300, 240, RuntimeEnvironment.getApplication()));
		layout = factory.getKeyboard(xml, xml, 300, 240, RuntimeEnvironment.getApplication());
		factory.clearCache();
		assertNotSame(layout, factory.getKeyboard(xml, xml, 300, 240, RuntimeEnvironment.getApplication()));
		assertNull(factory.getKeyboard(-1, -1, 300, 240, RuntimeEnvironment.getApplication()));
		// Keys are placed by fractions of the size; a point between keys finds the nearest one only when asked.
		Key first = layout.getKey(0, 0);
		// The first key starts at 18% of the 300 px width: 0.18 × 300 = 54.
		assertEquals(Math.round(0.18f * 300), first.left);
		assertSame(first, layout.findKey(first.left + 1, first.top + 1, false));
		int x = first.left + first.getWidth() / 2;
		// Just above the key's top edge no key is hit exactly; the true flag asks for the nearest
		// key, which is the first one.
		assertNull(layout.findKey(x, first.top - 1, false));
		assertSame(first, layout.findKey(x, first.top - 1, true));
	}
}
