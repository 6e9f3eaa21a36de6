package com.quararex.input.drag;

import android.view.View;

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
		//Delete the current editing content once
		adapter.input.getImeCore().processKey(adapter.input.getCandidatesContainer().getComposingState(), 3);
	}
}
