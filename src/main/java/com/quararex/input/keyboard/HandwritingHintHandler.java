/*
 * Shows the full handwriting popup above the keyboard, and on the first such show a one-time hint
 * dialog. Message 0 relays to the container's showHandler as message 1. Message 1 acts only when
 * the shared popup exists and is not already showing. It then checks and clears a persisted
 * first-use flag before building the dialog. Failures are logged and dropped.
 */
package com.quararex.input.keyboard;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;

final class HandwritingHintHandler extends Handler {
	final SkbContainer container;
	
	HandwritingHintHandler(SkbContainer container) {
		this.container = container;
	}
	
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			container.showHandler.sendEmptyMessage(1);
			break;
		case 1:
			if (SkbContainer.fullHwPopup != null
					&& !SkbContainer.fullHwPopup.isShowing()) {
				try {
					// The popup is anchored bottom-left with a y offset equal to the keyboard
					// height with margin, so it sits directly above the keyboard.
					SkbContainer.fullHwPopup.showAtLocation(
							container, Gravity.BOTTOM | Gravity.LEFT, 0,
							ScreenLayout.getInstance()
									.getSkbHeightWithMargin());
					if (SettingStore.isFirstHandwriting()) {
						// The flag is cleared before the dialog is built, so the hint is offered
						// at most once even if showing fails.
						SettingStore.markFirstHandwritingDone();
						AlertDialog dialog = new AlertDialog.Builder(
								container.getContext())
								.setMessage(
										container
												.getContext()
												.getString(
														R.string.dialog_handwriting_hint_content))
								.setPositiveButton(
										container
												.getContext()
												.getString(
														R.string.dialog_handwriting_hint_positivebtn),
										new HandwritingDismissListener(this))
								.create();
						// System alert type is set because the dialog comes from the keyboard
						// view's context, not an activity.
						dialog.getWindow().setType(
								WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						dialog.show();
					}
				} catch (Exception e) {
					// A failure here can also come from showing the popup, so in that case the
					// hint flag is left untouched.
					Logger.error("mHandwritingWindow showAtLocation -- "
							+ e.toString());
				}
			}
		break;
		}
	}
}
