/*
 * On click, starts the system input method settings screen from the guide activity, then shows a
 * short toast built from the toast_startup_checkime string.
 */
package com.quararex.input.setting;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.quararex.input.R;

final class ImeSettingsClickListener implements View.OnClickListener
{
	final StartupGuide guide;

	ImeSettingsClickListener(StartupGuide guide)
	{
		this.guide = guide;
	}

	@Override
	public final void onClick(View v)
	{
		guide.startActivity(new Intent(
				Settings.ACTION_INPUT_METHOD_SETTINGS));
		Toast.makeText(
				guide,
				guide.getString(R.string.toast_startup_checkime),
				Toast.LENGTH_SHORT).show();
	}
}
