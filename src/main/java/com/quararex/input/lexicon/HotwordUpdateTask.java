/*
 * Downloads the hotword data file and loads it into the input engine's remote service.
 * onPreExecute posts an ongoing notification under 322 and, when showDialog is set, a progress
 * dialog. doInBackground either downloads the file or waits for an update the manager already
 * flags as running. onPostExecute acts on the result code: on 0 it loads the file, stores the time
 * and counts in SettingStore, and reports by dialog or by a notification under 325. On 1 it may
 * show an error dialog. The UpdateManager is shared state, carrying the updatingHotword flag,
 * hotwordTime, the engine and the show/dismiss helpers.
 */
package com.quararex.input.lexicon;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.quararex.input.R;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.setting.SettingsLexiconActivity;

/** 热词表更新 **/
public final class HotwordUpdateTask extends AsyncTask<Integer, Integer, Integer> {

	/**
	 * Holds the progress dialog from onPreExecute and is later replaced by the success dialog, so
	 * each dismiss acts on whichever dialog is current.
	 */
	private AlertDialog dialog;

	/**
	 * Supplies the URL, MD5, time and message, and is set to null on cancel.
	 */
	private UpdateInfo info;

	private Context context;

	/**
	 * When false, the result goes to a notification and a download failure is reported nowhere.
	 */
	private boolean showDialog;

	final UpdateManager manager;

