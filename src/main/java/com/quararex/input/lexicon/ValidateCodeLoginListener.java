/*
 * Reads the phone number and validation code from controller.verifyLayout. When both are
 * non-empty, it reports the call through df.a and starts a bc task with the code,
 * controller.sessionKey and a cx callback. When co.c() returns false, the callback gets -10801099
 * at once.
 */
package com.quararex.input.lexicon;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.quararex.input.R;
import com.quararex.woa.a.a_2;
import com.quararex.woa.co;
import com.quararex.woa.cx;
import com.quararex.woa.df;

/**
 * Logs in with the typed validation code and controller.sessionKey.
 */
final class ValidateCodeLoginListener implements DialogInterface.OnClickListener
{

	final PersonAccountManager controller;

	ValidateCodeLoginListener(PersonAccountManager controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		String phoneNumber = ((EditText) (controller.verifyLayout.findViewById(R.id.custom_phone_editor))).getText().toString();
		String validateCode = ((EditText) (controller.verifyLayout.findViewById(R.id.validatecode_edit))).getText().toString();
		// The phone number must be filled in, though only the code and uuid are passed on. An
		// empty field shows a toast and calls retryLastDialog.
		if(phoneNumber != null && !phoneNumber.equals("") && validateCode != null && !validateCode.equals(""))
		{
			a_2.a(controller.context);
			PersonAccountManager callback = controller;
			// sessionKey is read from the controller when the button is clicked; this listener
			// does not set it.
			String uuid = controller.sessionKey;
			Context context = controller.context;
			df.a(df.g, df.n, true,
					new String[]{"callBack", "ctx", "uuid", "validateCode", "needUI"},
					new Object[]{callback, context, uuid, validateCode, true});
			if(callback != null)
			{
				com.quararex.woa.a.a.b loginCallback = new cx(callback);
				if(!co.c())
				{
					loginCallback.a(-10801099, a_2.a(-10801099), null, null);
				}
				else
				{
					// Unlike SendValidateCodeListener, this method does not call co.b(), so only
					// co.a changes, and a value of 15 is kept.
					if(co.a != 15)
					{
						co.a = 60;
					}
					new com.quararex.woa.bc(context, validateCode, uuid, loginCallback).execute(new String[0]);
				}
			}
		}
		else
		{
			Toast.makeText(controller.context, controller.context.getString(R.string.toast_oa_validatecode_invalidinput), 
					Toast.LENGTH_SHORT).show();
			controller.retryLastDialog();
		}
	}

}
