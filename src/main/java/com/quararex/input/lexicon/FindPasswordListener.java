/*
 * Click listener that shows a find-password notice dialog, with its title, message and button text
 * taken from string resources on the controller's context. Its single positive button uses
 * FindPasswordCancelListener, which only cancels the dialog, so this path starts no request.
 */
package com.quararex.input.lexicon;

import android.app.AlertDialog;
import android.view.View;

import com.quararex.input.R;

final class FindPasswordListener implements View.OnClickListener
{

	final PersonAccountManager controller;

	FindPasswordListener(PersonAccountManager controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(View view)
	{
		(new AlertDialog.Builder(controller.context)).setTitle(
				controller.context.getResources().getString(R.string.dialog_sndalogin_findpw_title)).setMessage(
						controller.context.getResources().getString(R.string.dialog_sndalogin_findpw_content)).setPositiveButton(controller.context.getString(R.string.dialog_sndalogin_findpw_positive_button), new FindPasswordCancelListener(this)).create().show();
	}
}
