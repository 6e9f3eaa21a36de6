/*
 * Sends the feedback form to the server in the background and shows the outcome on the UI thread.
 * onPreExecute shows a spinner that can be cancelled, doInBackground runs submitFeedback, and then
 * onPostExecute or onCancelled closes the spinner. submitFeedback returns 0 or 1 and leaves the
 * parsed server reply in result, which onPostExecute reads for the message and the close flag.
 */
package com.quararex.input.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quararex.input.AppUtil;
import com.quararex.input.R;
import com.quararex.input.lexicon.Base64;
import com.quararex.input.lexicon.NetworkHelper;
import com.quararex.input.lexicon.ServerProtocol;
import com.quararex.input.lexicon.UpdateInfo;
import com.quararex.input.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class SubmitFeedbackTask extends AsyncTask<Object, Object, Object> {
	final SettingsHelpFeedbackActivity activity;
	private String content;
	/**
	 * Written on the background thread by submitFeedback and read in onPostExecute; it is never
	 * null there when the code is 0.
	 */
	private UpdateInfo result;
	private String title;

	public SubmitFeedbackTask(SettingsHelpFeedbackActivity feedbackactivity,
			String content, String title) {
		super();
		activity = feedbackactivity;
		this.content = content;
		this.title = title;
	}

	private Integer submitFeedback() {
		Integer resultCode;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(
				AppUtil.serverUrl("http://service.example/inputapi/feedback"));
		try {
			// The device info is extended with the title and content, turned into JSON,
			// Base64-encoded, passed through encryptAes and sent as the single form field c.
			JSONObject devinfo = ServerProtocol.buildDeviceInfo(activity);
			devinfo.put("fbtitle", title);
			devinfo.put("fbcontent", content);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("c",
					NetworkHelper.encryptAes(Base64.encode(devinfo.toString()
							.getBytes()))));
			httppost.setEntity(new UrlEncodedFormEntity(params));
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String response = httpclient
					.execute(httppost, responseHandler);
			result = ServerProtocol.parseServerResponse(response);
			// Code 0 needs a reply that parsed and has hasFeedback set; a null reply or a false
			// flag gives 1.
			resultCode = (result != null && result.hasFeedback) ? Integer.valueOf(0)
					: Integer.valueOf(1);
		} catch (Exception exception) {
			// Any failure, from building the JSON to the network call, is logged and reported as
			// code 1, so onPostExecute shows the generic error toast.
			Logger.error((new StringBuilder())
					.append("SettingsHelpFeedbackActivity Exception -- ")
					.append(exception.toString()).toString());
			resultCode = Integer.valueOf(1);
		} finally {
			// The client's connection manager is shut down on both the success and the failure
			// path.
			httpclient.getConnectionManager().shutdown();
		}
		return resultCode;
	}

	/**
	 * Created in onPreExecute on the UI thread; it stays null if creating it throws, which the
	 * null checks in onCancelled and onPostExecute allow for.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected final Object doInBackground(Object params[]) {
		return submitFeedback();

	}

	@Override
	protected final void onCancelled() {
		if (progressDialog != null && progressDialog.isShowing())
			try {
				progressDialog.cancel();
			} catch (Exception exception) {
			}
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Integer resultCode = (Integer) obj;
		super.onPostExecute(resultCode);

		// A cancelled task ends here; onCancelled has already closed the spinner.
		if (isCancelled()) {
			return;
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.cancel();
			} catch (Exception exception) {
			}
		}

		switch (resultCode.intValue()) {
		case 0:
			Toast.makeText(activity, result.feedbackMessage, Toast.LENGTH_SHORT).show();
			// The advice field and SettingStore.feedbackDraft are cleared only when the server asks
			// for the screen to close.
			if (result.feedbackFlag) {
				activity.adviceEdit.setText(null);
				SettingStore.feedbackDraft = null;
				activity.finish();
			}
			break;

		case 1:
			Toast.makeText(activity,
					activity.getString(R.string.toast_feedback_error),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		try {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Because the spinner can be cancelled, the back key can close it, but with no cancel
			// listener set this does not stop the task.
			progressDialog.setCancelable(true);
			progressDialog.setMessage(activity
					.getString(R.string.progress_network_connecting));
			progressDialog.show();
		} catch (Exception exception) {
		}

	}

}
