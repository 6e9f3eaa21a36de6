/*
 * Copies a checkbox's new state into the PhoneEntry or EmailEntry it was built for, so submit
 * reads the latest choice; other targets are ignored.
 */
package com.quararex.input.drag;

import android.widget.CompoundButton;

public final class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
	private Object target;
	
	public SelectionCheckListener(Object target) {
		this.target = target;
	}

	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (target instanceof PhoneEntry) { // 更新点击的复选框当前状态
			((PhoneEntry)target).checked = isChecked;
		} else if (target instanceof EmailEntry) {
			((EmailEntry)target).checked = isChecked;
		}
	}
}
