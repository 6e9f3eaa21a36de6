/*
 * Decodes Base64 into the caller's buffer and records the decoded length.
 */
package com.quararex.input.lexicon;

/**
 * Base64解码器，由android.util.Base64完成解码；忽略空白，接受有无填充两种形式。
 */
final class Base64Decoder {
	byte[] output;
	int outputLength;

	Base64Decoder(byte[] output) {
		this.output = output;
	}

	/** 解码in的前len个字节写入output，输入不合法时返回false */
	boolean process(byte[] in, int len) {
		byte[] out;
		try {
			out = android.util.Base64.decode(in, 0, len, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return false;
		}
		// The output array must hold all decoded bytes or arraycopy throws; bytes past
		// outputLength keep their old values.
		System.arraycopy(out, 0, output, 0, out.length);
		outputLength = out.length;
		return true;
	}
}
