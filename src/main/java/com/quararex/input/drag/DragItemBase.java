/*
 * Stores one key's code, label, type and mode, with icon starting null; code and label have public
 * getters, while the rest are reached within this package.
 */
package com.quararex.input.drag;

import android.graphics.drawable.Drawable;

/**
 * 代表一个按键
 */
public final class DragItemBase {
	protected int code;
	protected String label;
	protected Drawable icon;
	protected int type;
	protected int mode; // 模式复用字段

	DragItemBase(int code, String label, int type, int mode) {
		this.code = code;
		this.icon = null;
		this.label = label;
		this.type = type;
		this.mode = mode; 
	}
	
	public final int getCode() {
		return code;
	}
	
	public final String getLabel() {
		return label;
	}
}
