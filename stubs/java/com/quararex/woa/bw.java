// Stand-in for the sign-in SDK's client-log record.
package com.quararex.woa;

import android.content.Context;

public final class bw {
	private final String text;

	/** event, tag, start time, result code, time span, and a token or user kind. */
	public bw(Context context, int event, String tag, long time, int code, long span, Object extra) {
		text = "event[" + event + "]tag[" + tag + "]time[" + time + "]code[" + code + "]span[" + span + "]extra[" + extra + "]";
	}

	@Override
	public String toString() {
		return text;
	}
}
