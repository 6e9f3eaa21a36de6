package com.quararex.input;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.quararex.host.ImeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SndaInputTest {
	@Test
	public void typingPinyinOnHardwareKeysGivesDictionaryCandidates() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		host.keys("nihao");
		assertEquals("你好", host.candidates().get(0));
	}
}
