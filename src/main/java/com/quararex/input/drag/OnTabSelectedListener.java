/*
 * Callback given the index of the tab the user picked.
 */
package com.quararex.input.drag;

/**
 * Tab切换事件Listener
 */
public interface OnTabSelectedListener {
	public void onTabSelected(int selection);
}
