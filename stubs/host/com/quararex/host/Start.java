// The README's start command: the IME run in Robolectric through ImeHost, doing the steps given in -Dsteps.
package com.quararex.host;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import com.quararex.input.lexicon.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		LocalServers.start();
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		Activity screen = null;
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.length() == 0) {
				continue;
			}
			String verb = step.replaceFirst(" .*", ""), arg = step.substring(verb.length()).trim();
			switch (verb) {
			case "chord":
				host.chord(arg.split(" "));
				break;
			case "rotate":
				host.rotate(arg);
				break;
			case "mic":
				ImeHost.mic(arg);
				break;
			case "voice":
				ImeHost.voiceWait();
				if (arg.length() > 0) {
					host.voiceShot(arg);
				}
				System.out.println("  voice: " + ImeHost.voiceState());
				break;
			case "button":
				screen = ImeHost.button(arg);
				System.out.println("  voice: " + ImeHost.voiceState() + "\n  screen: " + ImeHost.describe());
				break;
			case "camera":
				screen = ImeHost.camera(arg);
				System.out.println("  screen: " + ImeHost.describe() + "\n  notifications: " + ImeHost.notifications());
				break;
			case "shortcut":
				screen = ImeHost.shortcut();
				System.out.println("  screen: " + ImeHost.describe());
				break;
			case "publish":
				host.publish(arg);
				System.out.println("  notifications: " + ImeHost.notifications());
				break;
			case "pc":
				System.out.println("  pc: " + ImeHost.pc() + "; notifications: " + ImeHost.notifications());
				break;
			case "type":
				ImeHost.type(arg.replaceFirst(" .*", ""), arg.replaceFirst("^\\S+ ?", ""));
				break;
			case "push":
				screen = ImeHost.push(arg);
				System.out.println("  dialog: " + ImeHost.dialog("") + "\n  screen: " + ImeHost.describe());
				break;
			case "sms":
				System.out.println("  sms: " + ImeHost.sms(arg));
				break;
			case "phone":
				ImeHost.phone(arg);
				break;
			case "click":
			case "hold":
				screen = ImeHost.click(arg, verb.equals("hold"));
				System.out.println("  screen: " + ImeHost.describe());
				break;
			case "set":
				screen = ImeHost.set(arg.replaceFirst(" .*", ""), arg.replaceFirst("^\\S+ ?", ""));
				System.out.println("  screen: " + ImeHost.describe());
				break;
			case "menu":
				screen = ImeHost.menu(arg);
				System.out.println("  screen: " + ImeHost.describe());
				break;
			case "back":
				screen = host.back();
				System.out.println("  screen: " + ImeHost.describe());
				break;
			case "swipe":
				ImeHost.swipe(arg);
				break;
			case "ime":
				ImeHost.imeState(arg);
				break;
			case "press":
			case "longpress":
			case "slide":
			case "trace":
			case "edge":
				host.keyGesture(verb, arg);
				break;
			case "screen":
				host.screen(arg);
				break;
			case "resize":
				host.resize(Float.parseFloat(arg));
				break;
			case "fling":
				View keys = host.ime.getSkbContainer().getKeyboardView();
				float w = keys.getWidth(), h = keys.getHeight() * 0.7f;
				ImeHost.drag(keys, arg.equals("left") ? w * 0.9f : w * 0.1f, h, arg.equals("left") ? w * 0.1f : w * 0.9f, h);
				break;
			case "bar":
				host.bar(arg);
				break;
			case "popshot":
				host.popShot(arg);
				break;
			case "more":
				host.more();
				System.out.println("  input view shown: " + host.ime.isInputViewShown());
				break;
			case "morepick":
				ImeHost.gridTap(host.moreGrid(), Integer.parseInt(arg));
				break;
			case "morescroll":
				View grid = host.moreGrid();
				ImeHost.drag(grid, grid.getWidth() / 2f, grid.getHeight() * 0.8f, grid.getWidth() / 2f,
						grid.getHeight() * (0.8f - Float.parseFloat(arg)));
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				System.out.println("  grid scrolled to: " + grid.getScrollY());
				break;
			case "moreclose":
			case "moredelete":
				host.moreButton(verb.equals("moreclose"));
				break;
			case "spell":
				ImeHost.gridTap(host.spellings(), Integer.parseInt(arg));
				break;
			case "symbols":
				host.alt(KeyEvent.KEYCODE_SPACE);
				if (arg.length() > 0) {
					ImeHost.gridTap(host.spellings(), Integer.parseInt(arg));
				}
				break;
			case "drag":
				host.pullDown(arg.length() > 0 ? Float.parseFloat(arg) : 0.5f);
				break;
			case "dragcand":
				host.dragCandidate(Integer.parseInt(arg));
				break;
			case "dragtab":
				host.dragTab(Integer.parseInt(arg));
				break;
			case "dragshut":
				View shut = host.dragView(com.quararex.input.R.id.tabs_shut_btn);
				ImeHost.tapView(shut, shut.getWidth() / 2f, shut.getHeight() / 2f);
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				break;
			case "dragkey":
				host.dragKey(arg);
				break;
			case "dragrow":
				host.dragRow(arg);
				break;
			case "server":
				System.out.println("  server: " + LocalServers.server().summary());
				break;
			case "timer":
				ImeHost.timer(arg);
				break;
			case "wifi":
				ImeHost.wifi(arg.equals("on"));
				break;
			case "battery":
				ImeHost.battery(Integer.parseInt(arg.replaceFirst(" .*", "")), arg.replaceFirst("^\\S+ ?", ""));
				break;
			case "broker":
				LocalServers.broker(arg.equals("on"));
				break;
			case "contact":
				ImeHost.contact(arg);
				break;
			case "notify":
				if (arg.length() > 0) {
					screen = ImeHost.openNotification(Integer.parseInt(arg));
					ImeHost.settle();
					System.out.println("  screen: " + ImeHost.describe());
				}
				System.out.println("  notifications: " + ImeHost.notifications());
				break;
			case "dialog":
				System.out.println("  dialog: " + ImeHost.dialog(arg));
				break;
			case "prefs":
				System.out.println("  prefs: " + ImeHost.prefs(arg));
				break;
			case "pick":
				host.pick(Integer.parseInt(arg));
				break;
			case "field":
				host.focus(ImeHost.inputType(arg));
				break;
			case "mode":
				host.ime.applyInputMode(Integer.parseInt(arg));
				ImeHost.idle();
				break;
			case "strokes":
				host.strokes(arg);
				break;
			case "wait":
				host.waitRecognition();
				break;
			case "rec":
				host.recognition(arg);
				break;
			case "keys":
				host.keys(arg);
				break;
			case "key":
				host.press(KeyEvent.keyCodeFromString("KEYCODE_" + arg));
				break;
			case "open":
				screen = host.open(arg);
				System.out.println("  screen: " + ImeHost.describe());
				break;
			case "tap":
				for (String label : arg.split(" ")) {
					host.tap(label);
				}
				break;
			case "shot":
				host.shot(arg);
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			System.out.println("> " + step + "\n  field: " + host.text() + "\n  candidates: " + host.candidates()
					+ (host.ime.getRecognitionContainer().isShown() ? "\n  recognition bar: " + host.recognitionResults() : ""));
		}
		LocalServers.stop();
	}
}
