package com.quararex.input.lexicon;

import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The manager is held weakly, so pending messages do not keep it alive.
 */
final class ReminderHandler extends Handler {

	/** 弱引用更新管理器，防止内存泄露。 */
	private WeakReference<UpdateManager> ref;

	/** 构造函数。 */
	public ReminderHandler(UpdateManager manager) {
		ref = new WeakReference<UpdateManager>(manager);
	}

	@Override
	public final void handleMessage(Message msg) {

		// Each check returns quietly if the manager, its service or the service context is gone.
		if (ref.get() == null) {
			return;
		}
		if (ref.get().getInputService() == null) {
			return;
		}

		if (!UpdateManager.isContextAlive(ref.get()
				.getInputService().getApplicationContext())) {
			return;
		}

		switch (msg.what) {
		case 1:
			ref.get().startAutoLearnContacts(ref
					.get().getInputService().getApplicationContext());
			break;

		case 2:
			// Message 2 checks only for battery status 2 or battery level 50 and above. Otherwise
			// it reschedules itself.
			if (ref.get().getInputService().getBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING
					|| ref.get().getInputService()
							.getBatteryLevel() >= 50) {
				ref.get().startAutoLearnContacts(ref
						.get().getInputService().getApplicationContext());
			} else {
				// Pending messages are cleared first, so only one reminder stays queued.
				removeCallbacksAndMessages(null);
				// The delay runs to 3 minutes past the next midnight (UTC): a day less the time of
				// day, plus 180,000 ms.
				sendEmptyMessageDelayed(2, 24 * 3600
						* 1000 - System.currentTimeMillis() % (24 * 3600 * 1000)
						+ 3 * 60 * 1000);
			}
			break;
		case 3:
			// Unlike message 2, this ignores the battery level.
			if (ref.get().getInputService().getBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
				ref.get().startAutoLearnContacts(ref
						.get().getInputService().getApplicationContext());
			} else {
				removeCallbacksAndMessages(null);
				sendEmptyMessageDelayed(2, 24 * 3600
						* 1000 - System.currentTimeMillis() % (24 * 3600 * 1000)
						+ 3 * 60 * 1000);
			}
			break;
		}
	}
}
