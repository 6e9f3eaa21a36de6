/*
 * Click handler that records first use as done in SettingStore and then finishes the guide
 * activity.
 */
package com.quararex.input.setting;

import android.view.View;

final class GuideCloseClickListener implements View.OnClickListener {
	final SettingsHelpGuideActivity activity;

	GuideCloseClickListener(SettingsHelpGuideActivity guideactivity) {
		super();
		activity = guideactivity;
	}

	@Override
	public final void onClick(View v) {
		SettingStore.markFirstUseDone();
		activity.finish();
	}

}
