/*
 * Runs one online check off the main thread through NetworkHelper.fetchByType, with type choosing
 * upgrade, word sync or hotword, and handles the UpdateInfo result on the main thread. Interactive
 * tasks show a spinner and result dialogs, while quiet ones stay silent apart from an upgrade
 * notification. Found work goes to follow-up tasks kept in UpdateManager fields, whose running
 * state other paths check. Cancelling dismisses dialogs and drops the context and result.
 */
package com.quararex.input.lexicon;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.quararex.input.R;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.setting.SettingsActivity;

final class UpdateTask extends AsyncTask {
	final UpdateManager manager; // the enclosing instance
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	private boolean quiet;
	/**
	 * Used for dialogs, system services and the follow-up tasks; onCancelled sets it to null.
	 */
	Context context;
	/**
	 * Fetched result, kept so RetryClickListener can build the interactive download from it.
	 */
	UpdateInfo result;
	/**
	 * Passed to fetchByType and selects the branch in onPostExecute; a value other than 1, 2 or 3
	 * is fetched, but its result is ignored unless it is null.
	 */
	private int type;

	public UpdateTask(UpdateManager manager, Context context, int type, boolean quiet) {
		this.manager = manager;
		this.context = context;
		this.type = type;
		this.quiet = quiet;
	}	
		
	protected final Object doInBackground(Object[] args) {		
		//检查联网更新情况
		Logger.debug("doInBackground -- Upgrade");
		NetworkHelper.getInstance();
		return NetworkHelper.fetchByType(context, type);
	}
	
	/**
	 * progressDialog is null for quiet tasks, and alertDialog is null until a result dialog is
	 * built, so either may be null here.
	 */
	protected final void onCancelled() {
		super.onCancelled();
		UpdateManager.dismissSafely(progressDialog);
		UpdateManager.dismissSafely(alertDialog);
		context = null;
		result = null;
	}
	
