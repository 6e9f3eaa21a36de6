/*
 * Moves an expanded detail row from state 1 to 2, so getView shows every entry; in other states a
 * click does nothing.
 */
package com.quararex.input.drag;

import android.view.View;

public final class MoreClickListener implements View.OnClickListener {
	private DragListAdapter adapter;
	private DragItem item;
	
	public MoreClickListener(DragListAdapter adapter, DragItem item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	public final void onClick(View view) {
		if (item.state == 1) {
			item.state = 2;
			adapter.notifyDataSetChanged();
		}
	}

}
