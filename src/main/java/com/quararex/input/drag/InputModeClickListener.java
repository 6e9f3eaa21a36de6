package com.quararex.input.drag;

import android.view.View;

/**
 * 输入模式切换项的响应代码
 */
final class InputModeClickListener implements View.OnClickListener {
	final DragListAdapter adapter;

	InputModeClickListener(DragListAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onClick(View v) {
		// Sends key code 1 with the current composing state.
		adapter.input.getImeCore().processKey(adapter.input.getCandidatesContainer().getComposingState(), 1);
	}
}