	public HotwordUpdateTask(final UpdateManager manager, final Context context,
			final UpdateInfo update, final boolean showDialog) {
		super();
		this.manager = manager;
		this.context = context;
		info = update;
		this.showDialog = showDialog;
	}

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        manager.dismissSafely(dialog);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
        .cancel(322);
        context = null;
        info = null;
    }

    @Override
    protected final void onPostExecute(final Integer result) {
    	super.onPostExecute(result);
    	if (isCancelled())
    		return;
    	
    	manager.dismissSafely(dialog);

    	switch (result.intValue()) {
    	case 0:
    		// 更新热词索引文件
    		Logger.debug("Hotword update handle");
    		// Matches the directory plus fileName that performUpdate hands to the download.
    		final String filename = context.getFilesDir().getAbsolutePath() + "/hotword/update_hotword.dat";
    		int num = 0;
    		try {
	    		// If the engine or its service is absent, break skips the settings and the report,
	    		// but the ongoing notification is still removed after the switch.
	    		if (manager.ime == null || manager.ime.getImeCore() == null
	    				|| manager.ime.getImeCore().service == null)
	    			break;
				num = manager.ime.getImeCore().service.updateHotWord(filename);
				// hotwordTime was written by performUpdate on the background thread before the
				// download.
				SettingStore.setHotwordUpdateTime(manager.hotwordTime);
	    		SettingStore.setHotwordUpdateNum(num);
	    		SettingStore.setHotwordTotalNum(manager.ime.getImeCore().service.getTotalHotWordNum());
				//通知更新界面
				if (context != null && context instanceof SettingsLexiconActivity)
					((SettingsLexiconActivity)context).refreshSummaries();
			    Logger.debug("update hotword ok");
			} catch (RemoteException e2) {
				e2.printStackTrace();
				break;
			}
    		if (showDialog) {
	    		dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.dialog_updatehotword_title))
				.setMessage(context.getString(R.string.dialog_hotword_sucess_content1)+"\n"
						+ context.getString(R.string.dialog_hotword_sucess_content2)+SettingStore.getHotwordUpdateNum()
						+ context.getString(R.string.dialog_hotword_sucess_content3)+"\n"+info.hotwordMessage)
				.setNegativeButton(context.getString(R.string.dialog_confirm), new HotwordDismissClickListener(this))
				.create();
				manager.showSafely(dialog);
    			// Leaving here skips the notification, so the result appears in exactly one place.
    			break;
    		}
    		// 通知栏提示更新结果
    		final Notification hotwordNotification = new Notification();
    		final Intent intent = new Intent(context, SettingsLexiconActivity.class);
    		final Bundle b = new Bundle();
    		b.putBoolean("notification", true);
    		b.putString("abstract", info.hotwordMessage);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.putExtras(b);
    		final PendingIntent launchIntent = PendingIntent
    				.getActivity(context, ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    		hotwordNotification.icon = R.drawable.app_icon_notification;
    		hotwordNotification.sound = null;
    		hotwordNotification.tickerText=context.getString(R.string.dialog_hotword_sucess_content1)
    				+context.getString(R.string.dialog_hotword_sucess_content2)+SettingStore.getHotwordUpdateNum()
    				+context.getString(R.string.dialog_hotword_sucess_content3)+info.hotwordMessage;
    		hotwordNotification.setLatestEventInfo(context
    					, context.getString(R.string.notification_hotword_result_tickertitle)
    					, context.getString(R.string.dialog_hotword_sucess_content1)
    						+context.getString(R.string.dialog_hotword_sucess_content2)+SettingStore.getHotwordUpdateNum()
    						+context.getString(R.string.dialog_hotword_sucess_content3)+"\n"+info.hotwordMessage
    					, launchIntent);
    		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
    			.notify(ID, hotwordNotification);
    		break;
    	// Any code other than 0 or 1 falls through with no report.
    	case 1:
    		//下载文件失败。
    		if (showDialog)
    			manager.showDownloadErrorDialog();
    		break;
    	}
    	
        //去掉通知栏提示
       ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
        .cancel(322);
    }

    @Override
    protected final void onPreExecute() {
    	super.onPreExecute();

        // 显示通知栏提示
        final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_notify_sync;
		notification.sound = null;
		// The ongoing flag keeps the user from clearing it, which is why every exit path cancels
		// 322 explicitly.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		final Intent intent = new Intent();
		final PendingIntent launchIntent = PendingIntent.getActivity(context,
				322, intent, 0);
		notification.setLatestEventInfo(
				context,
				context.getString(R.string.notification_hotword_tickertitle),
				context.getString(R.string.notification_hotword_tickertext), launchIntent);
		nm.notify(322, notification);
		
    	if (showDialog) {
    		dialog = new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.dialog_updatehotword_title))
			.setMessage(context.getString(R.string.dialog_updatehotword_content))
			.setNegativeButton(context.getString(R.string.dialog_cancel), new HotwordCancelClickListener(this))
			.create();
			manager.showSafely(dialog);
    	}

	}

	private Integer performUpdate() {
       	if (!manager.updatingHotword) {
        	final DownloadRequest request = new DownloadRequest();
    		request.url = info.hotwordUrl;
    		request.md5sum = info.hotwordMd5;
    		request.prefKey = "update_hotword_verson";
    		request.directory = context.getFilesDir().getAbsolutePath()+"/hotword/";
    		request.fileName = "update_hotword.dat";
    		manager.hotwordTime = info.hotwordTime;
    		// The task is passed so the download can report back to it; the returned code decides
    		// the branch in onPostExecute.
    		return NetworkHelper.downloadFile(context, request, this);
    	}
    	else {
    		//热词正在更新中
    		for (int i = 0; i < RESPONSE_WAITTIME; ++i)
				if (manager.updatingHotword) {
					try {
						Thread.sleep(RESPONSE_WAITTIME_EACH);
					} catch (final InterruptedException e2) {
						e2.printStackTrace();
						break;
					}
					continue;
				}
				else
					break;
    		// A flag still set after waiting yields 1 (treated as a failure); otherwise 0 makes
    		// onPostExecute load the file from the fixed path.
    		return manager.updatingHotword ? 1 : 0;    		
    	}
	}

	@Override
	protected final Integer doInBackground(Integer... params) {
		return performUpdate();
	}
	
	private static final int RESPONSE_WAITTIME = 20;
	private static final int RESPONSE_WAITTIME_EACH = 2000;
	private static final int ID = 325;

}
