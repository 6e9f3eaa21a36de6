/*
 * XORs each byte with a fixed key repeated cyclically, so calling crypt twice gives back the
 * original bytes.
 */
package com.quararex.input.lexicon;

/**
 * 服务器通信内容的编码：与固定密钥逐字节异或，同一运算既编码也解码。请求和应答都用它。
 */
final class PayloadCipher {
	private static final byte[] KEY = "devicelogin-key1".getBytes();

	private PayloadCipher() {
	}

	static byte[] crypt(byte[] in) {
		byte[] out = new byte[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = (byte) (in[i] ^ KEY[i % KEY.length]);
		}
		return out;
	}
}
