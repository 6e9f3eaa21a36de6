/*
 * Opens a web search for the current candidate text. If starting it throws any exception, it tries
 * again with a plain search intent.
 */
package com.quararex.input.drag;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

/**
 * 联网搜索项的响应类
 */
final class WebSearchClickListener implements View.OnClickListener {
	final DragListAdapter adapter;

	WebSearchClickListener(DragListAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onClick(View v) {
		//Start the web search action by current raw text
		try {
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			// NEW_TASK lets the activity start from a context that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(SearchManager.QUERY, adapter.input.getCandidatesContainer().getCurrentCandidateText());
			
			adapter.context.startActivity(intent);
		} catch (Exception e) {
			// 无法响应android.intent.action.WEB_SEARCH时改用SEARCH
			Intent in = new Intent(Intent.ACTION_SEARCH);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.putExtra(SearchManager.QUERY, adapter.input.getCandidatesContainer().getCurrentCandidateText());

			// An exception here is not caught and goes up to the caller.
			adapter.context.startActivity(in);
		}
	}
}
