/*
 * Message 0 does nothing itself but relays message 1 to the handler held by the container, so the
 * dialog work runs on that handler's looper. For message 1, the persisted first-use flag is both
 * checked and cleared before the dialog is built. The dialog's title, text and button label all
 * come from string resources, read through the container's context.
 */
package com.quararex.input.keyboard;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.quararex.input.R;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;

/**
 * Message 0 forwards to container.aeviouHandler as message 1. Message 1 shows the first-use hint
 * dialog once.
 */
final class AeviouHintHandler extends Handler {
	final SkbContainer container;
	
	AeviouHintHandler(SkbContainer container) {
		this.container = container;
	}
	
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			container.aeviouHandler.sendEmptyMessage(1);
			break;
		case 1:
			try {
				if (SettingStore.isFirstAeviou()) {
					// The flag is cleared before the dialog is built, so the hint is offered at
					// most once even if building or showing throws.
					SettingStore.markFirstAeviouDone();
					AlertDialog dialog = new AlertDialog.Builder(
							container.getContext())
							.setTitle(
									container
											.getContext()
											.getString(
													R.string.dialog_aeviou_hint_title))
							.setMessage(
									container
											.getContext()
											.getString(
													R.string.dialog_aeviou_hint_content))
							.setPositiveButton(
									container
											.getContext()
											.getString(
													R.string.dialog_aeviou_hint_positivebtn),
									new AeviouDismissListener(this)).create();
					// The dialog is built from the keyboard view's context rather than an
					// activity, so its window type is set to system alert before show.
					dialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();
				}
			} catch (Exception e) {
				// Any failure while building or showing is logged and dropped, and the handler
				// goes on processing later messages.
				Logger.error("mAeviouHandler showAtLocation -- "
						+ e.toString());
			}
			break;
		}
	}
}
