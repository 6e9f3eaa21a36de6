/*
 * Checks how ServerProtocol reads a reply and how NetworkHelper.downloadFile resumes or discards a
 * file. Replies are built by reply(), which wraps a JSON body the way the server sends it. The
 * download test runs against LocalServers and stops them in finally, even when an assertion fails.
 */
package com.quararex.input.lexicon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.quararex.input.AppUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** The rules under every server job: how a reply is read, and how a file download resumes or is dropped. */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
	private static UpdateInfo reply(String body) {
		// Encrypts the body with PayloadCipher, hex-encodes it and puts it under key s, without
		// which parseServerResponse returns null.
		return ServerProtocol.parseServerResponse("{\"s\":\"" + NetworkHelper.toHexString(PayloadCipher.crypt(body.getBytes())) + "\"}");
	}

	@Test
	public void repliesAreReadBySegment() {
		assertNull("no s: no network", ServerProtocol.parseServerResponse("{}"));
		// An s that does not decode to a known body still yields an object, with every flag false.
		UpdateInfo garbled = ServerProtocol.parseServerResponse("{\"s\":\"00ff\"}");
		assertFalse(garbled.hasUpdate || garbled.hasHotword || garbled.hasSyncWord || garbled.hasFeedback);
		UpdateInfo info = reply("{\"update\":{\"url\":\"http://x/a\",\"message\":\"m\"},\"feedback\":{\"flag\":0,\"message\":\"f\"}}");
		// An update with no md5sum is not counted, but its message is still kept; a feedback flag
		// of 0 reads as false.
		assertFalse("an update without md5sum is none", info.hasUpdate);
		assertEquals("m", info.updateMessage);
		assertTrue(info.hasFeedback && !info.feedbackFlag);
		assertTrue(reply("{\"update\":{\"url\":\"http://x/a\",\"md5sum\":\"AB\",\"wlan_is\":1}}").wlanFlag == 1);
	}

	@Test
	public void anInterruptedDownloadIsResumedAndAWrongOneDropped() throws Exception {
		LocalServers.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			// Type 1 returns an update offer, whose file is first fetched whole to compare
			// against.
			UpdateInfo offer = NetworkHelper.fetchByType(app, 1);
			byte[] whole;
			try (InputStream in = new URL(AppUtil.serverUrl(offer.updateUrl)).openStream()) {
				whole = in.readAllBytes();
			}
			DownloadRequest request = new DownloadRequest();
			request.url = offer.updateUrl;
			request.md5sum = offer.updateMd5;
			request.prefKey = "test_verson";
			request.directory = app.getFilesDir() + "/dl/";
			request.fileName = "f.apk";
			File file = new File(request.directory, "f.apk"), part = new File(request.directory, "f.apk.tmp");
			part.getParentFile().mkdirs();
			// Half the file is left as f.apk.tmp, and the preference key holds the offer's md5, so
			// the download treats it as the same file and resumes it.
			Files.write(part.toPath(), Arrays.copyOf(whole, whole.length / 2));
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("test_verson", offer.updateMd5).commit();
			// 0 means success, and the finished file equals the whole download.
			assertEquals(0, NetworkHelper.downloadFile(app, request, null));
			assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
			request.md5sum = "00000000000000000000000000000000";
			// With a different md5sum the check fails with 1, and both the file and its partial
			// are deleted.
			assertEquals(1, NetworkHelper.downloadFile(app, request, null));
			assertFalse(file.exists() || part.exists());
		} finally {
			LocalServers.stop();
		}
	}
}
