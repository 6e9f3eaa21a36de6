/*
 * Walks the help screens reached from SettingsHelpActivity, which each test opens after starting
 * the local server and an IME host. Clicks go through ImeHost, and screens are checked by the
 * activity a click returns, by dialogs and toasts, and by the intent handed outside the app. The
 * guide tests also check that its keyboard choice reaches the IME once, and that a drag past
 * either end of the pager scrolls back with the finger. The drag helper feeds raw touch events
 * straight to a view.
 */
package com.quararex.input.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quararex.host.ImeHost;
import com.quararex.input.AppUtil;
import com.quararex.input.lexicon.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The help screens: guide, terms page, feedback, sharing and about with its version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {
	private ImeHost host;

	@Before
	public void start() throws Exception {
		LocalServers.start();
		host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		host.open(SettingsHelpActivity.class.getName());
	}

	@After
	public void stop() {
		LocalServers.stop();
	}

	@Test
	public void aboutShowsTheNewVersionTheServerOffers() throws Exception {
		SettingsHelpAboutActivity about = (SettingsHelpAboutActivity) ImeHost.click("About", false);
		// The upgrade button and text on About appear only because the local server offers 1.1.
		assertEquals(View.VISIBLE, about.upgradeButton.getVisibility());
		assertEquals(" V1.1 is available", about.upgradeTextContent.getText().toString());
		ImeHost.click("about_icon_title", true);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackReachesTheServerAndEmptyAdviceStaysHere() throws Exception {
		ImeHost.click("Feedback", false);
		// Send with nothing written must show a toast and stay on the feedback screen.
		ImeHost.click("Send", false);
		assertEquals("Please write your feedback first.", ShadowToast.getTextOfLatestToast());
		ImeHost.set("feedback_name_edit", "lin@example.org");
		ImeHost.set("feedback_advice_edit", "Bigger keys please");
		// Once the server accepts the feedback, Send returns to the help screen.
		assertTrue("the server closes the screen", ImeHost.click("Send", false) instanceof SettingsHelpActivity);
		assertTrue(LocalServers.server().summary().contains("lin@example.org: Bigger keys please"));
	}

	@Test
	public void feedbackDraftOutlivesTheFeedbackGuideAndAboutScreens() throws Exception {
		ImeHost.click("Feedback", false);
		ImeHost.set("feedback_advice_edit", "Bigger keys please");
		host.back();
		ImeHost.click("Setup guide", false);
		for (int i = 0; i < 3; i++) {
			ImeHost.swipe("left");
		}
		ImeHost.click("Finish", false);
		ImeHost.click("About", false);
		host.back();
		host.back();
		host.open(SettingsHelpActivity.class.getName());
		SettingsHelpFeedbackActivity feedback = (SettingsHelpFeedbackActivity) ImeHost.click("Feedback", false);
		assertEquals("Bigger keys please", feedback.adviceEdit.getText().toString());
	}

	@Test
	public void shareSendsTheMessageAndShowsTheCode() throws Exception {
		ImeHost.click("Share with friends", false);
		ImeHost.click("Share by SMS", false);
		assertEquals("smsto:", ImeHost.outside.getDataString());
		assertTrue(ImeHost.outside.getStringExtra("sms_body").contains("Quararex Input"));
		ImeHost.click("Share with an app", false);
		assertEquals(Intent.ACTION_CHOOSER, ImeHost.outside.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) ImeHost.outside.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		ImeHost.click("Share by QR code", false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void termsPageLoadsFromTheServerUntilDone() throws Exception {
		SettingsHelpReferActivity page = (SettingsHelpReferActivity) ImeHost.click("Terms of use", false);
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Terms of use", page.getTitle().toString());
		// The page URL is built from the server setting, so the loaded address must equal
		// AppUtil.serverUrl of the help address.
		assertEquals(AppUtil.serverUrl("http://help.example/input/mintro_xy.htm"), shadowOf(web).getLastLoadedUrl());
		// The progress dialog shows at 50 and hides at 100, as the page's WebChromeClient is told.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		assertTrue(page.progressDialog.isShowing());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(page.progressDialog.isShowing());
		host.back();
		ImeHost.click("Privacy policy", false);
		host.back();
		// Back while the privacy page is still loading closes the page too, leaving the help
		// screen on top.
		assertTrue("cancelling the wait closes the page", ImeHost.top() instanceof SettingsHelpActivity);
	}

	@Test
	public void helpGuideKeepsTheChosenKeyboard() throws Exception {
		Activity guide = ImeHost.click("Setup guide", false);
		ImeHost.swipe("left");
		ImeHost.swipe("left");
		// Choosing the second keyboard on page 3 stores guide style 2.
		ImeHost.click("image_page3_content2", false);
		assertEquals(2, SettingStore.getGuideKbStyle());
		ImeHost.swipe("left");
		assertTrue(ImeHost.click("Finish", false) instanceof SettingsHelpActivity);
		assertTrue(guide.isDestroyed());
		host.focus(InputType.TYPE_CLASS_TEXT);
		// The first text field after the guide gets mode 11; after the user applies -12, the next
		// field keeps 12, so the guide's choice is applied only once.
		assertEquals("the next field takes the QWERTY keys", 11, host.ime.getImeState().getModeCode());
		host.ime.applyInputMode(-12);
		host.focus(InputType.TYPE_CLASS_TEXT);
		assertEquals("applied once: the user's own choice stays", 12, host.ime.getImeState().getModeCode());
	}

	@Test
	public void guideDragFollowsTheFingerBackFromEitherEnd() throws Exception {
		ImeGuideSlidingContainer pager = ((SettingsHelpGuideActivity) ImeHost.click("Setup guide", false)).slidingContainer;
		// The finger goes 100, 160, 120: 60 px towards the start, where there is no page, then 40
		// px back, and only those 40 px must move the scroll.
		drag(pager, 100, 160, 120);
		assertEquals("past the first page, then 40 px back", 40, pager.getScrollX());
		pager.setCurrentPage(pager.getChildCount() - 1);
		int last = pager.getScrollX();
		// At the last page the finger moves 60 px past the end and then 40 px back, so the scroll
		// must end 40 px below the last page's.
		drag(pager, 100, 40, 80);
		assertEquals("past the last page, then 40 px back", last - 40, pager.getScrollX());
	}

	private static void drag(View view, float... xs) {
		for (int i = 0; i < xs.length; i++) {
			// Event time i keeps the events in order: the first is ACTION_DOWN and the rest are
			// ACTION_MOVE, each at y 100.
			MotionEvent event = MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], 100, 0);
			view.onTouchEvent(event);
			event.recycle();
		}
	}
}
