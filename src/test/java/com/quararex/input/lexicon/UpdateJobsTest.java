/*
 * Drives the app's upgrade and hot-word jobs end to end in Robolectric against a local server
 * started before each test and stopped after it. Each job is reached in two ways: by a click on a
 * settings screen, which answers with a dialog, or by ImeHost.timer, after which a notification is
 * shown or a download runs quietly. Checks go through the dialog text, the notifications, the
 * intent handed outside the app, SettingStore flags and the APK file on external storage. The
 * server's version field is changed inside one test to steer its answer.
 */
package com.quararex.input.lexicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.InputType;

import com.quararex.host.ImeHost;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.setting.SettingsActivity;
import com.quararex.input.setting.SettingsLexiconActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Upgrade check and download, hot words: from their settings clicks and their timers to the server and back. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
	private ImeHost host;
	private ImeServer server;

	@Before
	public void start() throws Exception {
		// The server starts before the host, so the IME and its jobs have an address to reach from
		// their first call.
		server = LocalServers.start();
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		// Marks first use as done, so opening SettingsActivity shows the root screen rather than
		// the startup guide.
		SettingStore.markFirstUseDone();
	}

	@After
	public void stop() {
		LocalServers.stop();
	}

	private static File apk() {
		// The path where the download is expected; the install intent's URI and the checksum check
		// both read it.
		return new File(Environment.getExternalStorageDirectory() + "/Snda/", "SndaInput-debug.apk");
	}

	@Test
	public void settingsClickOffersTheNewVersionAndInstallsIt() throws Exception {
		host.open(SettingsActivity.class.getName());
		ImeHost.click("Check for updates", false);
		assertEquals("Upgrade: Version 1.1 is available (installed: 1.0). [Upgrade now] [Cancel]", ImeHost.dialog(""));
		ImeHost.dialog("Upgrade now");
		// The install intent handed outside the app must point at the downloaded file, with the
		// package-archive MIME type checked next.
		assertEquals(Uri.fromFile(apk()), ImeHost.outside.getData());
		assertEquals("application/vnd.android.package-archive", ImeHost.outside.getType());
		// The stored value under the key upgrade_ime_verson must equal the MD5 of the APK bytes on
		// disk.
		assertEquals(ImeHost.prefs("upgrade_ime_verson").get("upgrade_ime_verson"), ImeServer.md5(Files.readAllBytes(apk().toPath())));
		assertFalse(SettingStore.isFirstUpgrade());
		// Setting the server's version to the installed one makes the next check answer that 1.0
		// is the latest.
		server.version = "1.0";
		ImeHost.click("Check for updates", false);
		assertEquals("Upgrade: Version 1.0 is the latest. [OK]", ImeHost.dialog(""));
	}

	@Test
	public void noNetworkIsSaidWithoutAsking() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		host.open(SettingsLexiconActivity.class.getName());
		ImeHost.click("Update hot words now", false);
		assertTrue(ImeHost.dialog("").startsWith("No network: "));
	}

	@Test
	public void weeklyCheckOffWifiNotifiesAndTheNotificationLeadsToTheUpgrade() throws Exception {
		ImeHost.wifi(false);
		// a device without Wi-Fi at all
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the Wi-Fi network info as well as turning Wi-Fi off makes the device look as if
		// it has no Wi-Fi at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		ImeHost.timer("10s");
		assertEquals("[321: New version available / A new version of the input method is ready. Touch to upgrade.]",
				ImeHost.notifications().toString());
		// Opening notification 321 must lead to SettingsActivity, and after settle() that screen
		// shows the upgrade dialog and the notification is gone.
		assertTrue(ImeHost.openNotification(321) instanceof SettingsActivity);
		ImeHost.settle();
		assertTrue(ImeHost.dialog("").startsWith("Upgrade: Version 1.1 is available"));
		assertTrue(ImeHost.notifications().isEmpty());
	}

	@Test
	public void weeklyCheckOnWifiDownloadsSilently() throws Exception {
		ImeHost.wifi(true);
		ImeHost.timer("10s");
		// On Wi-Fi the download ends with the first-upgrade flag set and the file in place, with
		// no dialog ("none") and no notification.
		assertTrue(SettingStore.isFirstUpgrade());
		assertTrue(apk().isFile());
		assertEquals("none", ImeHost.dialog(""));
		assertTrue(ImeHost.notifications().isEmpty());
	}

	@Test
	public void leavingWifiCancelsTheSilentDownload() throws Exception {
		ImeHost.wifi(true);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		UpdateManager manager = UpdateManager.getInstance(RuntimeEnvironment.getApplication());
		// Polls up to 500 times, 10 ms apart, idling the host each time, until the manager exposes
		// its running download task.
		for (int i = 0; i < 500 && manager.updateRetryTask == null; i++) {
			Thread.sleep(10);
			ImeHost.idle();
		}
		AsyncTask download = manager.updateRetryTask;
		assertEquals(AsyncTask.Status.RUNNING, download.getStatus());
		// another connectivity broadcast while still on Wi-Fi
		ImeHost.wifi(true);
		// A second Wi-Fi broadcast must not cancel the download; only leaving Wi-Fi does, which
		// also clears the flag and deletes the file.
		assertFalse(download.isCancelled());
		ImeHost.wifi(false);
		ImeHost.settle();
		assertTrue(download.isCancelled());
		assertFalse(SettingStore.isFirstUpgrade());
		assertFalse(apk().exists());
	}

	@Test
	public void lexiconClickLoadsTheHotWordsOnceIntoTheEngine() throws Exception {
		host.open(SettingsLexiconActivity.class.getName());
		ImeHost.click("Update hot words now", false);
		// (?s) lets the dot cross the newline, and each " ?" accepts the spacing with or without a
		// space.
		assertTrue(ImeHost.dialog("").matches("(?s)Hot words: Hot words updated. ?\nWords added: ?3 ?\n微博, 二维码, 云端 \\[OK\\]"));
		ImeHost.dialog("OK");
		assertEquals(3, SettingStore.getHotwordUpdateNum());
		assertEquals(3, SettingStore.getHotwordTotalNum());
		host.keys("weibo");
		assertEquals("微博", host.candidates().get(0));
		// the server knows the list by the update time the app stored and sends back
		ImeHost.click("Update hot words now", false);
		// A second click gets the "already installed" answer, naming the update time SettingStore
		// holds.
		assertEquals("Hot words: The hot words of " + SettingStore.getHotwordUpdateTime() + " are installed. [Cancel]",
				ImeHost.dialog(""));
	}

	@Test
	public void dailyCheckNotifiesAndTheNotificationOpensTheLexiconScreen() throws Exception {
		// Only the daily hot-word check may be due after 20s: exactly one notification, id 325.
		ImeHost.timer("20s");
		List<String> shown = ImeHost.notifications();
		assertEquals(1, shown.size());
		assertTrue(shown.get(0).startsWith("325: Hot words updated / "));
		assertTrue(ImeHost.openNotification(325) instanceof SettingsLexiconActivity);
		assertTrue(ImeHost.dialog("").matches("(?s)Hot words: Hot words updated. ?\nWords added: ?3 ?\n微博, 二维码, 云端 \\[OK\\]"));
		assertEquals(3, SettingStore.getHotwordUpdateNum());
	}
}
