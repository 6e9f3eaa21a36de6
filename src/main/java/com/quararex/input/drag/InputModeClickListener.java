/*
 * When a type-2 row is clicked, passes the current candidate index to the IME core with
 * IMEService.CHOOSE_TYPE_MARS.
 */
package com.quararex.input.drag;

import android.view.View;

import com.quararex.input.IMEService;

/**
 * 输入模式切换项的响应代码
 */
final class InputModeClickListener implements View.OnClickListener {
	/**
	 * Supplies input, which has to be set before a click.
	 */
	final DragListAdapter adapter;

	InputModeClickListener(DragListAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onClick(View v) {
		// Chooses the selected candidate with choose type 1.
		adapter.input.getImeCore().chooseCandidateWithSpace(adapter.input.getCandidatesContainer().getCurrentCandidateIndex(), IMEService.CHOOSE_TYPE_MARS);
	}
}
