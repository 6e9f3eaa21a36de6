/*
 * Handler that routes login results for the PersonAccountManager. msg.what 0 carries an auto-login
 * result and 1 a fast-login result; arg1 holds the result code and obj the server data. A code of
 * 0 starts a fresh LoginTask with that data. Six listed codes (-10801003 and -10801303 to
 * -10801307) show the toast_oa_error toast. Other failures run the one fast-login fallback, show a
 * manual-login dialog, show a toast or call retryLastDialog, and the controller's loginState
 * records whether the fallback has run. The no-argument Handler constructor ties message handling
 * to the looper of the creating thread.
 */
package com.quararex.input.lexicon;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quararex.input.R;
import com.quararex.input.log.Logger;
import com.quararex.woa.a.a_2;
import com.quararex.woa.bo;
import com.quararex.woa.cd;
import com.quararex.woa.co;
import com.quararex.woa.cp;
import com.quararex.woa.df;

final class LoginHandler extends Handler
{
	final PersonAccountManager controller;

	LoginHandler(PersonAccountManager controller)
	{
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 0:
			// 自动登录的结果
			if(msg.arg1 == 0)
			{
				Logger.debug("autologin ok");
				// Cancelling the running task before replacing it makes the old task end in
				// onCancelled, which dismisses its spinner, instead of onPostExecute.
				if(controller.loginTask != null 
						&& controller.loginTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					controller.loginTask.cancel(true);
				}
				// msg.obj must be a String here; any other type throws ClassCastException.
				controller.loginTask = new LoginTask(controller, (String) msg.obj);
				controller.loginTask.execute(0);
				break;
			}
			// 登录出错
			if(msg.arg1 != -10801003
					&& msg.arg1 != -10801303
					&& msg.arg1 != -10801304
					&& msg.arg1 != -10801305
					&& msg.arg1 != -10801306
					&& msg.arg1 != -10801307)
			{
				// loginState 0 means the fast-login fallback has not run yet. It is set to 1
				// afterwards, so a second auto-login error calls retryLastDialog instead.
				if(controller.loginState == 0)
				{
					Logger.debug("fastLogin");
					PersonAccountManager callback = controller;
					Context context = controller.context;
					// After this report, the fallback ends in one of four ways. It gets -10801099
					// when co.c() is false. It gets -10801309 or -10801303 when
					// cp.c(an.a(context)) is true, with an.b(context) choosing which. Otherwise a
					// cd thread starts.
					df.a(df.l, df.n, true,
							new String[]{
								"callBack",
								"needUI",
								"tryMobileLoginTimes",
								"tryCustomMobileLogin",
								"showCountryList",
								"ctx",
								"attributes"},
							new Object[]{
								callback,
								true, 1, false, true,
								context, null});
					if(callback != null)
					{
						bo fastLoginCallback = new bo(callback);
						if(!co.c())
						{
							fastLoginCallback.a(-10801099, a_2.a(-10801099), null, null);
						}
						else if(cp.c(com.quararex.woa.an.a(context)))
						{
							if(com.quararex.woa.an.b(context))
							{
								fastLoginCallback.a(-10801309, a_2.a(-10801309), null, null);
							}
							else
							{
								fastLoginCallback.a(-10801303, a_2.a(-10801303), null, null);
							}
						}
						else
						{
							co.b();
							// The other listeners leave co.a alone when it is 15, so this value
							// survives requests they start later.
							co.a = 15;
							new Thread(new cd(context, fastLoginCallback)).start();
						}
					}
					controller.loginState = 1;
					break;
				}
				Logger.debug("nullLogin");
				controller.retryLastDialog();
				break;
			}
			// For example, arg1 -10801304 lands here: it is one of the six listed codes, so no
			// fallback runs, only this toast is shown, and retryLastDialog is not called.
			Logger.debug("autologin error");
			Toast.makeText(controller.context, 
					controller.context.getString(R.string.toast_oa_error), 
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// 快速登录的结果
			if(msg.arg1 == 0)
			{
				Logger.debug("fastLogin ok");
				// 服务器返回的数据
				String loginResult = (String) msg.obj;
				if(controller.loginTask != null 
						&& controller.loginTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					controller.loginTask.cancel(true);
				}
				controller.loginTask = new LoginTask(controller, loginResult);
				controller.loginTask.execute(0);
				break;
			}
			// 登录出错
			if(msg.arg1 != -10801003
					&& msg.arg1 != -10801303
					&& msg.arg1 != -10801304
					&& msg.arg1 != -10801305
					&& msg.arg1 != -10801306
					&& msg.arg1 != -10801307)
			{
				// These two codes only show a toast. There is no manual-login dialog and no
				// retryLastDialog.
				if(msg.arg1 == -10801102)
				{
					Toast.makeText(controller.context, 
							controller.context.getString(R.string.toast_sndalogin_validatecode_obtainsuccess), 
							Toast.LENGTH_SHORT).show();
					break;
				}
				if(msg.arg1 == -10256703)
				{
					Toast.makeText(controller.context, 
							controller.context.getString(R.string.toast_sndalogin_validatecode_obtainfail), 
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Any other fast-login failure offers manual login. The positive button calls the
				// controller's showLoginDialog and the negative button calls its cleanup, both
				// through this handler.
				AlertDialog dialog = new AlertDialog.Builder(controller.context)
						.setTitle(controller.context.getResources().getString(R.string.dialog_sndamanuallogin_title))
						.setMessage(controller.context.getResources().getString(R.string.dialog_sndamanuallogin_content))
						.setPositiveButton(controller.context.getString(R.string.dialog_sndamanuallogin_positive_button),
								new ManualLoginRetryListener(this))
						.setNegativeButton(controller.context.getString(R.string.dialog_sndamanuallogin_negative_button),
								new ManualLoginCancelListener(this)).create();
				PersonAccountManager.showDialogSafely(dialog);
				break;
			}
			// Unlike the auto-login branch, this toast is followed by retryLastDialog.
			Logger.debug("fastLogin error");
			// 网络连接失败
			Toast.makeText(controller.context, 
					controller.context.getString(R.string.toast_oa_error), 
					Toast.LENGTH_SHORT).show();
			controller.retryLastDialog();
			break;
		default:
			break;
		}
	}
}
