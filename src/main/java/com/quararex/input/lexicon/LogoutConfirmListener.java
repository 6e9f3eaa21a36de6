/*
 * Confirm-button handler for logout. When co.c() is true, it starts a bb task and logs a bw record
 * with event 65 and a userId code. It then clears the stored username and account, cancels the
 * word-sync timer, and deletes the user dictionary if the checkbox is ticked. Last, it cancels the
 * dialog and finishes the given Activity.
 */
package com.quararex.input.lexicon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.CheckBox;

import com.quararex.input.DecodingInfo;
import com.quararex.input.setting.SettingStore;
import com.quararex.woa.bw;
import com.quararex.woa.co;

final class LogoutConfirmListener implements DialogInterface.OnClickListener
{

	final PersonAccountManager controller;
	final CheckBox clearDataCheckBox;
	final Activity activity;

	LogoutConfirmListener(PersonAccountManager controller, CheckBox clearDataCheckBox, Activity activity)
	{
		this.controller = controller;
		this.clearDataCheckBox = clearDataCheckBox;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Context context;
		int userId;
		context = controller.context;
		if(co.c())
		{
			(new com.quararex.woa.bb(context)).execute(new String[0]);
			// userId is 1, 2 or 3 for the first of co.a, co.b and co.c that returns true for this
			// context, and -1 if none does. For example, if only co.b is true, the code is 2.
			if(co.a(context))
			{
				userId = 0x1;
			}
			else
			{
				if(co.b(context))
					userId = 0x2;
				else
					if(co.c(context))
						userId = 0x3;
					else
						userId = -0x1;
			}
			com.quararex.woa.ba.b(context, new bw(context, 65, "0", System.currentTimeMillis(), userId, 0L, 0));
		}
		// Clearing both fields undoes what LoginTask stores after a successful login.
		SettingStore.setUsername(null);
		SettingStore.setNameAccount(null);
		UpdateManager.getInstance(controller.context).cancelSyncWordTimer();
		// If delUserDict throws RemoteException, clearSyncingLastTime is skipped, but logout still
		// finishes.
		if(clearDataCheckBox.isChecked())
		{
			try
			{
				DecodingInfo.getInstance((controller.context).getApplicationContext()).service.delUserDict();
				SettingStore.clearSyncingLastTime();
			}
			catch(RemoteException remoteexception)
			{
				remoteexception.printStackTrace();
			}
		}
		dialog.cancel();
		// Finishing the Activity passed in closes the screen from which logout was confirmed.
		activity.finish();
	}
}
