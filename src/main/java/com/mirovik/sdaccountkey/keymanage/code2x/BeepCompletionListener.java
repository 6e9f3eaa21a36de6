/*
 * Rewinds the scan beep's MediaPlayer to its start when playback completes, so the next start()
 * replays it from the beginning.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.media.MediaPlayer;

final class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
	final Code2xScan activity;
	
	BeepCompletionListener(Code2xScan activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaplayer) {
		mediaplayer.seekTo(0);
	}
}
