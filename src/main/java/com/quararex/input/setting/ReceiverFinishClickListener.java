package com.quararex.input.setting;

import android.view.View;
import android.widget.Toast;

import com.quararex.input.R;

final class ReceiverFinishClickListener implements View.OnClickListener
{
	final GuideStateReceiver receiver;

	ReceiverFinishClickListener(GuideStateReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void onClick(View v)
	{
		// Same completion steps as FinishClickListener: mark first use done, reset guidePage, show
		// the confirmation toast, then close the guide.
		SettingStore.markFirstUseDone();
		SettingStore.guidePage = 0;

		Toast.makeText(
				receiver.guide,
				receiver.guide.getString(R.string.toast_startup_finish),
				Toast.LENGTH_SHORT).show();

		receiver.guide.finish();
	}
}
