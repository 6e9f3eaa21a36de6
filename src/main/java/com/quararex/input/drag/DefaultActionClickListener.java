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
	 * Commits the container's default candidate together with its id through the IME core.
	 */
	public final void onClick(View v) {
		//Commit the default text for current composing
		adapter.input.getImeCore().commitDefault(adapter.input.getCandidatesContainer().getDefaultCandidate(), adapter.input.getCandidatesContainer().getDefaultCandidateId());
	}
}
