package com.quararex.input.drag;

import android.view.View;

import com.quararex.input.IMEService;

/**
 * 退格键响应代码
 */
final class DeleteClickListener implements View.OnClickListener {
	final DragListAdapter adapter;

	DeleteClickListener(DragListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Reads the adapter's input at click time, so setInput must have run by then.
	 */
	public final void onClick(View v) {
		// Chooses the selected candidate with choose type 3 (its kind-3 text row).
		adapter.input.getImeCore().chooseCandidateWithSpace(adapter.input.getCandidatesContainer().getCurrentCandidateIndex(), IMEService.CHOOSE_TYPE_CHS);
	}
}
