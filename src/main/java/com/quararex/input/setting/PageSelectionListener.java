/*
 * Callback that receives the index of the newly selected guide page.
 */
package com.quararex.input.setting;

public interface PageSelectionListener {
	public abstract void onPageSelected(int idx);
}
