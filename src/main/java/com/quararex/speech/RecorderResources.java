/*
 * Startup helpers for the recorder screen: one fills the image caches in UiResources from the
 * pic1/ folder, and the other loads both native libraries through AsrConfig.
 */
package com.quararex.speech;

import android.content.Context;

public final class RecorderResources {
	private static String[] buttonImages = { "recorder_button_left_on", "recorder_button_left_press",  
		"recorder_button_right_on","recorder_button_right_press","recorder_button_on",
		"recorder_button_press","recorder_bg",
		"recorder_notice","recorder_animation_00","recorder_animation_09"};
	private static String[] animationFrames = { "recorder_animation_00", "recorder_animation_01",
		"recorder_animation_02",
		"recorder_animation_03", "recorder_animation_04",
		"recorder_animation_05", "recorder_animation_06",
		"recorder_animation_07", "recorder_animation_08",
		"recorder_animation_09"};
	private static String[] soundFiles ={"sound_error","sound_result","sound_start","sound_stop",
		"sound_wait"};
	public static void preloadImages(Context context) {
		for (int i = 0; i < buttonImages.length; i++) {
			// resetStyle selects pic1/ and empties both caches only when the stored style is not
			// already 0, so once the first call has stored 0, later calls here clear nothing.
			UiResources.resetStyle(context);
			UiResources.loadDrawable(context, buttonImages[i]);
		}
		for (int i = 0; i < animationFrames.length; i++) {
			UiResources.resetStyle(context);
			UiResources.loadBitmap(context, animationFrames[i]);
		}
	}
	
	public static void loadNativeLibs(Context context) {
		// The speech library is loaded before the AMR encoder library.
		AsrConfig.loadAsrLib(context);
		AsrConfig.loadAmrLib(context);
	}
}
