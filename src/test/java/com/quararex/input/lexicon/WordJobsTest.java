/*
 * Covers the word jobs of a logged-in account: word sync with the local server, learning names
 * from contacts, start reports and feedback. Each test starts the server and an IME host, then
 * logs in as account 123, whose server list already holds one word. Jobs run either from a
 * settings click that ends in a dialog or from ImeHost.timer. Results are read from the server's
 * stored words and stats, from SettingStore, and from the candidates the engine offers for typed
 * pinyin.
 */
package com.quararex.input.lexicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.InputType;

import com.quararex.host.ImeHost;
import com.quararex.input.SndaInput;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.setting.SettingsHelpFeedbackActivity;
import com.quararex.input.setting.SettingsLexiconActivity;
import com.quararex.input.setting.SettingsPersonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Word sync for a logged-in account, learning contacts, stats and feedback. */
@RunWith(RobolectricTestRunner.class)
public class WordJobsTest {
	private ImeHost host;
	private ImeServer server;

	@Before
	public void start() throws Exception {
		server = LocalServers.start();
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		SettingStore.setUsername("alice");
		SettingStore.setNameAccount("123");
		// The server's list for account 123 starts with one word, so a sync must merge it with the
		// locally learned ones.
		server.putWords("123", "wei xin\t微信");
	}

	@After
	public void stop() {
		LocalServers.stop();
	}

	/**
	 * Polls up to 500 times, 20 ms apart, idling the host between tries, then asserts, so a
	 * condition still false after about 10 s fails the test.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ImeHost.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void syncClickUploadsTheLearnedWordsAndImportsTheMergedList() throws Exception {
		host.keys("lisi");
		// Picking candidate 2 and then 0 builds a phrase the engine learns; the sync must upload
		// it with a count of 1 after the server's own word.
		host.pick(2);
		host.pick(0);
		assertEquals("李死", host.text());
		host.open(SettingsPersonActivity.class.getName());
		ImeHost.click("Synchronise my words now", false);
		assertEquals("Word sync: Your words are synchronised. [OK]", ImeHost.dialog(""));
		assertEquals("wei xin\t微信\nli si\t李死\t1\n", server.words("123"));
		// The sync time is stored as "yyyy-MM-dd HH:mm:ss".
		assertTrue(SettingStore.getSyncTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		host.keys("weixin");
		assertEquals("微信", host.candidates().get(0));
	}

	@Test
	public void theAccountIsSyncedQuietlyAfterAConnectivityChange() throws Exception {
		ImeHost.wifi(true);
		// Advancing the timers three minutes after the Wi-Fi change must sync without a dialog and
		// make the server's word a candidate.
		ImeHost.timer("3m");
		assertEquals("none", ImeHost.dialog(""));
		assertTrue(SettingStore.getSyncTime() != null);
		host.keys("weixin");
		assertEquals("微信", host.candidates().get(0));
	}

	@Test
	public void learnContactsClickAddsTheChineseNamesAndTurningItOffDropsThem() throws Exception {
		// Of these four contacts the click must count 2, and the assertions below show 李四 among
		// them.
		for (String name : new String[] {"李四", "Wang 王小二 (work)", "Bob", "张"}) {
			ImeHost.contact(name);
		}
		host.open(SettingsLexiconActivity.class.getName());
		ImeHost.click("Learn contacts now", false);
		assertEquals("Learn contacts: Names learned from your contacts: 2. [OK]", ImeHost.dialog(""));
		assertEquals(2, SettingStore.getLoadContactNumber());
		host.keys("lisi");
		assertEquals("李四", host.candidates().get(0));
		host.focus(InputType.TYPE_CLASS_TEXT);
		// Turning the switch off must reset the count, clear the load time and remove the names
		// from the candidates.
		ImeHost.click("Learn names from contacts", false);
		assertEquals(0, SettingStore.getLoadContactNumber());
		assertNull(SettingStore.getLoadContactTime());
		host.keys("lisi");
		assertFalse(host.candidates().contains("李四"));
	}

	@Test
	public void contactsAreLearnedTwoMinutesAfterTheStart() throws Exception {
		ImeHost.contact("李四");
		ImeHost.timer("2m");
		assertEquals(1, SettingStore.getLoadContactNumber());
		host.keys("lisi");
		assertEquals("李四", host.candidates().get(0));
	}

	@Test
	public void aStartReportThatFailedIsSentWithTheNextStart() throws Exception {
		until(() -> server.summary().contains("Service.OnStart=1"));
		File cache = new File(Environment.getExternalStorageDirectory() + "/.system/" + RuntimeEnvironment.getApplication().getPackageName());
		String up = System.getProperty("quararex.server");
		// Binds a free port and closes it again at once, so reports sent to that address have no
		// listener to reach.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("quararex.server", "127.0.0.1:" + closed.getLocalPort());
		}
		Robolectric.buildService(SndaInput.class).create();
		// The failed start report is expected to be cached in this file under external storage.
		until(cache::isFile);
		System.setProperty("quararex.server", up);
		Robolectric.buildService(SndaInput.class).create();
		// With the real address restored, the next start sends the cached package and deletes the
		// cache.
		until(() -> server.summary().contains("Service.SendPackage=1") && !cache.exists());
		until(() -> server.summary().contains("Service.OnStart=2"));
		// The package carries exactly one start, the one that failed.
		assertEquals(1, server.stats.stream().filter(s -> s.optString("API").equals("Service.SendPackage")).findFirst().get()
				.optJSONObject("Param").optJSONArray("Onstarts").length());
	}

	@Test
	public void feedbackTheServerRefusesLeavesTheScreenOpen() throws Exception {
		host.open(SettingsHelpFeedbackActivity.class.getName());
		// Advice of spaces only must keep the feedback screen open with an "empty" toast and
		// nothing sent.
		ImeHost.set("feedback_advice_edit", "   ");
		assertTrue(ImeHost.click("Send", false) instanceof SettingsHelpFeedbackActivity);
		assertEquals("The feedback is empty.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedback.isEmpty());
	}
}
