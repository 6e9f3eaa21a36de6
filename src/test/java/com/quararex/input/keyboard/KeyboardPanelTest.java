/*
 * Exercises trace typing, the aeviou overlay, the size panel, night mode and key feedback by
 * switching input modes through ImeHost. It checks candidates, settings, views, recorded sounds
 * and the shadow vibrator's pattern. The Sounds shadow stands in for AudioManager for the whole
 * class and keeps each played effect in a static list, which the feedback test clears before use.
 */
package com.quararex.input.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;

import com.quararex.host.ImeHost;
import com.quararex.input.R;
import com.quararex.input.SoundFeedback;
import com.quararex.input.setting.SettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

/** Trace typing, the aeviou overlay, the size panel, night mode, key sound and vibration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardPanelTest.Sounds.class)
public class KeyboardPanelTest {
	/** Keeps the key sounds played: "effect volume". */
	@Implements(AudioManager.class)
	public static class Sounds extends ShadowAudioManager {
		/**
		 * Each entry is the effect id, a space, then the volume; the expected string in the
		 * feedback test is built the same way.
		 */
		static final List<String> played = new ArrayList<String>();

		@Implementation
		protected void playSoundEffect(int effect, float volume) {
			played.add(effect + " " + volume);
		}
	}

	/**
	 * Modes are applied in the given order, with one idle at the end. With no modes, the host
	 * stays in its starting mode.
	 */
	static ImeHost start(int... modes) throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		for (int mode : modes) {
			host.ime.applyInputMode(mode);
		}
		ImeHost.idle();
		return host;
	}

	@Test
	public void aTraceOverLettersGivesCandidates() throws Exception {
		// One trace over n i h a o gives 你好 first, and the English trace afterwards gives hello.
		ImeHost host = start(-21, -11);
		host.keyGesture("trace", "n i h a o");
		assertEquals("你好", host.candidates().get(0));
		host.ime.applyInputMode(-22);
		host.ime.applyInputMode(-13);
		host.keyGesture("trace", "h e l l o");
		assertEquals("hello", host.candidates().get(0));
	}

	@Test
	public void theAeviouOverlaySendsTheConsonantAndTheVowelSlidTo() throws Exception {
		ImeHost host = start(-19);
		// no syllable starts with u, i or v: they open no overlay and type nothing
		host.tap("u");
		assertTrue(host.candidates().isEmpty());
		// Under n the overlay puts i where v is, e above over h.
		assertEquals("balloon (keyboard part)", host.keyGesture("trace", "n v"));
		assertEquals("你", host.candidates().get(0));
		host.ime.applyInputMode(-19);
		host.keyGesture("trace", "n h");
		assertEquals("呢", host.candidates().get(0));
		// Under m, at the right, h is where a is.
		host.ime.applyInputMode(-19);
		host.keyGesture("trace", "m h");
		assertEquals("吗", host.candidates().get(0));
	}

	@Test
	public void theSizePanelSavesTheKeyboardSize() throws Exception {
		ImeHost host = start();
		View keys = host.ime.getSkbContainer().getKeyboardView();
		int height = keys.getHeight();
		// After the size panel opens, a resize of -60 stores size 10, and the keyboard is then
		// taller than before.
		host.ime.applyInputMode(-28);
		ImeHost.idle();
		host.resize(-60);
		assertEquals(10, SettingStore.getSkbSize());
		assertTrue(host.ime.getSkbContainer().getKeyboardView().getHeight() > height);
	}

	@Test
	public void nightModeDimsTheKeyboard() throws Exception {
		ImeHost host = start(-27);
		View night = host.ime.getSkbContainer().findViewById(R.id.nightmode_view);
		assertEquals(View.VISIBLE, night.getVisibility());
		// The same mode applied twice turns the night view on and then off.
		host.ime.applyInputMode(-27);
		assertEquals(View.GONE, night.getVisibility());
	}

	@Test
	public void keysSoundAndVibrateAtTheSetLevels() throws Exception {
		// The player is made once per process; one made by an earlier test plays through that test's shadow.
		java.lang.reflect.Field player = SoundFeedback.class.getDeclaredField("instance");
		player.setAccessible(true);
		// Clearing the static instance makes the next key sound create a player that goes through
		// this test's Sounds shadow.
		player.set(null, null);
		ImeHost host = start();
		SettingStore.setSoundEnabled(true);
		SettingStore.setSoundLevel(6);
		SettingStore.setVibrateEnabled(true);
		SettingStore.setVibrateLevel(3);
		// Cleared after setup, so that only the two key presses below are counted.
		Sounds.played.clear();
		host.tap("6");
		host.keyGesture("press", "#8 10");
		// At sound level 6 both sounds play at volume 0.8: the digit key gives the standard key
		// sound, then backspace gives the delete sound.
		assertEquals("[" + AudioManager.FX_KEYPRESS_STANDARD + " 0.8, " + AudioManager.FX_KEYPRESS_DELETE + " 0.8]",
				Sounds.played.toString());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate level 3 gives a wait of 1 ms and then a 15 ms buzz.
		assertArrayEquals(new long[] {1, 15}, shadowOf(vibrator).getPattern());
	}
}
