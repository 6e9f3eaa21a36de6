/*
 * Switches the visible pane when a tab is chosen. Tabs 1 to 3 first build their key grids and tab
 * 4 refreshes the edit view. Then one of the four content views is made visible and the other
 * three are gone. Any other index changes nothing.
 */
package com.quararex.input.drag;

import android.view.View;

final class DragTabSelectionListener implements OnTabSelectedListener {
	final DragTabLayout layout;
	
	DragTabSelectionListener(DragTabLayout layout) {
		this.layout = layout;
	}
	
	public final void onTabSelected(int tabIndex) {
		if (tabIndex == 1) { // 应用界面
			layout.initAppIconKeys();
			layout.content1.setVisibility(View.VISIBLE);
			layout.content2.setVisibility(View.GONE);
			layout.content3.setVisibility(View.GONE);
			// editContent is hidden as well, so leaving the edit tab closes it.
			layout.editContent.setVisibility(View.GONE);
		} else if (tabIndex == 2) { // 输入设置界面
			layout.initInputSettingKeys();
			layout.content1.setVisibility(View.GONE);
			layout.content2.setVisibility(View.VISIBLE);
			layout.content3.setVisibility(View.GONE);
			layout.editContent.setVisibility(View.GONE);
		} else if (tabIndex == 3) { // 外观设置界面
			layout.initUiSettingKeys();
			layout.content1.setVisibility(View.GONE);
			layout.content2.setVisibility(View.GONE);
			layout.content3.setVisibility(View.VISIBLE);
			layout.editContent.setVisibility(View.GONE);
		} else if (tabIndex == 4) { // 编辑界面
			layout.refreshEditView();
			layout.content1.setVisibility(View.GONE);
			layout.content2.setVisibility(View.GONE);
			layout.content3.setVisibility(View.GONE);
			layout.editContent.setVisibility(View.VISIBLE);
		}
	}
}
