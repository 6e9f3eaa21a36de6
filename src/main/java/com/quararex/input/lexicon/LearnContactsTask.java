/*
 * Learns contact names in the background: it clears the stored contact count and time, resets the
 * contact dictionary through the engine service and hands off to NetworkHelper, returning 1 on
 * success and 0 when ime, core or service is missing or a RemoteException occurs. onPreExecute
 * shows a non-cancellable spinner when showDialog is set; onPostExecute dismisses it, reads the
 * service's total contact word count and, on result 1, stores the time and count, refreshes a
 * SettingsLexiconActivity context and may show a result dialog. onCancelled dismisses both dialogs
 * and drops the context.
 */
package com.quararex.input.lexicon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.quararex.input.R;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.setting.SettingsLexiconActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 学习联系人的异步任务，完成后记录学习时间和联系人数量，并按需显示结果对话框。
 */
public final class LearnContactsTask extends AsyncTask {
	final UpdateManager owner;

	/** 上下文记录 */
	private Context context;
	
	/** 是否显示界面记录 */
	private boolean showDialog;
	
	/** 进度条对话框 */
	private ProgressDialog progressDialog;
    
    /** 状态信息对话框 */
    private AlertDialog resultDialog;

	public LearnContactsTask(UpdateManager owner, Context context, boolean showDialog) {
		super();
		this.owner = owner;
		this.context = context;
		this.showDialog = showDialog;
	}
	
	/** 上传联系人并学习，返回学习成功与否 */
	private Integer learnContacts() {
		// Each missing link returns 0 before any setting is touched, so the stored time and count
		// are cleared only once the service is reachable.
		if (owner.ime == null) return 0;
		if (owner.ime.getImeCore() == null) return 0;
		if (owner.ime.getImeCore().service == null) return 0;
		
		try {
			// Time and count are cleared first, so a RemoteException afterwards leaves them empty;
			// new values are written only in onPostExecute for result 1.
			SettingStore.setLoadContactNumber(0);
			SettingStore.setLoadContactTime(null);
			owner.ime.getImeCore().service.resetContactDict();
			
			NetworkHelper.getInstance();
			NetworkHelper.countChineseContactNames(context, owner.ime);
		} catch (RemoteException e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}
	
	/**
	 * Runs on a worker thread; the Integer from learnContacts is the result that onPostExecute
	 * switches on.
	 */
	protected final Object doInBackground(Object[] params) {
		return learnContacts();
	}
	
	protected final void onCancelled() {
		super.onCancelled();
		
		UpdateManager.dismissSafely(progressDialog);
		
		UpdateManager.dismissSafely(resultDialog);
		
		// AsyncTask does not call onPostExecute after a cancel, so this is the last use of the
		// context.
		context = null;
	}

	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		if (isCancelled())
			return;

		UpdateManager.dismissSafely(progressDialog);

		// If isContextAlive rejects the context, nothing is stored and no dialog is built.
		if (!UpdateManager.isContextAlive(context)) {
			return;
		}
		
		// Uses the pattern yyyy-MM-dd HH:mm:ss with the default time zone and locale.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		int count = 0;
		// Missing ime, core or service returns without saving, even for result 1; a
		// RemoteException only falls back to a count of 0 and the values are still saved.
		try {
			if (owner.ime == null) return;
			if (owner.ime.getImeCore() == null) return;
			if (owner.ime.getImeCore().service == null) return;
			count = owner.ime.getImeCore().service.getTotalContactWordNum();
		} catch (RemoteException e) {
			e.printStackTrace();
			count = 0;
		}
		
		// Only result 1 has a case; result 0 leaves the cleared time and count empty and shows no
		// dialog.
		switch ((Integer) result) {
			case 1:
				SettingStore.setLoadContactTime(date);
				SettingStore.setLoadContactNumber(count);
				UpdateManager.dismissSafely(progressDialog);
				
				if (context != null && context instanceof SettingsLexiconActivity) {
					((SettingsLexiconActivity)context).refreshSummaries();
					
				}
				
				if (showDialog) {
					resultDialog = (new AlertDialog.Builder(context))
							.setTitle(context.getString(R.string.dialog_learncontact_title))
							.setMessage(context.getString(R.string.dialog_learncontact_result_content1)
									+ count
									+ context.getString(R.string.dialog_learncontact_result_content2))
							.setNegativeButton(
									context.getString(R.string.dialog_confirm),
									new LearnContactsDismissListener(this)).create();
                    UpdateManager.showSafely(resultDialog);
				}
				break;
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();

		if (showDialog) {
			progressDialog = new ProgressDialog(context); 
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancellable by the back key, so LearnContactsCancelListener runs only if the
			// dialog is cancelled in code.
			progressDialog.setCancelable(false);
			progressDialog.setTitle(context.getString(R.string.dialog_learncontact_title));
			progressDialog.setMessage(context.getString(R.string.dialog_learncontact_content));
			progressDialog.setOnCancelListener(new LearnContactsCancelListener(this));
			UpdateManager.showSafely(progressDialog);
		}
	}
}
