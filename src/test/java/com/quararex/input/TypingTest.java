/*
 * Robolectric tests of typing through the IME. Each test starts its own ImeHost via start() with
 * the field type it needs, then asserts on the field text, the candidate list, state(), and the
 * IME's mode code and caps mode. Several tests change SettingStore options mid-test to compare
 * behaviour before and after. Two tests use reflection: one reads UpdateManager's handler to find
 * a scheduled contact check, and the other clears the SoundFeedback singleton before start, while
 * ShadowClicks records each sound effect and volume played.
 */
package com.quararex.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.KeyEvent;

import com.quararex.host.ImeHost;
import com.quararex.input.lexicon.UpdateManager;
import com.quararex.input.setting.SettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Typing from the IME's start: pick paths, English, backspace, enter, language and layout keys, fields, rotation,
 * leaving a field; and the service's own events: battery, contacts change, key clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
	private ImeHost host;

	private void start(int inputType) throws Exception {
		host = ImeHost.start(inputType);
	}

	private int state() {
		return host.ime.getImeCore().getImeState();
	}

	@Test
	public void tappingACandidateCommitsItAndAssociationsFollow() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		host.keys("nihao");
		// Picking candidate 1 of "nihao" takes 你 but commits nothing yet; the remaining syllable
		// now offers 好 first. Picking it commits 你好 in one go, after which the test expects state
		// 2 with association candidates showing.
		host.pick(1);
		assertEquals("", host.text());
		assertEquals("好", host.candidates().get(0));
		host.pick(0);
		assertEquals("你好", host.text());
		assertEquals(2, state());
		assertFalse(host.candidates().isEmpty());
	}

	@Test
	public void spaceAndDpadCentrePickTheHighlightedCandidate() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		host.keys("nihao");
		// Space commits the highlighted first candidate.
		host.press(KeyEvent.KEYCODE_SPACE);
		assertEquals("你好", host.text());
		host.keys("zhongguo");
		// DPAD_RIGHT moves the highlight, and DPAD_CENTER picks only a part (中), so the field
		// still reads 你好 and the state stays 1. The next centre press takes the first remaining
		// candidate, giving 你好中 followed by that candidate.
		host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("你好", host.text());
		assertEquals(1, state());
		String next = host.candidates().get(0);
		host.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("你好中" + next, host.text());
	}

	@Test
	public void spaceInAssociationPicksOnlyWithThePredictionSetting() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		// The trailing space in "nihao " commits 你好. With the prediction setting off, a further
		// space in the association state types a plain space and returns the state to 0. With the
		// setting on, that space commits the first association, giving 你好 followed by first.
		host.keys("nihao ");
		host.press(KeyEvent.KEYCODE_SPACE);
		assertEquals("你好 ", host.text());
		assertEquals(0, state());
		SettingStore.setSpaceSelectPrediction(true);
		host.keys("nihao ");
		String first = host.candidates().get(0);
		host.press(KeyEvent.KEYCODE_SPACE);
		assertEquals("你好 你好" + first, host.text());
		host.tap("EN");
		host.keys("good ");
		assertEquals(2, state());
		host.press(KeyEvent.KEYCODE_SPACE);
		assertTrue(host.text().endsWith(first + "good "));
	}

	@Test
	public void backspaceAndEnterWorkOnTheCompositionThenOnTheField() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		host.keys("nihao");
		// Delete while composing trims the spelling to niha; spaces are stripped before comparing
		// because the decoded text can contain them. Enter commits the spelling as typed, and only
		// after that does delete act on the field.
		host.press(KeyEvent.KEYCODE_DEL);
		assertEquals("niha", host.ime.getImeCore().getDecodedText().replace(" ", ""));
		host.press(KeyEvent.KEYCODE_ENTER);
		assertEquals("niha", host.text());
		assertEquals(0, state());
		host.press(KeyEvent.KEYCODE_DEL);
		assertEquals("nih", host.text());
	}

	/** Picks candidate n of "zhongguo" with the D-pad, then the first for the rest: a new word is learned. */
	private void learn(int n) {
		// With n = 2 the choices give 种过, and with n = 4 they give 重过, as the next test asserts.
		host.keys("zhongguo");
		for (int i = 0; i < n; i++) {
			host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.press(KeyEvent.KEYCODE_DPAD_CENTER);
		host.press(KeyEvent.KEYCODE_SPACE);
	}

	@Test
	public void backspaceRightAfterANewWordForgetsIt() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		learn(2);
		host.keys("nihao");
		// 你好 is in the dictionary: this choice learns nothing, and backspace keeps 种过
		host.press(KeyEvent.KEYCODE_SPACE);
		// Each pair of finger calls on #8 removes one character here. 种过你好 becomes 种过你 before
		// learn(4) adds 重过, and 种过你重过 becomes 种过你重 after it.
		host.finger(0, null, host.keyPoint("#8"));
		host.finger(0, null, host.keyPoint("#8"));
		learn(4);
		assertEquals("种过你重过", host.text());
		host.finger(0, null, host.keyPoint("#8"));
		host.finger(0, null, host.keyPoint("#8"));
		assertEquals("种过你重", host.text());
		host.keys("zhongguo");
		// Backspace straight after learning 重过 unlearns it, while 种过, learned earlier and followed
		// by another choice, stays first.
		assertEquals("种过", host.candidates().get(0));
		assertFalse(host.candidates().contains("重过"));
	}

	/** Taps n i h s p on the QWERTY keys and picks 你好. */
	private void mistypeNihao() throws Exception {
		// If 你好 is not offered, indexOf returns -1 and the pick must leave the field empty, which
		// is what the test expects with correction off.
		host.ime.applyInputMode(-11);
		for (String label : "n i h s p".split(" ")) {
			host.tap(label);
		}
		host.pick(host.candidates().indexOf("你好"));
	}

	@Test
	public void keyCorrectionReadsALetterAsTheKeyBesideIt() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		mistypeNihao();
		assertEquals("without it 你好 spells only n i h", "", host.text());
		SettingStore.setSkbCorrect(true);
		// The second attempt runs on a fresh focus after correction is turned on, so the s and p
		// taps can be read as the keys beside them.
		host.focus(InputType.TYPE_CLASS_TEXT);
		mistypeNihao();
		assertEquals("你好", host.text());
	}

	@Test
	public void englishWithTheWordListCapitalisesAndAddsSpaces() throws Exception {
		// The sentence-caps flag makes the caps mode 1 at the start. Once "hello" is typed the
		// mode is 0, and the word commits as Hello. The space after "world." sets the mode back to
		// 1.
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		SettingStore.setEnglibEnabled(true, false);
		SettingStore.setAddSpaceEnabled(true);
		host.tap("EN");
		assertTrue(host.ime.getImeState().isEnglishItem());
		assertEquals(1, host.ime.getImeState().getCapsMode());
		host.keys("hello");
		assertEquals(0, host.ime.getImeState().getCapsMode());
		host.press(KeyEvent.KEYCODE_SPACE);
		host.keys("world.");
		assertEquals("Hello world.", host.text());
		host.press(KeyEvent.KEYCODE_SPACE);
		assertEquals(1, host.ime.getImeState().getCapsMode());
	}

	@Test
	public void englishLettersCommitAtOnceWithoutTheWordList() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		// Without the English word list, each letter goes straight to the field and nothing stays
		// composing (state 0).
		host.tap("EN");
		host.tap("h");
		host.tap("i");
		assertEquals("hi", host.text());
		assertEquals(0, state());
	}

	@Test
	public void languageKeysSwitchLayoutsAndShiftSpaceTheHardwareLanguage() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		// The test pins the mode codes: 12 at start, 11 after QWERTY and 13 after EN. Shift+Space
		// then switches the hardware-key language: after the first chord "ni" goes straight into
		// the field, and after the second "hao" composes again (state 1).
		assertEquals(12, host.ime.getImeState().getModeCode());
		host.tap("QWERTY");
		assertEquals(11, host.ime.getImeState().getModeCode());
		host.tap("EN");
		assertEquals(13, host.ime.getImeState().getModeCode());
		host.chord("SHIFT", "SPACE");
		host.keys("ni");
		assertEquals("ni", host.text());
		host.chord("SHIFT", "SPACE");
		host.keys("hao");
		assertEquals(1, state());
	}

	@Test
	public void theLanguageKeyWhileComposingSwitchesForTheSpellingUnlessPartPicked() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		// Switching to EN mid-spelling offers the spelling itself, and ZH brings back 你好. Once 你
		// is picked, EN no longer switches, and 好 stays first.
		host.keys("nihao");
		host.tap("EN");
		assertEquals("nihao", host.candidates().get(0));
		host.tap("ZH");
		assertEquals("你好", host.candidates().get(0));
		host.pick(1);
		host.tap("EN");
		assertEquals("好", host.candidates().get(0));
	}

	@Test
	public void capsKeepsTheCompositionAndOtherLayoutKeysResetIt() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		host.tap("QWERTY");
		host.keys("ni");
		// applyInputMode(-4) keeps the spelling composing and sets the caps mode to 1, while -17
		// resets the composition and shows the symbol group.
		host.ime.applyInputMode(-4);
		assertEquals(1, state());
		assertEquals(1, host.ime.getImeState().getCapsMode());
		host.ime.applyInputMode(-17);
		assertEquals(0, state());
		assertTrue(host.ime.getImeState().isSymbolGroup());
	}

	@Test
	public void theFieldTypeChoosesTheLayout() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		// The field class alone chooses the layout: numbers give the special group, phone gives
		// the phone keyboard, a password field gives mode 13, and plain text brings back 12.
		host.focus(InputType.TYPE_CLASS_NUMBER);
		assertTrue(host.ime.getImeState().isSpecialGroup());
		host.focus(InputType.TYPE_CLASS_PHONE);
		assertTrue(host.ime.getImeState().isPhoneKeyboard());
		host.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		assertEquals(13, host.ime.getImeState().getModeCode());
		host.focus(InputType.TYPE_CLASS_TEXT);
		assertEquals(12, host.ime.getImeState().getModeCode());
	}

	@Test
	public void eachOrientationKeepsItsOwnLayout() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		// Landscape gives mode 11 and returning to portrait restores 12, so each orientation keeps
		// its own mode.
		host.rotate("land");
		assertEquals(11, host.ime.getImeState().getModeCode());
		host.rotate("port");
		assertEquals(12, host.ime.getImeState().getModeCode());
	}

	@Test
	public void leavingAFieldTeachesTheEnglishWordPairsInIt() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		// Refocusing leaves a field that held "你好quiet zebra再见", so the English pair quiet zebra
		// is learned despite the Chinese around it. With 500 dots after "quiet yak", the second
		// pair is not offered.
		host.field.setText("你好quiet zebra再见");
		host.focus(InputType.TYPE_CLASS_TEXT);
		host.tap("EN");
		host.keys("quiet ");
		assertTrue(host.candidates().contains("zebra"));
		// new String(new char[500]) is 500 NUL characters, and each is replaced by a dot.
		host.field.setText("quiet yak " + new String(new char[500]).replace('\0', '.'));
		host.focus(InputType.TYPE_CLASS_TEXT);
		host.keys("quiet ");
		assertFalse(host.candidates().contains("yak"));
	}

	@Test
	public void aContactsChangeWhileChargingSchedulesTheContactCheck() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		// Level 30 of scale 60 is reported as 50 percent, and the charging status is what lets the
		// contacts change schedule the check. idle() delivers the broadcast first.
		host.ime.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
				.putExtra(BatteryManager.EXTRA_SCALE, 60).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		ImeHost.idle();
		assertEquals(50, host.ime.getBatteryLevel());
		host.ime.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		// scheduleHandler is private, so reflection reads it. The test expects a message with what
		// 3 to be pending on it after the contacts change.
		Field reminders = UpdateManager.class.getDeclaredField("scheduleHandler");
		reminders.setAccessible(true);
		assertTrue(((Handler) reminders.get(UpdateManager.getInstance(host.ime))).hasMessages(3));
	}

	/** Records the sound effects played. */
	@Implements(AudioManager.class)
	public static class ShadowClicks extends ShadowAudioManager {
		/**
		 * Each entry is the effect code and the volume joined by a space, in play order.
		 */
		static final List<String> played = new ArrayList<String>();

		@Implementation
		protected void playSoundEffect(int effect, float volume) {
			played.add(effect + " " + volume);
		}
	}

	@Test
	@Config(shadows = ShadowClicks.class)
	public void softKeysClickAtTheSetLevelInNormalRingerModeOnly() throws Exception {
		// The static SoundFeedback instance is set to null before start, so one held from an
		// earlier test is not reused.
		Field sounds = SoundFeedback.class.getDeclaredField("instance");
		sounds.setAccessible(true);
		sounds.set(null, null);
		start(InputType.TYPE_CLASS_TEXT);
		SettingStore.setSoundEnabled(true);
		SettingStore.setSoundLevel(7);
		host.tap("2");
		host.finger(0, null, host.keyPoint("#8"));
		// With level 7 set, the tap on 2 records FX_KEYPRESS_STANDARD and the #8 finger records
		// FX_KEYPRESS_DELETE, both at volume 1.0. After the ringer goes silent, tapping 3 adds
		// nothing, so the count stays 2.
		assertEquals("[" + AudioManager.FX_KEYPRESS_STANDARD + " 1.0, " + AudioManager.FX_KEYPRESS_DELETE + " 1.0]",
				ShadowClicks.played.toString());
		((AudioManager) host.ime.getSystemService(android.content.Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		host.tap("3");
		assertEquals(2, ShadowClicks.played.size());
	}
}
