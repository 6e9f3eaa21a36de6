/*
 * Robolectric tests of scanning a code from the keyboard, driven through ImeHost against local
 * servers that start() starts and stop() stops for each test. scan() opens the scan screen,
 * renders the given text as a QR image in a temp PNG and hands it to the camera. A CONNECT code
 * then links the PC over MQTT, while any other text goes to a result screen. state() reads what
 * the local server has recorded for CONNECT, and the tests poll it because it arrives after the UI
 * has changed.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quararex.host.ImeHost;
import com.quararex.input.R;
import com.quararex.input.lexicon.LocalServers;
import com.quararex.input.lexicon.MqttManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connect-to-PC key and the code scan: a connect code links the PC, any other text goes to the result screen. */
@RunWith(RobolectricTestRunner.class)
public class Code2xScanTest {
	/**
	 * This is both the text encoded in the linking QR code and the key under which the local
	 * server records the device's states.
	 */
	private static final String CONNECT = "http://sr.mirovik.com/index.php?pc=7";
	private ImeHost host;

	@Before
	public void start() throws Exception {
		LocalServers.start();
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
	}

	@After
	public void stop() throws Exception {
		// A test that ends still linked is disconnected here, before the servers stop, so the next
		// test begins with no link.
		if (MqttManager.getInstance().isConnected()) {
			MqttManager.getInstance().disconnect();
			ImeHost.pc();
		}
		LocalServers.stop();
	}

	/** A PNG of the QR code of text. */
	private static String qr(String text) throws Exception {
		// Renders the 150 by 150 module matrix pixel by pixel: a set module becomes black (0) and
		// every other one white (0xFFFFFF). The temp file is deleted when the JVM exits.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
		BufferedImage image = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 150; y++) {
			for (int x = 0; x < 150; x++) {
				image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("code", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	/** The connect-to-PC key, Scan on the instructions, then the camera sees the code of text. */
	private void scan(String text) throws Exception {
		host.ime.applyInputMode(-30);
		// Pressing Scan must yield the Code2xScan screen before the camera is fed, so a failure
		// here points at the path to the scanner rather than at the decoding.
		assertEquals("Code2xScan", ImeHost.button("Scan").getClass().getSimpleName());
		ImeHost.camera(qr(text));
	}

	private static String state() {
		return LocalServers.server().deviceStates.get(CONNECT);
	}

	@Test
	public void connectCodeLinksThePcWhoseTextIsTypedTillTheKeyDisconnects() throws Exception {
		scan(CONNECT);
		assertEquals("connected", ImeHost.pc());
		assertEquals("[326: Connected to PC / Touch to manage the connection.]", ImeHost.notifications().toString());
		assertTrue("both screens close", ImeHost.top() == null);
		host.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// Each published message has a three-character header before its text. "100hello" types
		// hello plus Enter because its header starts with '1', and "000 PC" types " PC" alone, so
		// the multi-line field reads "hello\n PC".
		host.publish("100hello");
		host.publish("000 PC");
		assertEquals("a header starting '1' adds Enter", "hello\n PC", host.text());
		host.ime.applyInputMode(-30);
		ImeHost.dialog("Disconnect");
		assertEquals("not connected", ImeHost.pc());
		assertEquals("[]", ImeHost.notifications().toString());
		// The state reaches the server after the UI changes, so the test waits up to 3000 ms for
		// "1"; if the wait ran out, the next assert reports the actual value.
		ImeHost.until(() -> "1".equals(state()), 3000);
		assertEquals("1", state());
	}

	@Test
	public void windowHiddenAndShownPostTheirStatesWhileConnected() throws Exception {
		scan(CONNECT);
		ImeHost.pc();
		host.ime.hideWindow();
		// Hiding the window while linked posts "4", and showing it again posts "5"; each is
		// awaited the same way.
		ImeHost.until(() -> "4".equals(state()), 3000);
		assertEquals("4", state());
		host.ime.showWindow(true);
		ImeHost.until(() -> "5".equals(state()), 3000);
		assertEquals("shown on a field with an action", "5", state());
		// A "2" published from the PC side ends the link without any key press.
		host.publish("2");
		assertEquals("the PC's '2' disconnects", "not connected", ImeHost.pc());
	}

	@Test
	public void notificationDialogDisconnects() throws Exception {
		scan(CONNECT);
		ImeHost.pc();
		// 326 is the id of the connected notification asserted in the first test.
		ImeHost.openNotification(326);
		ImeHost.dialog("Disconnect");
		assertEquals("not connected", ImeHost.pc());
	}

	@Test
	public void brokerGoneEndsTheLink() throws Exception {
		scan(CONNECT);
		ImeHost.pc();
		// Stopping the servers mid-link must drop the link and clear the notification with no UI
		// action.
		LocalServers.stop();
		assertEquals("not connected", ImeHost.pc());
		assertEquals("[]", ImeHost.notifications().toString());
	}

	@Test
	public void ordinaryCodeIsTypedIntoTheNextField() throws Exception {
		scan("Hello from the code");
		// The result screen shows the decoded text in text_result_detail1. The assert joins the
		// screen's class name and that text, so one message covers both.
		TextView shown = (TextView) ImeHost.top().findViewById(R.id.text_result_detail1);
		assertEquals("Code2xResult Hello from the code", ImeHost.top().getClass().getSimpleName() + " " + shown.getText());
		ImeHost.button("Type it");
		assertTrue("the result and the instructions close", ImeHost.top() == null);
		host.focus(InputType.TYPE_CLASS_TEXT);
		// The text is committed into the field focused after the screens close, once the timer has
		// been advanced by one second.
		ImeHost.timer("1s");
		assertEquals("Hello from the code", host.text());
	}

	@Test
	public void shortcutScanShowsEvenAConnectCodeWithCopyAndOpen() throws Exception {
		// When the scanner is opened by the shortcut, even the connect code is treated as plain
		// text: it is offered to copy and open, and no link is made.
		ImeHost.shortcut();
		ImeHost.camera(qr(CONNECT));
		ImeHost.button("Copy");
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(CONNECT, clip.getText().toString());
		ImeHost.button("Open");
		assertEquals(CONNECT, ImeHost.outside.getDataString());
		assertEquals("not connected", ImeHost.pc());
	}

	@Test
	public void failedConnectShowsTheErrorAndScanAgainOpensTheCamera() throws Exception {
		// Points the server setting at port 1 on the loopback address, where the connect fails and
		// the error screen shows its reason.
		System.setProperty("quararex.server", "127.0.0.1:1");
		scan(CONNECT);
		TextView why = (TextView) ImeHost.top().findViewById(R.id.text_error_detail1);
		assertEquals("Could not connect: the network is not available.", why.getText().toString());
		// Scan again leads back to the camera screen, which is checked by its class.
		assertEquals("Code2xScan", ImeHost.button("Scan again").getClass().getSimpleName());
		ImeHost.button("Back");
	}
}
