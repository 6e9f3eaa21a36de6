/*
 * Rebuilds the state of two buttons on the guide's pager each time a broadcast arrives, from the
 * guide's two checks: whether the IME is enabled and whether it is the default. The select button
 * has three states. If the IME is not enabled, it is greyed and unclickable. If it is enabled but
 * not the default, it is clickable and opens the picker. If it is the default, it shows the done
 * label and is unclickable. The finish button is enabled only in the last of these states.
 * Reaching that state may also move the pager to its last page.
 */
package com.quararex.input.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.Toast;

import com.quararex.input.R;

final class GuideStateReceiver extends BroadcastReceiver
{
	final StartupGuide guide;

	GuideStateReceiver(StartupGuide guide)
	{
		this.guide = guide;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Nothing is updated while the guide has no pager; the button lookups below can still
		// return null when a page lacks that view, so each one is checked.
		if (guide.pager != null)
		{
			Button selectButton = (Button) guide.pager
					.findViewById(R.id.btn_page4_content2);

			if (guide.isDefaultImeNotSet())
			{
				if (guide.isImeNotEnabled())
				{
					if (selectButton != null)
					{
						selectButton.setBackgroundResource(R.drawable.guide_button_disable);
						selectButton.setText(guide
								.getString(R.string.startguide_toselect_no));
						selectButton.setClickable(false);
					}
				}
				else
				{
					if (selectButton != null)
					{
						selectButton.setBackgroundResource(R.drawable.guide_button_normal);
						selectButton.setText(guide
								.getString(R.string.startguide_toselect_no));
						selectButton.setClickable(true);
						// The new listener reaches the guide through this receiver rather than
						// holding the guide itself.
						selectButton.setOnClickListener(new ReceiverImePickerClickListener(
								this));
					}
				}
			}
			else
			{
				if (selectButton != null)
				{
					selectButton.setBackgroundResource(R.drawable.guide_button_down);
					selectButton.setText(guide
							.getString(R.string.startguide_toselect_done));
					selectButton.setClickable(false);
				}
			}

			Button btnFinish = (Button) guide.pager
					.findViewById(R.id.btn_page5_finish);
			// Both conditions must hold, so an IME that is enabled but not the default keeps
			// finish disabled.
			if (!guide.isImeNotEnabled() && !guide.isDefaultImeNotSet())
			{
				if (btnFinish != null)
				{
					btnFinish.setBackgroundResource(R.drawable.about_button_bg);
					btnFinish.setClickable(true);
					btnFinish
							.setOnClickListener(new ReceiverFinishClickListener(
									this));
				}

				// jump to the last page once setup is complete
				if ((guide.pager.getChildCount() == 2 && guide.pager
						.getCurrentPage() == 0)
						|| (guide.pager.getChildCount() == 5 && guide.pager
								.getCurrentPage() == 3))
				{
					// With two pages on page 0, or five pages on page 3, childCount - 1 gives page
					// 1 or 4, the last page; other positions are left alone.
					guide.pager.scrollToPage(guide.pager
							.getChildCount() - 1);

					Toast.makeText(
							context,
							guide.getString(R.string.toast_startup_finish),
							Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				if (btnFinish != null)
				{
					btnFinish.setBackgroundResource(R.drawable.guide_button_disable);
					btnFinish.setClickable(false);
				}
			}
		}
	}
}
