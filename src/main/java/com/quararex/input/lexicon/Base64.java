/*
 * Static Base64 helpers: decode runs the string's bytes through a Base64Decoder into a buffer of
 * 3/4 the input length and returns it trimmed to outputLength, while encode sizes the output
 * exactly from the encoder's padding and line-break flags before running a Base64Encoder.
 */
package com.quararex.input.lexicon;

/**
 * 工具类，主要用于base64编解码
 */
public class Base64 {

	/** 避免实例化。 */
	private Base64() {
	}

	/** 将base64格式字符串还原成二进制数组 */
	public static byte[] decode(String s) {
		byte[] bytes = s.getBytes();
		// 预估计的字符串长度没有空格回车之类
		Base64Decoder decoder = new Base64Decoder(new byte[bytes.length * 3 / 4]);

		if (!decoder.process(bytes, bytes.length)) {
			throw new IllegalArgumentException("bad base-64");
		}
		byte[] out;
		// When the estimate was exact the decoder's own buffer is returned, otherwise a copy cut
		// to outputLength.
		if (decoder.outputLength == decoder.output.length) {
			out = decoder.output;
		} else {
			out = new byte[decoder.outputLength];
			System.arraycopy(decoder.output, 0, out, 0, decoder.outputLength);
		}
		return out;
	}

	/** 将二进制数组转换为base64编码的字节数组 */
	public static byte[] encode(byte[] in) {
		Base64Encoder encoder = new Base64Encoder();
		// Example: 10 bytes give 3 full groups, 12 chars; the one leftover byte adds 4 with
		// padding (16) or 2 without (14); with line breaks, (10-1)/57+1 = 1 line adds 1 byte, or 2
		// for CRLF.
		int outLen = in.length / 3 * 4;
		if (encoder.padding) {
			if (in.length % 3 > 0) {
				outLen += 4;
			}
		} else {
			switch (in.length % 3) {
			case 1:
				outLen += 2;
				break;
			case 2:
				outLen += 3;
			}
		}
		if (encoder.lineBreaks && in.length > 0) {
			int lineCount = (in.length - 1) / 57 + 1;
			outLen += (encoder.crlf ? 2 : 1) * lineCount;
		}
		encoder.output = new byte[outLen];
		encoder.process(in, in.length);
		assert encoder.pos == outLen;
		return encoder.output;
	}
}
