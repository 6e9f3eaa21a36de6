package com.quararex.input.drag;

import android.view.View;

/**
 * 默认动作项的响应类
 */
final class DefaultActionClickListener implements View.OnClickListener {
	final DragListAdapter adapter;

	DefaultActionClickListener(DragListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Removes the selected candidate (a user word) through the IME core and shows the same page
	 * again.
	 */
	public final void onClick(View v) {
		adapter.input.getImeCore().removeWord(adapter.input.getCandidatesContainer().getCurrentCandidateIndex(), adapter.input.getCandidatesContainer().getCurrentCandidatePosition());
	}
}
