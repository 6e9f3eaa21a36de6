/*
 * One row of the drag list. DragListAdapter picks the row's view and click listener from type.
 * ExpandClickListener toggles state between 0 and 1, and MoreClickListener moves an expanded
 * detail row to 2.
 */
package com.quararex.input.drag;

import android.graphics.drawable.Drawable;

/**
 * 一个拖动列表项，适配器用
 */
public final class DragItem {
	public Drawable icon;
	public String title;
	public String subtitle;
	public String query;
	public int type;
	public int mode;
	public int state = 0;
	public Object extra;
	
	public DragItem() {
		
	}
	
	//手机联系人
	public DragItem(Drawable d, String t, String S) {
		icon = d;
		title = t;
		subtitle = null;
		type = 3;
		query = S;
	}
	
	//常用
	public DragItem(Drawable d, String t, String S, int n) {
		icon = d;
		title = t;
		subtitle = S;
		type = n;
	}
	
	//符号选择
	public DragItem(Drawable d, String t, String s, int mode, byte b) {
		icon = d;
		title = t;
		subtitle = s;
		type = 6;
		this.mode = mode;
	}
}
