package com.quararex.telemetry;

import android.util.Log;

import com.quararex.input.AppUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class HttpPoster {

	String TAG = "HttpManager===";
	Placeholder extra = null;

	public HttpPoster() {
		extra = new Placeholder();
	}
	public final String post(String serviceUrl, List params) {
		Log.i(TAG, "url:" + params.toString());
		String result = null;
		HttpClient httpClient = null;
		HttpUriRequest request = null;

		try {
			request = new HttpPost(AppUtil.serverUrl(serviceUrl));
			((HttpPost) request)
					.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout
			// (SO_TIMEOUT) in milliseconds which is
			// the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			final int SOCKET_BUFFER_SIZE = 8192;
			HttpConnectionParams
					.setSocketBufferSize(httpParameters, SOCKET_BUFFER_SIZE);
			httpClient = new DefaultHttpClient(httpParameters);
			Log.i(TAG, "Begin execute...");
			HttpResponse response = httpClient.execute(request);

			final int status = response.getStatusLine().getStatusCode();
			Log.i(TAG, "statusCode == " + status);

			if (status != HttpStatus.SC_OK) {
				request.abort();
				return null;
			}
			result = EntityUtils.toString(response.getEntity());
			Log.i(TAG, "Response:" + result);

			// {"rsp":1}
			if (result.compareTo("{\"rsp\":1}") == 0) {
				return result;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
