/*
 * AsyncTask that posts the login data through NetworkHelper and acts on the JSON reply.
 * onPreExecute shows a spinner whose cancel also cancels the task, and doInBackground sends
 * loginResult on a worker thread. onPostExecute dismisses the spinner, then sends feedback through
 * df.a and a client log when co.c() is true. It also shows a toast for the listed validation-code
 * errors. On success it stores the account and id and opens SettingsPersonActivity; failed replies
 * end in controller.retryLastDialog.
 */
package com.quararex.input.lexicon;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quararex.input.R;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.setting.SettingsPersonActivity;
import com.quararex.input.setting.SettingsPersonLoginActivity;
import com.quararex.input.log.Logger;
import com.quararex.woa.ao;
import com.quararex.woa.ba;
import com.quararex.woa.bw;
import com.quararex.woa.co;
import com.quararex.woa.df;
import com.quararex.woa.x;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginTask extends AsyncTask<Integer, Integer, String>
{

	final PersonAccountManager controller;
	/**
	 * Created in onPreExecute and dismissed in both onCancelled and onPostExecute.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Server data from LoginHandler's message, handed to postWithSession without change.
	 */
	private String loginResult;

	public LoginTask(PersonAccountManager controller, String loginResult)
	{
		this.controller = controller;
		this.loginResult = loginResult;
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		progressDialog = new ProgressDialog(controller.context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling the spinner, for example with the back key, cancels this task through
		// LoginTaskCancelListener.
		progressDialog.setOnCancelListener(new LoginTaskCancelListener(this));
		progressDialog.setMessage(
				controller.context.getString(R.string.progress_network_connecting));
		if(progressDialog != null && !progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}

	@Override
	protected final String doInBackground(Integer... integers)
	{
		String url = "https://input.example/inputapi/login";
		// getInstance() runs before every download.
		NetworkHelper.getInstance();
		// A null or empty return is treated as a failed reply in onPostExecute.
		return NetworkHelper.postWithSession(controller.context, url, loginResult);
	}

	@Override
	protected final void onCancelled()
	{
		super.onCancelled();
		dismissSafely(progressDialog);
	}

	@Override
	protected final void onPostExecute(String response)
	{
		super.onPostExecute(response);
		dismissSafely(progressDialog);
		boolean isCancel = isCancelled();
		try
		{
			// A cancelled task returns without calling retryLastDialog. A null or empty reply (no
			// network) fails as a reply that does not parse.
			if(isCancel)
			{
				return;
			}
			if(response == null || response.equals(""))
			{
				throw new JSONException("no reply");
			}
			JSONObject json = new JSONObject(response);
			Logger.debug("response received");
			boolean loginStatus = false;
			int resultCode = 0;
			String token = null;
			// When resultCode is absent or null, loginStatus stays false, so that reply counts as
			// a failure. For example, {"resultCode":0} sets loginStatus true and resultCode 0,
			// while {} leaves false and 0.
			if(!json.isNull("resultCode"))
			{
				if (0 == json.getInt("resultCode"))
				{
					loginStatus = true;
				}
				resultCode = json.getInt("resultCode");
			}
			if(!json.isNull("token"))
			{
				token = json.getString("token");
			}
			
			Context context = controller.context;
			// Feedback is sent only when co.c() is true; the toasts and login handling below run
			// either way.
			if(co.c())
			{
				ao.c("OpenAPI", "loginFeedBack " + loginStatus + 
						" " + resultCode);
				df.a(df.m, df.p, false, 
						new String[]{
							"ctx",
							df.r,
							df.s,
							df.t},
						new Object[]{
							context,
							loginStatus, resultCode, token});
				// The listeners in this package set co.a to 15, 40, 50 or 60, and all of these
				// take the default branch. Only 10, 21, 70, 80 and 90 skip the client log and
				// feedback task.
				switch (co.a)
				{
				default:
					Date date = new Date();
					long dateTime = date.getTime();
					// Elapsed milliseconds since the Date held in co.e; for example, if co.e is
					// 2000 ms in the past, 2000 goes into the log.
					long timeSpan = dateTime - co.e.getTime();
					bw clientLog;
					clientLog = new bw(context, co.a, "199", co.e.getTime(), resultCode, timeSpan, token);

					ba.b(context, (clientLog));
					x loginFeedBackThread;
					loginFeedBackThread = new x(context, loginStatus, resultCode, token, co.a);

					loginFeedBackThread.execute(new String[0]);
					break;
				case 10:
				case 21:
				case 70:
				case 80:
				case 90:
					break;
				}
			}
			// {"resultCode":-10256303}
			if(resultCode == -10256303)
			{
				// 验证码为空
				Toast.makeText(controller.context, 
						controller.context.getString(R.string.toast_oa_validatecode_null), 
						Toast.LENGTH_SHORT).show();
			}
			else if(resultCode == -10256304)
			{
				// 无短信
				Toast.makeText(controller.context, 
						controller.context.getString(R.string.toast_oa_validatecode_nomessage), 
						Toast.LENGTH_SHORT).show();
			}
			else if(resultCode == -10256307)
			{
				// 验证失败
				Toast.makeText(controller.context, 
						controller.context.getString(R.string.toast_oa_validatecode_fail), 
						Toast.LENGTH_SHORT).show();
			}
			else if(resultCode == -10256313)
			{
				// 验证码已过期
				Toast.makeText(controller.context, 
						controller.context.getString(R.string.toast_oa_validatecode_outofdate), 
						Toast.LENGTH_SHORT).show();
			}
			else if(resultCode == -10256314)
			{
				// 验证码错误
				Toast.makeText(controller.context, 
						controller.context.getString(R.string.toast_oa_validatecode_invalidate), 
						Toast.LENGTH_SHORT).show();
			}
			else if(resultCode == -10256701)
			{
				// -10256701 shows the same invalid-code toast as -10256314.
				Toast.makeText(controller.context, 
						controller.context.getString(R.string.toast_oa_validatecode_invalidate), 
						Toast.LENGTH_SHORT).show();
			}
			// Only a success reply with both fields reaches the return. A missing field throws
			// JSONException, and every other path ends at retryLastDialog.
			if(loginStatus)
			{
				String account = json.getString("inputAccount");
				String sndaId = json.getString("sndaId");
				if(account != null && sndaId != null)
				{
					SettingStore.setUsername(account);
					SettingStore.setNameAccount(sndaId);
					// When the login came from SettingsPersonLoginActivity, that screen is
					// finished, so the back key from the new screen does not return to it.
					if(controller.context instanceof SettingsPersonLoginActivity)
					{
						((SettingsPersonLoginActivity) controller.context).finish();
					}
					controller.context.startActivity(
							new Intent(
									controller.context, 
									SettingsPersonActivity.class));
					// Word sync is scheduled only after a successful login; LogoutConfirmListener
					// cancels the same timer.
					UpdateManager.getInstance(controller.context).scheduleSyncWord();
					return;
				}
			}
		}catch (JSONException e)
		{
			// Any parse error shows the no-network message and then falls through to
			// retryLastDialog.
			Toast.makeText(controller.context, controller.context.getString(R.string.dialog_nonetwork_content), Toast.LENGTH_SHORT).show();
		} 
		controller.retryLastDialog();
	}

	/**
	 * Dismisses a dialog only if it is showing, and logs any exception from dismiss instead of
	 * throwing it, so a screen that is already gone does not crash the callback.
	 */
	private static void dismissSafely(Dialog dialog)
	{
		if(dialog != null && dialog.isShowing())
		{
			try
			{
				dialog.dismiss();
			} catch (Exception e)
			{
				// view attached exception
				Logger.error("view attached exception");
			}
		}
	}
}
