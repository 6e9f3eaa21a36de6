/*
 * Runs the account login and logout screens against local servers. Before each test, LocalServers
 * starts, the device number is set to none, the stored username and account are cleared, and the
 * login activity opens; after each test the servers stop. Tests move through dialogs by their
 * visible labels and read toasts and SMS text. They judge success by the activity on top,
 * SettingStore and the server's record of logins.
 */
package com.quararex.input.lexicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;

import com.quararex.host.ImeHost;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.setting.SettingsPersonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private ImeHost host;

	@Before
	public void start() throws Exception {
		LocalServers.start();
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		ImeHost.phone("none");
		SettingStore.setUsername(null);
		SettingStore.setNameAccount(null);
		host.open("com.quararex.input.setting.SettingsPersonLoginActivity");
	}

	@After
	public void stop() {
		LocalServers.stop();
	}

	/**
	 * String.valueOf turns a missing toast into the text null, so a comparison fails plainly
	 * instead of throwing.
	 */
	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A login counts only if the account is shown on the person screen, stored as the username,
	 * and recorded by the server under the stored account key.
	 */
	private static void assertLoggedInAs(String account) {
		Activity top = ImeHost.top();
		assertTrue(top instanceof SettingsPersonActivity);
		assertEquals(account, ImeHost.preference(top, "Account").getSummary());
		assertEquals(account, SettingStore.getUsername());
		assertEquals(account, LocalServers.server().logins.get(SettingStore.getNameAccount()));
	}

	@Test
	public void passwordLoginRefusesEmptyFieldsThenLogsIn() throws Exception {
		// Forgot password shows its own dialog, and OK returns to the login dialog.
		ImeHost.click("Log in with account and password", false);
		ImeHost.push("Forgot password?");
		assertTrue(ImeHost.dialog("").startsWith("Forgot password:"));
		ImeHost.push("OK");
		ImeHost.type("user_name_edit", "alice");
		// A name without a password is refused, and so is a password alone after the dialog comes
		// back empty.
		ImeHost.push("Sign in");
		assertEquals("Please enter your account and password.", toast());
		// the dialog comes back, empty
		ImeHost.type("password_edit", "secret");
		ImeHost.push("Sign in");
		assertEquals("Please enter your account and password.", toast());
		ImeHost.type("user_name_edit", "alice");
		ImeHost.type("password_edit", "secret");
		ImeHost.push("Sign in");
		assertLoggedInAs("alice");
	}

	@Test
	public void validateCodeLoginChecksTheCodeSent() throws Exception {
		ImeHost.click("Log in with a code sent by SMS", false);
		// The code request refuses a two-digit number.
		ImeHost.type("custom_phone_editor", "12");
		ImeHost.push("Get code");
		assertEquals("The validation code could not be sent.", toast());
		ImeHost.type("custom_phone_editor", "13800001111");
		ImeHost.push("Get code");
		assertEquals("The validation code has been sent.", toast());
		// The SMS text ends with the code; the greedy pattern drops everything up to the last
		// space.
		String code = ImeHost.sms("validatecode_edit").replaceFirst(".* ", "");
		// Picks a code that surely differs from the one sent, so this sign-in must fail.
		ImeHost.type("validatecode_edit", code.equals("000000") ? "000001" : "000000");
		ImeHost.push("Sign in");
		assertTrue(ImeHost.dialog("").startsWith("Sign-in failed:"));
		ImeHost.push("Cancel");
		// After the cancel, the SMS dialog is opened again and the sent code is reused.
		ImeHost.click("Log in with a code sent by SMS", false);
		ImeHost.type("custom_phone_editor", "13800001111");
		ImeHost.type("validatecode_edit", code);
		ImeHost.push("Sign in");
		assertLoggedInAs("13800001111");
	}

	@Test
	public void autoLoginNeedsTheDeviceNumberElseOffersManualLogin() throws Exception {
		ImeHost.click("Log in with this phone", false);
		ImeHost.push("Sign in");
		// auto login and then the fast-login fallback both fail: the manual login leads to the password dialog
		assertTrue(ImeHost.dialog("").startsWith("Sign-in failed:"));
		ImeHost.push("Sign in");
		assertTrue(ImeHost.dialog("").contains("[Sign in] [Cancel]"));
		ImeHost.push("Cancel");
		// Once the phone reports its number, the same path logs in with that number as the
		// account.
		ImeHost.phone("13912345678");
		ImeHost.click("Log in with this phone", false);
		ImeHost.push("Sign in");
		assertLoggedInAs("13912345678");
	}

	@Test
	public void logoutClearsTheAccountAndOnRequestTheUsersWords() throws Exception {
		ImeHost.click("Log in with account and password", false);
		ImeHost.type("user_name_edit", "bob");
		ImeHost.type("password_edit", "pw");
		ImeHost.push("Sign in");
		// a phrase made of two picks is learned as the user's own word
		host.keys("nihao");
		// Picks 2 and then 0 build a two-part phrase, after which user.dat must hold 拟好.
		host.pick(2);
		host.pick(0);
		File words = new File(RuntimeEnvironment.getApplication().getFilesDir(), "userword/user.dat");
		assertTrue(new String(Files.readAllBytes(words.toPath()), "UTF-8").contains("拟好"));
		// A non-zero last sync time makes its reset to 0 on logout visible.
		SettingStore.setSyncingLastTime(System.currentTimeMillis());
		ImeHost.click("Log out", false);
		ImeHost.push("Also delete my own words from this phone");
		ImeHost.push("OK");
		// Logout with the delete option closes the settings activities and clears the username,
		// the account and the sync time. It also removes 拟好 from user.dat.
		assertNull(ImeHost.top());
		assertNull(SettingStore.getUsername());
		assertNull(SettingStore.getNameAccount());
		assertEquals(0L, SettingStore.getSyncingLastTime());
		assertFalse(new String(Files.readAllBytes(words.toPath()), "UTF-8").contains("拟好"));
	}

	@Test
	public void refusedOrFailedRepliesShowTheirMessage() throws Exception {
		PersonAccountManager manager = PersonAccountManager.getInstance();
		ImeHost.click("Log in with account and password", false);
		ImeHost.push("Cancel");
		// a session the login server does not accept
		manager.a(0, "ok", "no-session");
		ImeHost.settle();
		assertEquals("Validation failed.", toast());
		// A refused session shows Validation failed and reopens the sign-in dialog.
		assertTrue(ImeHost.dialog("").contains("[Sign in] [Cancel]"));
		ImeHost.push("Cancel");
		// a network error of the sign-in service only tells so
		manager.a(-10801306, "error", null);
		ImeHost.settle();
		// This error code only shows the network toast and leaves no dialog open.
		assertEquals("Network error. Please try again.", toast());
		assertEquals("none", ImeHost.dialog(""));
		// after a fast or validate-code login it also brings the last dialog back
		manager.a(-10801303, "error", null, (String) null);
		ImeHost.settle();
		// With the other code and an extra null argument, the sign-in dialog comes back and no
		// username is stored.
		assertTrue(ImeHost.dialog("").contains("[Sign in] [Cancel]"));
		assertNull(SettingStore.getUsername());
	}

	@Test
	public void closingTheImeDropsALoginResultNotYetHandled() throws Exception {
		ImeHost.click("Log in with account and password", false);
		ImeHost.push("Cancel");
		PersonAccountManager.getInstance().a(0, "ok", "carol:1");
		// Destroying the input method before settle drops the pending result, so carol never shows
		// up in the server's logins.
		host.ime.onDestroy();
		ImeHost.settle();
		assertFalse(LocalServers.server().logins.containsValue("carol"));
	}
}
