// The README's start command: the IME run in Robolectric through ImeHost, doing the steps given in -Dsteps.
package com.quararex.host;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;

import com.quararex.input.lexicon.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
			case "keys":
				host.keys(arg);
				break;
			case "key":
				host.press(KeyEvent.keyCodeFromString("KEYCODE_" + arg));
				break;
			case "open":
				screen = host.open(arg);
				System.out.println("  screen: " + screen.getClass().getName());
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
			System.out.println("> " + step + "\n  field: " + host.text() + "\n  candidates: " + host.candidates());
		}
		LocalServers.stop();
	}
}
