/*
 * Updates the guide's page indicator when a page is selected. It passes slidingContainer's child
 * count as the page total, together with the selected index, and does nothing until both views
 * exist.
 */
package com.quararex.input.setting;

final class GuidePageCallbackListener implements PageSelectionListener {
	final SettingsHelpGuideActivity activity;

	GuidePageCallbackListener(SettingsHelpGuideActivity guideactivity) {
		super();
		activity = guideactivity;
	}

	@Override
	public final void onPageSelected(int i) {
		if (activity.indexView == null || activity.slidingContainer == null)
			return;
		activity.indexView.setIndicatorState(
				activity.slidingContainer.getChildCount(), i);
	}

}
