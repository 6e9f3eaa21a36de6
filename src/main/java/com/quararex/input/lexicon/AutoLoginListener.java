/*
 * Handles the auto-login button of a dialog by resetting the controller's loginState to 0,
 * reporting the call through df.a with the controller as callback, and then starting the request.
 * When co.c() returns false, the ck callback gets -10801099 at once. Otherwise a cc thread starts
 * on the dialog's Activity.
 */
package com.quararex.input.lexicon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.quararex.input.log.Logger;
import com.quararex.woa.a.a_2;
import com.quararex.woa.cc;
import com.quararex.woa.ck;
import com.quararex.woa.co;
import com.quararex.woa.df;

final class AutoLoginListener implements DialogInterface.OnClickListener
{

	final PersonAccountManager controller;
	final Context context;

	AutoLoginListener(PersonAccountManager controller, Context context)
	{
		super();
		this.controller = controller;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		// Resetting loginState to 0 lets LoginHandler run its one fast-login fallback again if
		// this auto-login fails.
		controller.loginState = 0;
		a_2.a(controller.context);
		Logger.debug("autoLogin");
		PersonAccountManager callback = controller;
		// The context given to the constructor must be an Activity; any other Context throws
		// ClassCastException here.
		Activity activity = (Activity) context;
		df.a(df.a, df.n, true, 
				new String[]{"callBack", "needUI", "ctx", "attributes"},
				new Object[]{callback, true, activity, null});
		if(callback != null)
		{
			com.quararex.woa.a.a.a autoLoginCallback = new ck(callback);
			if(!co.c())
			{
				autoLoginCallback.a(-10801099, a_2.a(-10801099), null);
			}
			else
			{
				// A co.a of 15, which LoginHandler's fast-login fallback sets, is left as it is;
				// any other value becomes 40.
				if(co.a != 15)
				{
					co.a = 40;
					co.b();
				}
				new Thread(new cc(activity, autoLoginCallback)).start();
			}
		}
	}
}
