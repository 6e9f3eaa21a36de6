/*
 * Downloads the sync lexicon file described by an UpdateInfo and imports it into the engine
 * service, with an ongoing status bar notification (id 323) and optional dialogs. onPreExecute
 * posts the notification and, if showDialog, a cancellable progress dialog; doInBackground either
 * downloads to files/userword/sync_word.dat or, while owner.syncingWord is set, waits for the
 * other sync to end. onPostExecute with result 0 passes the zero-terminated path to syncPutData
 * and then syncEnd, and stores owner.syncWordTime as the sync time. owner.syncWordTime is written
 * on the worker thread and read on the UI thread; onCancelled and every onPostExecute path past
 * the isCancelled check cancel notification 323.
 */
package com.quararex.input.lexicon;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quararex.input.R;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;

/**
 * 同步词库任务。下载同步词库文件并导入到输入法引擎中，期间在状态栏显示同步提示，
 * 并可按需显示对话框。
 */
public final class SyncWordTask extends AsyncTask {
	/**
	 * This task reads owner.syncingWord and owner.ime and writes owner.syncWordTime.
	 */
	final UpdateManager owner;

	/** 上下文记录 */
	private Context context;
	
	/** 是否显示界面记录 */
	private boolean showDialog;

	/** 最新一次检查的更新内容 */
    private UpdateInfo config;
    
    /** 进度对话框 */
    private AlertDialog dialog;

	public SyncWordTask(UpdateManager owner, Context context, UpdateInfo config, boolean showDialog) {
		super();
		this.owner = owner;
		this.context = context;
		this.config = config;
		this.showDialog = showDialog;
	}
	
