/*
 * Saves the selected guide page to SettingStore.guidePage in five-page numbering, adding 3 when
 * the pager holds only two pages, then updates the page indicator.
 */
package com.quararex.input.setting;

final class PageChangeListener implements PageSelectionListener {

	final StartupGuide activity;

	PageChangeListener(StartupGuide activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int idx) {
		if (activity.pager.getChildCount() == 2) {
			SettingStore.guidePage = idx + 3;
		} else {
			SettingStore.guidePage = idx;
		}

		if (activity.pageIndex != null && activity.pager != null) {
			activity.pageIndex.setIndicatorState(activity.pager.getChildCount(), idx);
		}
	}
}
