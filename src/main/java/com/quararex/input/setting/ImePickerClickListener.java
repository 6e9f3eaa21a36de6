/*
 * On click, opens the system input method picker through the guide's imm field.
 */
package com.quararex.input.setting;

import android.view.View;

final class ImePickerClickListener implements View.OnClickListener
{
	final StartupGuide guide;

	ImePickerClickListener(StartupGuide guide)
	{
		this.guide = guide;
	}

	@Override
	public final void onClick(View v)
	{
		guide.imm.showInputMethodPicker();
	}
}
