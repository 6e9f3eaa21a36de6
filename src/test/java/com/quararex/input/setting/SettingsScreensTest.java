/*
 * Checks the settings screens against the settings the IME reads. A test opens a screen, sets
 * preferences through ImeHost, then checks SettingStore and, where the engine takes part, the
 * keyboard's height or the candidates for typed pinyin. root() marks first use as done before
 * opening SettingsActivity, so only the first test, which opens the launcher name, sees the
 * startup guide as a first-use screen. summary() and getString() read from whatever screen is on
 * top, so a screen must be open before either is called.
 */
package com.quararex.input.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.text.InputType;
import android.widget.Button;

import com.quararex.host.ImeHost;
import com.quararex.input.R;
import com.quararex.input.lexicon.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher, the root screen's checks and menu, and the screens whose settings the IME reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private ImeHost host;

	@Before
	public void start() throws Exception {
		LocalServers.start();
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
	}

	@After
	public void stop() {
		LocalServers.stop();
	}

	private Activity root() throws Exception {
		SettingStore.markFirstUseDone();
		return host.open(SettingsActivity.class.getName());
	}

	private static String summary(String title) {
		// String.valueOf turns a missing summary into "null", so the comparison fails instead of
		// throwing.
		return String.valueOf(ImeHost.preference(ImeHost.top(), title).getSummary());
	}

	@Test
	public void launcherShowsTheGuideOnFirstUseThenTheRootWithItsSummaries() throws Exception {
		assertTrue(host.open("com.quararex.Qwaf.SettingsActivity") instanceof StartupGuide);
		for (int i = 0; i < 3; i++) {
			ImeHost.swipe("left");
		}
		Activity root = ImeHost.click("Finish", false);
		assertTrue(root instanceof SettingsActivity);
		// After Finish, only the root screen may remain open.
		assertEquals("the launcher's trampoline is gone", 1, ImeHost.screens.size());
		assertFalse(SettingStore.isFirstUse());
		assertEquals("Not logged in", summary("My account"));
		assertEquals("New version 1.1 is available, tap to update", summary("Check for updates"));
	}

	@Test
	public void guideShowsWhileTheImeIsNotEnabledOrNotTheDefault() throws Exception {
		SettingStore.markFirstUseDone();
		ImeHost.imeState("off");
		StartupGuide guide = (StartupGuide) host.open(SettingsActivity.class.getName());
		// With the IME off the guide has two pages: only the enable button works; select and
		// Finish stay disabled until the IME is on and then the default.
		assertEquals(2, guide.pager.getChildCount());
		Button select = (Button) guide.findViewById(R.id.btn_page4_content2);
		Button finish = (Button) guide.findViewById(R.id.btn_page5_finish);
		assertTrue(guide.findViewById(R.id.btn_page4_content1).isClickable());
		assertFalse(select.isClickable() || finish.isClickable());
		ImeHost.imeState("on");
		assertTrue(select.isClickable());
		assertFalse(finish.isClickable());
		ImeHost.imeState("default");
		// Becoming the default moves the pager to its last page, index 1.
		assertEquals("snapped to the last page", 1, guide.pager.getCurrentPage());
		assertTrue(ImeHost.click("Finish", false) instanceof SettingsActivity);
	}

	@Test
	public void personEntryFollowsTheLogin() throws Exception {
		SettingStore.setUsername("lin@example.org");
		SettingStore.setNameAccount("lin");
		root();
		assertEquals("lin@example.org is logged in", summary("My account"));
		assertTrue(ImeHost.click("My account", false) instanceof SettingsPersonActivity);
		assertEquals("lin@example.org", summary("Account"));
		ImeHost.click("Synchronisation", false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		host.back();
		host.back();
		// Clearing the account makes "My account" lead to the login screen instead.
		SettingStore.setNameAccount(null);
		assertTrue(ImeHost.click("My account", false) instanceof SettingsPersonLoginActivity);
		ImeHost.click("Log in with account and password", false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void firstUpgradeAsksOnceAndRestoreDefaultsClearsTheSettings() throws Exception {
		SettingStore.setFirstUpgrade(true);
		root();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The first-upgrade dialog clears its flag as soon as it shows, so it is asked only once.
		assertFalse(SettingStore.isFirstUpgrade());
		ImeHost.dialog("Later");
		SettingStore.setMohuSwitch(true);
		SettingStore.setSoundEnabled(true);
		SettingStore.setSkbSize(9);
		ImeHost.menu("Restore defaults");
		ImeHost.dialog("OK");
		assertFalse(SettingStore.isMohuSwitch() || SettingStore.isSoundEnabled());
		// Restore defaults must turn these off, put the keyboard size back to 5 and bring the
		// guide back.
		assertEquals(5, SettingStore.getSkbSize());
		assertTrue("the guide shows again", SettingStore.isFirstUse());
	}

	@Test
	public void fuzzyPinyinPairReachesTheEngine() throws Exception {
		host.keys("zi");
		// Before fuzzy pinyin is on, "zi" must not offer 之; the two deletes clear the composition
		// before leaving.
		assertFalse(host.candidates().contains("之"));
		host.press(android.view.KeyEvent.KEYCODE_DEL);
		host.press(android.view.KeyEvent.KEYCODE_DEL);
		root();
		ImeHost.click("Input", false);
		ImeHost.set(getString(R.string.setting_input_chntype_key), "1");
		assertEquals("Traditional Chinese", summary("Chinese output"));
		ImeHost.click("Fuzzy pinyin", false);
		ImeHost.set(getString(R.string.setting_input_mohu_switcher_key), "true");
		// Turning "ch" off must clear bit 0 of the fuzzy items, giving 1799 & ~1, which is 1798.
		ImeHost.set("ch", "false");
		// Backs out until no screen is left, so the changes are saved before SettingStore and the
		// engine are checked.
		while (ImeHost.top() != null) {
			host.back();
		}
		assertEquals(1799 & ~1, SettingStore.getMohuItems());
		assertEquals(1, SettingStore.getChnOutputType());
		host.keys("zi");
		assertTrue(host.candidates().contains("之"));
	}

	@Test
	public void keyboardLevelsAndHeightReachTheIme() throws Exception {
		int height = host.ime.getSkbContainer().getHeight();
		root();
		ImeHost.click("Keyboard", false);
		// Key sound starts at 0; setting it to 6 must turn sound on and set its level.
		assertEquals(0, ((SndaSeekBarPreference) ImeHost.preference(ImeHost.top(), "Key sound")).getSeekbarProgress());
		ImeHost.set("Key sound", "6");
		ImeHost.set("Key vibration", "0");
		ImeHost.set(getString(R.string.setting_keyboard_portheight_key), "10");
		host.back();
		host.back();
		assertTrue(SettingStore.isSoundEnabled());
		assertEquals(6, SettingStore.getSoundLevel());
		assertFalse(SettingStore.isVibrateEnabled());
		// A portrait height of 10 must make the keyboard taller than before.
		assertTrue(host.ime.getSkbContainer().getHeight() > height);
	}

	@Test
	public void handwritingAndLexiconScreensStoreTheirChoices() throws Exception {
		root();
		ImeHost.click("Handwriting", false);
		ImeHost.set(getString(R.string.setting_handwriting_color_key), "0");
		assertEquals("Red", summary("Stroke colour"));
		ImeHost.set("Stroke width", "5");
		host.back();
		assertEquals(0, SettingStore.getHandwritingColor());
		assertEquals(5, SettingStore.getHandwritingStrokeWidth());
		ImeHost.click("Word lists", false);
		ImeHost.set("Learn names from contacts", "false");
		Preference info = ImeHost.preference(ImeHost.top(), "Contact words");
		// Turning contact learning off disables the contact words entry and the stored switch.
		assertFalse(info.isEnabled());
		assertFalse(SettingStore.isContactLexiconEnabled());
		ImeHost.click("Hot words", false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String getString(int id) {
		return ImeHost.top().getString(id);
	}
}
