/*
 * Toggles a contact row between collapsed and expanded, then has the adapter redraw. Expanding
 * inserts a type-4 detail row holding the loaded ContactInfo, with state 1, right after the
 * contact. Collapsing removes that row.
 */
package com.quararex.input.drag;

import android.view.View;

import java.util.List;

public final class ExpandClickListener implements View.OnClickListener {
	private DragListAdapter adapter;
	private List items;
	private int position;
	
	public ExpandClickListener(DragListAdapter adapter, List items, int position) {
		this.adapter = adapter;
		this.items = items;
		this.position = position;
	}

	public final void onClick(View view) {
		if (((DragItem)items.get(position)).state == 0) {
			((DragItem)items.get(position)).state = 1; // 展开
		} else {
			((DragItem)items.get(position)).state = 0;  // 收缩
		}
		
		if (((DragItem)items.get(position)).state != 0) {
			DragItem item = new DragItem();
			item.type = 4;
			item.extra = this.adapter.loadContact(((DragItem)items.get(position)).query, ((DragItem)items.get(position)).title);
			item.state = 1;
			
			items.add(position + 1, item);
		} else {
			// Only a following type-4 row is removed, so a neighbouring contact row is left in
			// place.
			if (((DragItem)items.get(position+1)).type == 4)
				items.remove(position + 1);
		}
		this.adapter.notifyDataSetChanged();
	}
}
