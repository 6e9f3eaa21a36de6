package com.quararex.input.setting;

import android.view.View;
import android.widget.Toast;

import com.quararex.input.R;

final class FinishClickListener implements View.OnClickListener
{
	final StartupGuide guide;

	FinishClickListener(StartupGuide guide)
	{
		this.guide = guide;
	}

	@Override
	public final void onClick(View v)
	{
		// Records that first use is done and resets guidePage before finish() closes the guide.
		SettingStore.markFirstUseDone();
		SettingStore.guidePage = 0;

		Toast.makeText(
				guide,
				guide.getString(R.string.toast_startup_finish),
				Toast.LENGTH_SHORT).show();

		guide.finish();
	}
}
