/*
 * Handles the password login button. It reads the user name and password from
 * controller.loginLayout. When both are non-empty, it reports the call through df.a and starts a
 * bd task with a da built from them. When co.c() returns false, the l callback gets -10801099 at
 * once instead of a request starting.
 */
package com.quararex.input.lexicon;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.quararex.input.R;
import com.quararex.woa.a.a_2;
import com.quararex.woa.cg;
import com.quararex.woa.co;
import com.quararex.woa.da;
import com.quararex.woa.df;

final class PasswordLoginListener implements DialogInterface.OnClickListener
{

	final PersonAccountManager controller;

	PasswordLoginListener(PersonAccountManager controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		String userId = ((EditText) (controller.loginLayout.findViewById(R.id.user_name_edit))).getText().toString();
		String password = ((EditText) (controller.loginLayout.findViewById(R.id.password_edit))).getText().toString();
		// Both fields must be non-empty. Otherwise a toast is shown and retryLastDialog is called,
		// and dialog.cancel() is not reached.
		if(userId != null && !userId.equals("") && password != null && !password.equals(""))
		{
			// a_2.a runs with the context before the request, as in the other login listeners
			// here.
			a_2.a(controller.context);
			PersonAccountManager callback = controller;
			Context context = controller.context;
			df.a(df.h, df.n, true,
					new String[]{"callBack", "ctx", "attributes", "userId", "password", "autologin", "needUI"},
					new Object[]{callback, context, null, userId, password, true, true});
			if(callback != null)
			{
				com.quararex.woa.a.a.e loginCallback = new com.quararex.woa.l(callback);
				if(!co.c())
				{
					loginCallback.a(-10801099, a_2.a(-10801099), null);
				}
				else
				{
					// Unlike the other listeners, this one sets co.a to 50 without checking for
					// 15, so a value left by the fast-login fallback is replaced.
					co.b();
					co.a = 50;
					// cg.g(context) runs before the task starts, as in SendValidateCodeListener.
					cg.g(context);
					new com.quararex.woa.bd(context, true, loginCallback, false, false, true,
							new da(userId, password, true, context, null)).execute(new String[0]);
				}
			}
			dialog.cancel();
		}
		else
		{
			Toast.makeText(controller.context, 
					controller.context.getString(R.string.toast_sndalogin_passlogin_nocontent), 
					Toast.LENGTH_SHORT).show();
			controller.retryLastDialog();
		}
	}
}