	protected final void onPostExecute(Object obj){
		super.onPostExecute(obj);
		// A cancelled task neither shows dialogs nor starts follow-up work, since onCancelled may
		// already have cleared context.
		if (isCancelled()) {
			return;
		}
		UpdateInfo ui = (UpdateInfo) obj;
		result = ui;
		UpdateManager.dismissSafely(progressDialog);
		
		if(ui != null){
			switch (type) {
			case 1: // upgrade
				if(ui.hasUpdate){	
					// UpgradeWeeklyRunnable compares the stored time with its 12-hour window, so
					// finding an upgrade now defers its next scheduled check.
					UpdateManager.markUpdatePending(manager);
					SettingStore.setUpgradeLastTime(System.currentTimeMillis());
					if (quiet){
						NetworkHelper.getInstance();
						// Downloads in the background only on Wi-Fi with wlanFlag 1; Wi-Fi with
						// any other flag, or no Wi-Fi, gets the notification instead.
						if (NetworkHelper.isWifiAvailable(context) && ui.wlanFlag == 1) { 							
							// No background download starts while a check task or an interactive
							// download is running.
							if (!(manager.updateCheckTask != null && 
									manager.updateCheckTask.getStatus() == AsyncTask.Status.RUNNING)
								&& !(manager.updateDownloadTask != null && 
									manager.updateDownloadTask.getStatus() == AsyncTask.Status.RUNNING)) {
								manager.updateRetryTask=new ImeDownloadTask(manager, context, ui, true);
								manager.updateRetryTask.execute(new Integer[]{0});
							}
						} else {
							Logger.debug("COMMTYPE_UPGRADE");
							NotificationManager noticeManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification();							
							Intent notificationIntent=new Intent(context, SettingsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("notification", true);
					        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        notificationIntent.putExtras(bundle);
							// 321 serves as both request code and notification id, so a later
							// upgrade notice replaces this one, and FLAG_CANCEL_CURRENT replaces
							// its earlier PendingIntent.
							PendingIntent appIntent = PendingIntent.getActivity(context, 
									321,notificationIntent,
									PendingIntent.FLAG_CANCEL_CURRENT);
							notification.icon = R.drawable.app_icon_notification;
							notification.sound=null;
							notification.tickerText = context.getString(R.string.notification_upgrade_tickertext);													
							notification.setLatestEventInfo(context, 
									context.getString(R.string.notification_upgrade_tickertitle), 
									context.getString(R.string.notification_upgrade_tickertext), appIntent);						
							noticeManager.notify(321, notification);
						}
					}else{
						// In this interactive offer, the confirm button starts a download from
						// result through RetryClickListener, and cancel only closes the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(context)							
						.setTitle(context.getString(R.string.dialog_upgrade_title))
						.setMessage(ui.updateMessage)
						.setPositiveButton(context.getString(R.string.dialog_upgrade_confirm), 
											new RetryClickListener(this))
						.setNegativeButton(context.getString(R.string.dialog_cancel), new DismissClickListener(this));
						alertDialog = builder.create();
						if (alertDialog != null && !alertDialog.isShowing()) {
							alertDialog.show();
						}
					}		
				}else{
					if(!quiet){
						AlertDialog.Builder builder = new AlertDialog.Builder(context)							
						.setTitle(context.getString(R.string.dialog_upgrade_title))
						.setMessage(ui.updateMessage)
						.setPositiveButton(context.getString(R.string.dialog_confirm), new DismissConfirmListener(this));
						alertDialog = builder.create();
						if (alertDialog != null && !alertDialog.isShowing()) {
							alertDialog.show();
						}
					}					
				}
				break;
			case 3: // hotword
				if(ui.hasHotword) {
					// The timestamp is set whenever hasHotword is true, even if no URL follows, so
					// HotwordDailyRunnable defers its next run either way.
					UpdateManager.markHotwordPending(manager);
					SettingStore.setHotwordLastTime(System.currentTimeMillis());
				}
				if(ui.hasHotword && ui.hotwordUrl!=null && !ui.hotwordUrl.equals("")){					
					// Quiet runs go to hotwordRetryTask and interactive ones to
					// hotwordDownloadTask; the fourth argument is !quiet, which is true for
					// interactive runs.
					if(quiet){
						manager.hotwordRetryTask = new HotwordUpdateTask(manager, context, ui, !quiet);
						manager.hotwordRetryTask.execute(new Integer[]{0});
					}else{
						manager.hotwordDownloadTask = new HotwordUpdateTask(manager, context, ui, !quiet);
						manager.hotwordDownloadTask.execute(new Integer[]{0});
					}
				}else{
					// Without a usable URL, a message is shown only to interactive checks that
					// received one.
					if(!quiet && ui.hotwordMessage!=null){
						AlertDialog.Builder builder = new AlertDialog.Builder(context)						
						.setTitle(context.getString(R.string.dialog_updatehotword_title))
						.setMessage(ui.hotwordMessage)
						.setNegativeButton(context.getString(R.string.dialog_cancel), new ConfirmDismissListener(this));
						alertDialog = builder.create();
						UpdateManager.showSafely(alertDialog);	
					}					
				}			
				break;
			case 2: // sync words
				// Sync work starts only when hasSyncWord is true; otherwise nothing is shown, even
				// for interactive checks.
				if(ui.hasSyncWord){
					UpdateManager.markWordPending(manager);
					//同步标记为已经检查过
					SettingStore.setSyncingLastTime(System.currentTimeMillis());
					if(quiet){
						manager.wordRetryTask = new SyncWordTask(manager, context, ui, !quiet);
						manager.wordRetryTask.execute(new Integer[]{0});
					}else {
						manager.wordSyncTask = new SyncWordTask(manager, context, ui, !quiet);
						manager.wordSyncTask.execute(new Integer[]{0});
					}
				}				
				break;
			default:
				break;
			}
		}else {
			// A null result, whatever the type, shows the no-network dialog, for quiet tasks as
			// well.
			AlertDialog.Builder builder = new AlertDialog.Builder(context)					
				.setTitle(context.getString(R.string.dialog_nonetwork_title))
				.setMessage(context.getString(R.string.dialog_nonetwork_content))
				.setNegativeButton(context.getString(R.string.dialog_cancel), new DismissDialogListener(this));
			alertDialog = builder.create();	
			UpdateManager.showSafely(alertDialog);		
		}
	}
	
	protected final void onPreExecute() {
		super.onPreExecute();
		// Quiet tasks run without a spinner; cancelling the spinner cancels this task through
		// CancelCancelListener.
		if(!quiet){
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setOnCancelListener(new CancelCancelListener(this));
			progressDialog.setMessage(context.getString(R.string.progress_network_connecting));
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}			
	}	
}
