/*
 * On click, opens the input method picker using the imm of the guide held by the receiver that
 * created this listener.
 */
package com.quararex.input.setting;

import android.view.View;

final class ReceiverImePickerClickListener implements View.OnClickListener
{
	final GuideStateReceiver receiver;

	ReceiverImePickerClickListener(GuideStateReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void onClick(View v)
	{
		receiver.guide.imm.showInputMethodPicker();
	}
}
