/*
 * Encodes the first len bytes as Base64 into the caller's buffer, with the three flags choosing
 * padding, line wrapping and CRLF.
 */
package com.quararex.input.lexicon;

/**
 * Base64编码器：有填充，每76个字符换行（LF），由android.util.Base64完成编码。
 */
final class Base64Encoder {
	boolean padding = true;
	boolean lineBreaks = true;
	boolean crlf = false;
	byte[] output;
	int pos;

	/** 编码in的前len个字节，写入output并把pos设为写入的长度 */
	void process(byte[] in, int len) {
		int flags = (padding ? 0 : android.util.Base64.NO_PADDING)
				| (lineBreaks ? 0 : android.util.Base64.NO_WRAP)
				| (crlf ? android.util.Base64.CRLF : 0);
		byte[] out = android.util.Base64.encode(in, 0, len, flags);
		// The output array must hold the whole encoded text, or arraycopy throws.
		System.arraycopy(out, 0, output, 0, out.length);
		pos = out.length;
	}
}
