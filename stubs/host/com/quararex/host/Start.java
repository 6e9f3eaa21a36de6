// The README's start command: the IME run in Robolectric through ImeHost, doing the steps given in -Dsteps.
package com.quararex.host;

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
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.length() == 0) {
				continue;
			}
			String verb = step.replaceFirst(" .*", ""), arg = step.substring(verb.length()).trim();
			if (verb.equals("keys")) {
				host.keys(arg);
			} else if (verb.equals("key")) {
				host.press(KeyEvent.keyCodeFromString("KEYCODE_" + arg));
			} else if (verb.equals("shot")) {
				host.shot(arg);
			}
			System.out.println("> " + step + "\n  field: " + host.text() + "\n  candidates: " + host.candidates());
		}
		LocalServers.stop();
	}
}
