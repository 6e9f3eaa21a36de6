/*
 * One labelled phone line and whether submit includes it.
 */
package com.quararex.input.drag;

/**
 * 联系人电话号码类
 */
public final class PhoneEntry {
	public String text; // 包含类型与号码
	public boolean checked;
}
