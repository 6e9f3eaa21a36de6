/*
 * Reads the phone number from controller.verifyLayout. When the number is non-empty, it reports
 * the request through df.a with needUI false and starts a bz task with a cx callback. When co.c()
 * returns false, the callback gets -10801099 at once. ValidateCodeLoginListener later reads the
 * same verifyLayout to log in with the received code.
 */
package com.quararex.input.lexicon;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quararex.input.R;
import com.quararex.woa.a.a_2;
import com.quararex.woa.bz;
import com.quararex.woa.cg;
import com.quararex.woa.co;
import com.quararex.woa.cx;
import com.quararex.woa.df;

/**
 * Requests an SMS validation code for the typed phone number. An empty number only shows a toast;
 * retryLastDialog is not called.
 */
final class SendValidateCodeListener implements View.OnClickListener
{

	final PersonAccountManager controller;

	SendValidateCodeListener(PersonAccountManager controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(View view)
	{
		String phoneNumber = ((EditText) (controller.verifyLayout.findViewById(R.id.custom_phone_editor))).getText().toString();
		if(phoneNumber != null && !phoneNumber.equals(""))
		{
			a_2.a(controller.context);
			PersonAccountManager callback = controller;
			Context context = controller.context;
			df.a(df.f, df.n, false,
					new String[]{"callBack", "mobileNum", "needUI", "ctx", "attributes"},
					new Object[]{callback, phoneNumber, false, context, null});
			if(callback != null)
			{
				com.quararex.woa.a.a.b smsCallback = new cx(callback);
				if(!co.c())
				{
					smsCallback.a(-10801099, a_2.a(-10801099), null, null);
				}
				else
				{
					// As in AutoLoginListener, a co.a of 15 is kept; any other value becomes 60,
					// the value ValidateCodeLoginListener also sets.
					if(co.a != 15)
					{
						co.a = 60;
						co.b();
					}
					// cg.g(context) runs before the task starts, as in PasswordLoginListener.
					cg.g(context);
					new bz(smsCallback, context, false, phoneNumber, null).execute(new String[0]);
				}
			}
		}
		else
		{
			Toast.makeText(controller.context, controller.context.getString(R.string.toast_sndalogin_validatecode_nophone), 
					Toast.LENGTH_SHORT).show();
		}
	}
}