	/** 下载词库文件。当词库同步时，不下载词库。 */
	private Integer downloadLexicon() {
		int ret;
		// With no other sync running, a request is filled from config; its directory and file name
		// must match the path rebuilt in onPostExecute.
		if (!owner.syncingWord) {
			DownloadRequest request = new DownloadRequest();
			request.url = config.syncWordUrl;
			request.md5sum = config.syncWordMd5;
			request.prefKey = "sync_lexicon_verson";
			request.directory = context.getFilesDir().getAbsolutePath() + "/userword/";
			request.fileName = "sync_word.dat";
			// syncWordTime becomes the stored sync time only after a successful import and reload.
			owner.syncWordTime = config.syncWordTime;
			
			// 下载文件
			NetworkHelper.getInstance();
			// The code is returned as is: onPostExecute treats 0 as success, 1 as failure, and any
			// other value only clears the notification.
			ret = NetworkHelper.downloadFile(context, request, this);
			
			Logger.debug("downFile result -- " + ret);
	    } else {
	    	// 正在同步中，每两秒检查一次同步是否结束
	    	for (int i = 0; i < 20; i++) {
	    		// Checked before each sleep, so a sync that has already ended costs no wait; 20
	    		// passes of 2 s cap the wait at about 40 s.
	    		if (!owner.syncingWord)
	    			break;
	    		try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// An interrupt from cancel(true) ends the wait.
					e.printStackTrace();
					break;
				}
	    	}
	    	Logger.debug("!mSyncing -- " + owner.syncingWord);
	    	// 0 is the success code in onPostExecute: the file at the sync_word.dat path is imported
	    	// only when the other sync has ended; one still running after the wait is a failure (1).
	    	ret = owner.syncingWord ? 1 : 0;
	    }
		return ret;
	}
	
	/**
	 * Runs on a worker thread; its Integer result is the key of the switch in onPostExecute.
	 */
	protected final Object doInBackground(Object[] params) {
		return downloadLexicon();
	}
	
	protected final void onCancelled() {
		super.onCancelled();
		
		// The notification is cancelled while context is still set; the service lookup needs it,
		// so this must come before context is nulled.
		UpdateManager.dismissSafely(dialog);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(323);
        
		context = null;
		config = null;
	}

	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		if (isCancelled())
			return;

		UpdateManager.dismissSafely(dialog);

        switch ((Integer) result) {
            case 0: // 下载成功
                // 下载完毕，导入词库
                String absoluteName = context.getFilesDir().getAbsolutePath() + "/userword/sync_word.dat";

                // Each char is cast to one byte, keeping only its low 8 bits, and a 0 terminator
                // is appended: a 30-char path gives a 31-byte array ending in 0.
                byte[] pathBytes = new byte[absoluteName.length() + 1];
                for (int i = 0; i < absoluteName.length(); i++) {
                    pathBytes[i] = (byte) absoluteName.charAt(i);
                }
                pathBytes[absoluteName.length()] = 0;

                // Without the service, the notification is cleared and a failure dialog may show;
                // the stored sync time is left unchanged.
                if (owner.ime == null || owner.ime.getImeCore() == null
                        || owner.ime.getImeCore().service == null) {
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(323);
                    if (showDialog) {
                        dialog = (new AlertDialog.Builder(context))
                                .setTitle(context.getString(R.string.dialog_syncword_title))
                                .setMessage(context.getString(R.string.dialog_syncword_fail))
                                .setNegativeButton(context.getString(R.string.dialog_confirm),
                                        new SyncFailDismissListener(this)).create();
                        UpdateManager.showSafely(dialog);
                    }
                    return;
                }

                // syncPutData runs before syncEnd; an exception from either leads to the
                // import-failure dialog and skips saving the sync time.
                try {
                    owner.ime.getImeCore().service.syncPutData(pathBytes);
                    owner.ime.getImeCore().service.syncEnd();
                } catch (Exception e) {
                    Logger.debug("mIIMEService.syncEnd() Exception -- " + e.toString());
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(323);

                    if (showDialog) {
                        dialog = (new AlertDialog.Builder(context))
                                .setTitle(context.getString(R.string.dialog_syncword_title))
                                .setMessage(context.getString(R.string.dialog_syncword_fail))
                                .setNegativeButton(context.getString(R.string.dialog_confirm),
                                        new SyncImportFailDismissListener(this)).create();
                        UpdateManager.showSafely(dialog);
                    }
                    return;
                }

                SettingStore.setSyncTime(owner.syncWordTime);
                Logger.debug("xia zai ok!");

                if (showDialog) {
                    dialog = (new AlertDialog.Builder(context))
                            .setTitle(context.getString(R.string.dialog_syncword_title))
                            .setMessage(context.getString(R.string.dialog_syncword_success))
                            .setNegativeButton(context.getString(R.string.dialog_confirm),
                                    new SyncSuccessDismissListener(this)).create();
                    UpdateManager.showSafely(dialog);
                }
                break;
            case 1:
                if (showDialog) {
                    dialog = (new AlertDialog.Builder(context))
                            .setTitle(context.getString(R.string.dialog_syncword_title))
                            .setMessage(context.getString(R.string.dialog_syncword_fail))
                            .setNegativeButton(context.getString(R.string.dialog_confirm),
                                    new SyncErrorDismissListener(this)).create();
                    UpdateManager.showSafely(dialog);
                }
                break;
        }
        // Reached on success, on result 1 and on any other result; the early returns above cancel
        // the notification themselves.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(323);
	}

	protected final void onPreExecute() {
		super.onPreExecute();

		// 更新状态栏，提示同步中…
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_ONGOING_EVENT stops the user from clearing the notification, so it stays until
        // cancel(323) runs in onPostExecute or onCancelled.
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_notify_sync;
        notification.sound = null;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        Intent i = new Intent();
        // Wraps an empty Intent, using 323, the notification's id, as the request code.
        PendingIntent ni = PendingIntent.getActivity(context, 323, i, 0);
        notification.setLatestEventInfo(context,
                context.getString(R.string.notification_syncing_tickertitle),
                context.getString(R.string.notification_syncing_tickertext), ni);

        notificationManager.notify(323, notification);

		if (showDialog) {
			// Unlike the contact-learning spinner, this dialog can be cancelled: its button and
			// its cancel both call cancel(true) on this task, which interrupts the wait loop in
			// downloadLexicon.
			dialog = (new AlertDialog.Builder(context))
					.setTitle(context.getString(R.string.dialog_syncword_title))
					.setMessage(context.getString(R.string.dialog_syncword_content))
					.setNegativeButton(
							context.getString(R.string.dialog_cancel),
							new SyncCancelButtonListener(this))
					.setOnCancelListener(new SyncCancelListener(this)).create();
			UpdateManager.showSafely(dialog);
		}
	}
}
