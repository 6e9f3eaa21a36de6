/*
 * Drives the input method through its handwriting panels with Robolectric. Each test switches to a
 * handwriting mode, feeds strokes through ImeHost and waits for recognition. It then checks the
 * candidate list, the field text, the recognition bar or the full-screen popup's height. Strokes
 * are written as space-separated x,y points, with strokes parted by '|'. Some tests change
 * SettingStore values or the static GravitySensor tilt, and the gravity test sets that tilt back
 * to zero when it is done.
 */
package com.quararex.input.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.InputType;
import android.view.KeyEvent;

import com.quararex.host.ImeHost;
import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.hwr.GravitySensor;
import com.quararex.input.setting.SettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {
	/**
	 * A cross: a horizontal stroke at y=30 from x=20 to 140, then a vertical one at x=80 from y=10
	 * to 190. Every test here expects it to be read as 十.
	 */
	static final String TEN = "20,30 80,30 140,30 | 80,10 80,100 80,190";

	static ImeHost open(int mode) throws Exception {
		return open(ImeHost.start(InputType.TYPE_CLASS_TEXT), mode);
	}

	/**
	 * Applies the input mode and idles before returning, since each caller looks at views or
	 * writes strokes right after the switch.
	 */
	static ImeHost open(ImeHost host, int mode) {
		host.ime.applyInputMode(mode);
		ImeHost.idle();
		return host;
	}

	static HalfHwPanelView half(ImeHost host) {
		return (HalfHwPanelView) host.ime.getSkbContainer().findViewById(R.id.halfhw_panel);
	}

	@Test
	public void halfScreenStrokesGiveCandidatesAndAPickCommitsOne() throws Exception {
		ImeHost host = open(-20);
		host.strokes(TEN);
		// Recognition has not run yet right after the strokes, so the list stays empty until
		// waitRecognition.
		assertTrue(host.candidates().isEmpty());
		host.waitRecognition();
		assertEquals("十", host.candidates().get(0));
		// Writing a new character commits the previous top candidate, so 十 goes to the field, and
		// the single horizontal stroke now gives 一 first.
		host.strokes("20,100 180,100");
		host.waitRecognition();
		assertEquals("十", host.text());
		assertEquals("一", host.candidates().get(0));
		// The pick is found by looking up 二 in the list, and it is appended after the committed 十.
		host.pick(host.candidates().indexOf("二"));
		assertEquals("十二", host.text());
	}

	@Test
	public void fullScreenResultsGoToTheFieldAndTheRecognitionBar() throws Exception {
		ImeHost host = open(-16);
		int screen = ScreenLayout.getInstance().getScreenHeight();
		assertTrue(SkbContainer.fullHwPopup.isShowing());
		// At rest the popup reaches from the top of the screen down to the keyboard with its
		// margin. During the first stroke it grows to full screen height, and after recognition it
		// shrinks back.
		assertEquals(screen - ScreenLayout.getInstance().getSkbHeightWithMargin(), SkbContainer.fullHwPopup.getHeight());
		// The first switch into full-screen handwriting shows the hint dialog and clears the
		// first-use flag.
		assertTrue(ImeHost.dialog("").contains(host.ime.getString(R.string.dialog_handwriting_hint_content)));
		assertFalse(SettingStore.isFirstHandwriting());
		host.strokes("20,30 80,30 140,30");
		assertEquals(screen, SkbContainer.fullHwPopup.getHeight());
		host.strokes("80,10 80,100 80,190");
		host.waitRecognition();
		assertEquals(screen - ScreenLayout.getInstance().getSkbHeightWithMargin(), SkbContainer.fullHwPopup.getHeight());
		assertEquals("十", host.text());
		// Full-screen results go straight to the field, and the bar lists them with the current
		// one in brackets.
		assertEquals("[十] 丁 t T + 了 下 一 于 才 干 二 七 厂 工 千 土 寸 士 1 4 7 9 a", host.recognitionResults());
		// Each bar action replaces the result in the field rather than adding to it: index 1 gives
		// 丁, then left and right give 一 and 下.
		host.recognition("1");
		assertEquals("丁", host.text());
		host.recognition("left");
		assertEquals("一", host.text());
		host.recognition("right");
		assertEquals("下", host.text());
		// Space ends the choice: the text stays and the bar empties, so the next cross is appended
		// as 下十.
		host.press(KeyEvent.KEYCODE_SPACE);
		assertEquals("下", host.text());
		assertEquals("", host.recognitionResults());
		host.strokes(TEN);
		host.waitRecognition();
		assertEquals("下十", host.text());
		// Delete removes the last written result and empties the bar.
		host.press(KeyEvent.KEYCODE_DEL);
		assertEquals("下", host.text());
		assertEquals("", host.recognitionResults());
	}

	@Test
	public void reTappingTheSelectedResultKeepsIt() throws Exception {
		ImeHost host = open(-16);
		host.strokes(TEN);
		host.waitRecognition();
		// Index 0 is the result already in the field, so the tap only closes the bar.
		host.recognition("0");
		assertEquals("十", host.text());
		assertEquals("", host.recognitionResults());
	}

	@Test
	public void aNullListClearsTheRecognitionBar() throws Exception {
		ImeHost host = open(-16);
		host.strokes(TEN);
		host.waitRecognition();
		// A null list is taken as empty: the bar shows nothing and the count drops to 0.
		host.ime.getRecognitionContainer().setCandidates(null);
		assertEquals("", host.recognitionResults());
		assertEquals(0, host.ime.getRecognitionContainer().getCandidateList().totalCount);
	}

	@Test
	public void oneShortStrokeOnTheFullScreenPanelHidesTheKeyboard() throws Exception {
		ImeHost host = open(-16);
		FullHwPanelView panel = (FullHwPanelView) SkbContainer.fullHwPopup.getContentView();
		// The stroke moves only 4 px across and 2 px down. It starts no recognition, hides the
		// input view and types nothing.
		host.strokes("80,20 84,22");
		host.waitRecognition();
		assertNull(panel.recognizeThread);
		assertFalse(host.ime.isInputViewShown());
		assertEquals("", host.text());
	}

	@Test
	public void aResetWhileWritingShrinksTheFullScreenPanelBack() throws Exception {
		ImeHost host = open(-16);
		// The touch leaves the panel in its full-height writing state, and resetPanels must bring
		// back the resting height.
		ImeHost.touch(SkbContainer.fullHwPopup.getContentView().getRootView(), 20, 30, 60, 30);
		host.ime.getSkbContainer().resetPanels();
		assertEquals(ScreenLayout.getInstance().getScreenHeight() - ScreenLayout.getInstance().getSkbHeightWithMargin(),
				SkbContainer.fullHwPopup.getHeight());
	}

	@Test
	public void theSettingsGiveTheInkAndTheClearDelay() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		// Colour index 0 draws in the red handwriting colour, speed 0 sets the wait before
		// recognition, and width 5 is added to the minimum stroke width.
		SettingStore.setHandwritingColor(0);
		SettingStore.setHandwritingSpeed(0);
		SettingStore.setHandwritingStrokeWidth(5);
		open(host, -20);
		HalfHwPanelView panel = half(host);
		host.strokes("20,50 100,50 180,50");
		Bitmap ink = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(ink));
		// Counts red pixels in column x=100 from y=30 to 69, across the horizontal stroke at y=50,
		// to get the drawn thickness.
		int thick = 0;
		for (int y = 30; y < 70; y++) {
			thick += ink.getPixel(100, y) == RuntimeEnvironment.getApplication().getColor(R.color.handwriting_color_red) ? 1 : 0;
		}
		// The expected thickness is the minimum width plus the 5 set above, within 1.5 px.
		assertEquals(panel.getResources().getDimension(R.dimen.hw_stroke_width_min) + 5, thick, 1.5f);
		// At speed 0, recognition has not started 150 ms after the stroke but has started by 210
		// ms. The join lets it finish before the test ends.
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		assertNull(panel.recognizeThread);
		ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
		assertNotNull(panel.recognizeThread);
		panel.recognizeThread.join();
	}

	@Test
	public void theGravitySensorsTiltIsTakenOutOfTheStrokes() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		// The gravity sensor is added before the mode opens, so that the panel can register a
		// listener for it.
		shadowOf(sensors).addSensor(gravity);
		ImeHost host = open(-20);
		SensorEventListener listener = shadowOf(sensors).getListeners().get(0);
		assertTrue(shadowOf(sensors).hasListener(listener, gravity));
		// the device turned 30 degrees clockwise: a cross drawn upright on it shows turned 30 degrees the other way
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {-4.9f, 8.49f, 0}).build());
		// Both strokes are the cross turned 30 degrees: (40,100) to (144,40) climbs 60 over 104,
		// and (62,20) to (122,124) falls 104 over 60. The gravity (-4.9, 8.49) is 9.8 times the
		// sine and cosine of 30 degrees; with that tilt taken out, 十 comes first.
		String cross = "40,100 92,70 144,40 | 62,20 92,72 122,124";
		host.strokes(cross);
		host.waitRecognition();
		assertEquals("十", host.candidates().get(0));
		// With direction adaption off, the same strokes are read as drawn and 十 is no longer
		// first.
		SettingStore.setHandwritingAdaptDirection(false);
		host.strokes(cross);
		host.waitRecognition();
		assertFalse("十".equals(host.candidates().get(0)));
		// Leaving handwriting for another mode unregisters the gravity listener.
		open(host, -11);
		assertFalse(shadowOf(sensors).hasListener(listener));
		// The tilt is static, so it is zeroed here to keep it from reaching later tests.
		GravitySensor.gravityX = GravitySensor.gravityY = 0;
	}
}
