/*
 * Runs voice input end to end: the voice key opens the dialog, the dialog records a generated WAV
 * played as the microphone, and the recognised text is committed to the field. ImeHost.mic sets
 * the sound and speak() walks through the key, the first-use notice and the recording. The tests
 * cover stop, cancel, back, retry after an error, no network, an unreachable server, the volume
 * meter, the provider link and a focus change. running() scans the live threads for the recording
 * and recognition workers, and the test teardown waits until none is left before stopping the
 * server.
 */
package com.quararex.voice.recognition.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import com.quararex.host.ImeHost;
import com.quararex.input.lexicon.LocalServers;
import com.quararex.voice.recognition.worker.AudioRecordThread;
import com.quararex.voice.recognition.worker.RecognitionThread;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Voice input from the voice key: the dialog records the microphone and the recogniser's text goes into the field. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
	private ImeHost host;

	@Before
	public void start() throws Exception {
		LocalServers.start();
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
	}

	@After
	public void stop() throws Exception {
		// Waits, with a limit of 5000, until no recording or recognition thread is alive, so none
		// outlives the server.
		ImeHost.until(() -> !running(), 5000);
		LocalServers.stop();
	}

	/** A 16 kHz mono WAV of tones (Hz, 0 for quiet) each 0.4 s long. */
	private static String wav(int... tones) throws Exception {
		// 0.4 s at 16 kHz is 6400 samples of 2 bytes, 12800 bytes per tone, after a 44-byte
		// header; five tones make 64044 bytes.
		ByteBuffer b = ByteBuffer.allocate(44 + tones.length * 12800).order(ByteOrder.LITTLE_ENDIAN);
		// A PCM header: the RIFF size is the capacity minus 8, a 16-byte fmt chunk, format 1, one
		// channel, 16000 Hz, 32000 bytes a second, 2-byte frames of 16 bits, then the data length.
		b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(tones.length * 12800);
		for (int hz : tones) {
			for (int i = 0; i < 6400; i++) {
				// A sine of amplitude 8000; a tone of 0 gives silence, since every sample is
				// sin(0).
				b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 16000)));
			}
		}
		File file = File.createTempFile("mic", ".wav");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file.getPath();
	}

	/** The voice key, the first-use notice's Start, then the dialog records until it has heard the sound. */
	private void speak(int... tones) throws Exception {
		ImeHost.mic(wav(tones));
		host.tap("Voice");
		ImeHost.dialog("Start");
		ImeHost.voiceWait();
	}

	private static boolean running() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only these two worker types count, so other threads never keep the teardown waiting.
			if (t.isAlive() && (t instanceof AudioRecordThread || t instanceof RecognitionThread)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void stopCommitsTheRecognisedTextAndClosesTheDialog() throws Exception {
		speak(0, 440, 0, 523, 0);
		assertEquals("请开始说话... [停止] [取消]", ImeHost.voiceState());
		ImeHost.button("停止");
		// Stop commits 440 Hz and 523 Hz as "A4 C5" and closes the dialog; the next tap shows the
		// dialog straight away, so the notice appears only once.
		assertEquals("A4 C5", host.text());
		assertNull(ImeHost.voiceDialog());
		host.tap("Voice");
		assertTrue("the notice shows once", ImeHost.voiceDialog() != null);
		ImeHost.button("取消");
	}

	@Test
	public void cancelAndBackCommitNothing() throws Exception {
		speak(440);
		ImeHost.button("取消");
		ImeHost.until(() -> !running(), 5000);
		assertTrue(!running() && ImeHost.voiceDialog() == null);
		host.tap("Voice");
		ImeHost.voiceWait();
		// Back on the dialog must stop the threads and close it just as cancel does, committing
		// nothing.
		ImeHost.voiceDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ImeHost.until(() -> !running(), 5000);
		assertTrue(!running() && ImeHost.voiceDialog() == null);
		assertEquals("", host.text());
	}

	@Test
	public void tryAgainAfterAnErrorCommitsOnlyTheNewText() throws Exception {
		// the error and wait sounds fail to load: errors, results and closing still work
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// Directories named as the sound files make those sounds fail to load, while errors, retry
		// and results must still work.
		new File(files, "sound_error.ogg").mkdirs();
		new File(files, "sound_wait.ogg").mkdirs();
		speak(0);
		ImeHost.button("停止");
		// Silence gives the no-result error with retry and cancel buttons; retry with a 392 Hz
		// tone commits only G4.
		assertEquals("正在识别... / 没有匹配的结果 [重试一次] [取消]", ImeHost.voiceState());
		ImeHost.mic(wav(392, 0));
		ImeHost.button("重试一次");
		ImeHost.button("停止");
		assertEquals("G4", host.text());
		assertNull(ImeHost.voiceDialog());
	}

	@Test
	public void withoutNetworkTheErrorShowsAndNothingRecords() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the error must show and no recording thread may start.
		shadowOf(cm).setActiveNetworkInfo(null);
		speak(440);
		assertTrue(ImeHost.voiceState(), ImeHost.voiceState().endsWith("[重试一次] [取消]"));
		assertTrue(!running());
		ImeHost.button("取消");
	}

	@Test
	public void withoutTheServersAddressTheErrorShowsAndNothingRecords() throws Exception {
		// An address that cannot resolve gives the same error, and the threads must end.
		System.setProperty("quararex.server", "asr.invalid:80");
		speak(440);
		assertTrue(ImeHost.voiceState(), ImeHost.voiceState().endsWith("[重试一次] [取消]"));
		ImeHost.until(() -> !running(), 5000);
		assertTrue(!running());
		ImeHost.button("取消");
	}

	@Test
	public void meterShowsMidVolume() throws Exception {
		speak(0);
		ImeHost.button("停止");
		View box = ImeHost.voiceDialog().getWindow().getDecorView();
		VolumeView meter = (VolumeView) box.findViewWithTag("volumeview");
		Bitmap quiet = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap mid = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
		meter.setVolume(0f);
		meter.draw(new Canvas(quiet));
		// A volume of 0.55 must draw different pixels from 0 on a bitmap the size of the dialog.
		meter.setVolume(0.55f);
		meter.draw(new Canvas(mid));
		assertFalse("0.55 draws a level", mid.sameAs(quiet));
		ImeHost.button("取消");
	}

	@Test
	public void providerLinkOpensItsPage() throws Exception {
		speak(0);
		ImeHost.button("示例声学研究所");
		Intent view = ImeHost.outside;
		// The provider link hands an ACTION_VIEW for its page to outside the app.
		assertEquals(Intent.ACTION_VIEW + " http://voice.example", view.getAction() + " " + view.getDataString());
		ImeHost.button("取消");
	}

	@Test
	public void dialogClosesWhenInputMovesToAnotherField() throws Exception {
		speak(440);
		// Moving input to another field must close the dialog, stop the microphone and commit
		// nothing.
		host.focus(InputType.TYPE_CLASS_TEXT);
		ImeHost.until(() -> !running(), 5000);
		assertTrue("the microphone stops with the dialog", !running() && ImeHost.voiceDialog() == null);
		assertEquals("", host.text());
	}
}
