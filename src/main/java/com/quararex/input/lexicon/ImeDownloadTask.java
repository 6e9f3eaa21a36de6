/*
 * Downloads an APK to a fixed path on external storage and then opens the package installer on it.
 * Unless the task is silent, onPreExecute shows a cancellable horizontal progress dialog. The
 * download calls reportProgress from its worker thread, and onProgressUpdate turns those calls
 * into dialog updates. A silent run shows no dialog or progress and, on success, only records a
 * setting. A visible run that succeeds starts the install; on failure it shows the manager's error
 * dialog.
 */
package com.quararex.input.lexicon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.quararex.input.R;
import com.quararex.input.setting.SettingStore;

import java.io.File;

/** 输入法下载 **/
public final class ImeDownloadTask extends AsyncTask<Integer, Integer, Integer> {

	/**
	 * Only dismissed on cancel here; nothing in this class assigns it.
	 */
	private AlertDialog alertDialog;

	/** progress dialog */
	private ProgressDialog progressDialog;
	
	private UpdateInfo info;

	private Context context;
	
	/**
	 * Suppresses every dialog and progress update.
	 */
	private boolean silent;

	final UpdateManager manager;

	public ImeDownloadTask(final UpdateManager manager, final Context context,
			final UpdateInfo update, final boolean silent) {
		super();
		this.manager = manager;
		this.context = context;
		info = update;
		this.silent = silent;
	}

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // Cancelling through either listener reaches here, which closes the progress dialog.
        manager.dismissSafely(progressDialog);
        manager.dismissSafely(alertDialog);
        context = null;
        info = null;
    }

    @Override
    protected final void onPostExecute(final Integer result) {
    	super.onPostExecute(result);
    	if (isCancelled())
    		return;

    	if (silent) {
        	switch (result.intValue()) {
        		case 0:
        			// A silent success stores true and a visible one stores false, so the flag
        			// records whether the install was deferred.
        			SettingStore.setFirstUpgrade(true);
        			break;
        	}
    		return;
    	}
    	
    	manager.dismissSafely(progressDialog);

    	switch (result.intValue()) {
    	case 0:
    	    SettingStore.setFirstUpgrade(false);
			final Intent intentInstall = new Intent(Intent.ACTION_VIEW);
			final Uri uri = Uri
					.fromFile(new File(Environment.getExternalStorageDirectory()
							+ "/Snda/", "SndaInput-debug.apk"));
			intentInstall.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intentInstall);
    		break;
    	// Failure code 1 is the only one that shows an error; other codes just close the dialog.
    	case 1:
    		//下载文件失败。
    		manager.showDownloadErrorDialog();
    		break;
    	}
    }

    @Override
    protected final void onPreExecute() {
    	super.onPreExecute();
    	if (silent)
    		return;

		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getString(R.string.dialog_downloading_title)+info.updateVersion);
		progressDialog.setMessage(context.getString(R.string.dialog_downloading_context));
		progressDialog.setIcon(R.drawable.app_icon_dialog);
		progressDialog.setButton(context.getString(R.string.dialog_cancel), new DownloadCancelClickListener(this));
		progressDialog.setOnCancelListener(new DownloadCancelListener(this));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		manager.showSafely(progressDialog);
	}

    @Override
    protected final void onProgressUpdate(final Integer[] values) {
    	super.onProgressUpdate(values);
    	if (silent)
    		return;

    	// values[0]: 3 设置最大值, 2 更新进度
    	switch (values[0]) {
    	case 3:
    	    if (progressDialog != null)
    		progressDialog.setMax(values[1]);
    	    break;
	 case 2:
	     // Skips redundant updates when the same progress value arrives again.
	     if (progressDialog.getProgress() != values[1])
	         progressDialog.setProgress(values[1]);
    	    break;
    	}
    }

    @Override
    protected final Integer doInBackground(final Integer... params) {
		final DownloadRequest request = new DownloadRequest();
		request.url = info.updateUrl;
		request.md5sum = info.updateMd5;
		request.prefKey = "upgrade_ime_verson";
		request.directory = Environment
				.getExternalStorageDirectory()
				+ "/Snda/";
		request.fileName = "SndaInput-debug.apk";
		return NetworkHelper.downloadFile(context, request, this);
	}

	/** 后台工作线程调用此方法来异步更新进度条显示 */
	public final void reportProgress(final Integer... args) {
    	// Wraps the protected publishProgress so the download helper, which holds this task, can
    	// post progress; it is delivered to onProgressUpdate on the UI thread.
    	publishProgress(args);
	}

}
