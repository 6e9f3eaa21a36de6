/*
 * Drives the account login user interface as a shared singleton: it builds logout, auto-login
 * hint, password login and SMS verification dialogs, and receives results through callback methods
 * named a, b and c. The two a callbacks that carry an account number post a message to handler,
 * with what 0 or 1, arg1 the error code and obj the account number; the session variant stores
 * sessionKey first. The entry methods set context, which showLoginDialog and showVerifyDialog
 * read, so one of those entry methods must run first. dialogType remembers the last dialog built
 * for retryLastDialog, and cleanup drops pending messages and a running loginTask.
 */
package com.quararex.input.lexicon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararex.input.R;
import com.quararex.input.log.Logger;

/**
 * 用户管理类，主要处理与个人用户相关的任务，包括生成相应的Dialog对话框
 *
 */
public final class PersonAccountManager implements com.quararex.woa.a.a.a,
		com.quararex.woa.a.a.b, com.quararex.woa.a.a.c, com.quararex.woa.a.a.e {
	/**
	 * Lazily created and unsynchronized; every caller shares its context, dialogs and state.
	 */
	private static PersonAccountManager instance = null;

	/**
	 * 0 means no dialog has been built yet, 1 the password login dialog, and 2 the SMS
	 * verification dialog; retryLastDialog reads this.
	 */
	protected int dialogType = 0;
	private AlertDialog loginDialog = null;
	private AlertDialog verifyDialog = null;

	/**
	 * Set by the session callback just before it posts its message, so the handler sees the new
	 * value.
	 */
	String sessionKey;

	/** 0 until the fast-login fallback of an auto login has run, then 1 */
	int loginState = 0;

	/**
	 * Replaced by each entry method; showLogoutDialog stores the application context rather than
	 * the activity.
	 */
	protected Context context = null;

	/**
	 * Receives the what 0 and what 1 result messages posted by the callbacks.
	 */
	private final Handler handler = new LoginHandler(this);
	protected LoginTask loginTask = null;

	private PersonAccountManager() {
	}

	public static PersonAccountManager getInstance() {
		if (instance == null) {
			instance = new PersonAccountManager();
		}

		return instance;
	}

	/**
	 * 安全显示Dialog，先检查是否已经显示了Dialog
	 *
	 * @param dialog
	 *            被显示的Dialog
	 */
	public static void showDialogSafely(final Dialog dialog) {
		// Skips a dialog that is already showing, and swallows any exception from show() so
		// callers never fail because the window can't be displayed.
		try {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (final Exception e) {
		}
	}

	RelativeLayout loginLayout;

	RelativeLayout verifyLayout;

	/**
	 * Result without a session: this queues what = 0 with the error code and account number.
	 */
	@Override
	public void a(final int errorCode, final String sdid,
			final String accountNumber) {
		Logger.debug("callBack3 -- -- " + errorCode);

		final Message msg = new Message();

		msg.what = 0;
		msg.arg1 = errorCode;
		msg.obj = accountNumber;

		handler.sendMessage(msg);
	}

	/**
	 * Result with a session: this stores the session id, then queues what = 1.
	 */
	@Override
	public void a(final int errorCode, final String sdid,
			final String sessionId, final String accountNumber) {
		Logger.debug("callBack4 -- -- " + errorCode + " - " + sdid + " - "
				+ accountNumber);

		this.sessionKey = sessionId;

		final Message msg = new Message();

		msg.what = 1;
		msg.arg1 = errorCode;
		msg.obj = accountNumber;

		handler.sendMessage(msg);
	}

	/**
	 * Only logs the error code; no message is posted.
	 */
	@Override
	public void a(final int errorCode, final String deviceId,
			final String enableAddr, final String[] enable) {
		Logger.debug("eCardCallBack -- " + errorCode);
	}

	public void showLogoutDialog(final Activity activity) {
		context = activity.getApplicationContext();

		final LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(
				activity).inflate(R.layout.dialog_quitperson_layout, null);
		final CheckBox checkBox = (CheckBox) dialogLayout
				.findViewById(R.id.dialog_quitpersonal_checkbox);

		// The confirm listener receives the checkbox and activity so it can read the user's choice
		// when the button is pressed.
		PersonAccountManager.showDialogSafely(new AlertDialog.Builder(activity)
				.setTitle(context.getString(R.string.dialog_sndalogout_title))
				.setPositiveButton(context.getString(R.string.dialog_confirm),
						new LogoutConfirmListener(this, checkBox, activity))
				.setNegativeButton(context.getString(R.string.dialog_cancel),
						new DismissListener(this)).setView(dialogLayout)
				.create());
	}

	public void showAutoLoginHint(final Context context) {
		this.context = context;

		// isNetworkAvailable is static and is reached here through the instance. When offline, the
		// method shows a short toast instead of a dialog.
		if (!NetworkHelper.getInstance().isNetworkAvailable(
				PersonAccountManager.this.context)) {
			Toast.makeText(
					PersonAccountManager.this.context,
					PersonAccountManager.this.context
							.getString(R.string.dialog_nonetwork_content),
					Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(PersonAccountManager.this.context)
					.setTitle(
							PersonAccountManager.this.context
									.getString(R.string.dialog_sndaautologin_hint_title))
					.setMessage(
							PersonAccountManager.this.context
									.getString(R.string.dialog_sndaautologin_hint_content))
					.setPositiveButton(
							PersonAccountManager.this.context
									.getString(R.string.dialog_sndaautologin_hint_positivebtn),
							new AutoLoginListener(this, context))
					.setNegativeButton(
							PersonAccountManager.this.context
									.getString(R.string.dialog_sndaautologin_hint_negativebtn),
							new DialogCancelListener(this)).create().show();
		}
	}

	/**
	 * 显示帐号登录对话框
	 */
	public void showLoginDialog() {
		// Set first, so retryLastDialog rebuilds this dialog even if inflation yields nothing.
		dialogType = 1;
		loginLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.snda_login, null);

		if (loginLayout != null) {
			// 对忘记密码进行处理
			final TextView forgetPasswordLink = (TextView) loginLayout
					.findViewById(R.id.find_password_switcher);
			forgetPasswordLink.setClickable(true);
			// Underlines the forgot-password link text so it reads as a link.
			forgetPasswordLink.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);

			forgetPasswordLink
					.setOnClickListener(new FindPasswordListener(this));

			// Kept in a field so other code can reach the dialog after it is shown.
			loginDialog = new AlertDialog.Builder(context)
					.setTitle(
							context.getResources().getString(
									R.string.dialog_sndalogin_title))
					.setView(loginLayout)
					.setPositiveButton(
							context.getString(R.string.dialog_sndalogin_positive_button),
							new PasswordLoginListener(this))
					.setNegativeButton(
							context.getString(R.string.dialog_sndalogin_negative_button),
							new PasswordCancelListener(this)).create();

			PersonAccountManager.showDialogSafely(loginDialog);
		}
	}

	/**
	 * Only logs the error code.
	 */
	@Override
	public void b(final int errorCode, final String level,
			final String deviceId, final String memInfo) {
		Logger.debug("eKeyCallBack -- " + errorCode);
	}

	/**
	 * 显示帐号登录对话框，判断网络是否接通
	 *
	 * @param context
	 *            Context对象
	 */
	public void showLoginDialogIfNetwork(final Context context) {
		this.context = context;

		if (!NetworkHelper.getInstance().isNetworkAvailable(
				PersonAccountManager.this.context)) {
			Toast.makeText(
					PersonAccountManager.this.context,
					PersonAccountManager.this.context
							.getString(R.string.dialog_nonetwork_content),
					Toast.LENGTH_SHORT).show();
		} else {
			showLoginDialog();
		}
	}

	/**
	 * 显示短信校验对话框
	 */
	public void showVerifyDialog() {
		dialogType = 2;
		verifyLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.snda_customphone_login, null);

		// The button is looked up before the null check below, so a null layout would throw here.
		final Button button = (Button) verifyLayout
				.findViewById(R.id.obtain_validatecode_btn);
		button.setOnClickListener(new SendValidateCodeListener(this));

		if (verifyLayout != null) {
			verifyDialog = new AlertDialog.Builder(context)
					.setTitle(
							context.getResources().getString(
									R.string.dialog_sndalogin_title))
					.setView(verifyLayout)
					.setPositiveButton(
							context.getString(R.string.dialog_sndalogin_positive_button),
							new ValidateCodeLoginListener(this))
					.setNegativeButton(
							context.getString(R.string.dialog_sndalogin_negative_button),
							new ValidateCancelListener(this)).create();

			PersonAccountManager.showDialogSafely(verifyDialog);
		}
	}

	/**
	 * Only logs the error code.
	 */
	@Override
	public void c(final int errorCode, final String sdid,
			final String diD, final String verifyCode) {
		Logger.debug("verifyCodeCallBack -- " + errorCode);
	}

	/**
	 * 显示短信校验对话框，判断网络是否接通
	 * 
	 * @param context
	 *            Context对象
	 */
	public void showVerifyDialogIfNetwork(final Context context) {
		this.context = context;

		if (!NetworkHelper.getInstance().isNetworkAvailable(
				PersonAccountManager.this.context)) {
			Toast.makeText(
					PersonAccountManager.this.context,
					PersonAccountManager.this.context
							.getString(R.string.dialog_nonetwork_content),
					Toast.LENGTH_SHORT).show();
		} else {
			showVerifyDialog();
		}
	}

	/**
	 * 清除任务
	 */
	public void cleanup() {
		// Drops queued result messages so no dialog reacts after cleanup.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		// Only a task in the RUNNING state is cancelled and cleared; a pending or finished task
		// stays referenced.
		if (loginTask != null
				&& loginTask.getStatus() == AsyncTask.Status.RUNNING) {
			loginTask.cancel(true);
			loginTask = null;
		}
	}

	/**
	 * 重新显示上次的对话框
	 */
	public void retryLastDialog() {
		// When dialogType is 0, nothing is shown.
		if (dialogType == 1) {
			showLoginDialog();
		} else if (dialogType == 2) {
			showVerifyDialog();
		}
	}
}
