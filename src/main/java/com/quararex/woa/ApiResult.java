/*
 * Immutable result code plus message; the one-argument constructor leaves msg null, which toString
 * prints as "null".
 */
package com.quararex.woa;

public final class ApiResult {
	private final int code;
	private final String msg;

	public ApiResult(int code) {
		this(code, null);
	}

	public ApiResult(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "code[" + code + "]msg[" + msg + "]";
	}
}
