package com.quararex.woa;

import android.content.Context;

import com.quararex.input.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One GET to http://host + path + url; the reply body is the result's message. */
public final class HttpRequest {
	private final String host;
	private final String appid;

	public HttpRequest(String host, String appid) {
		this.host = host;
		this.appid = appid;
	}

	public ApiResult execute(Context ctx, String path, String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(AppUtil.serverUrl("http://" + host + path + url)).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new ApiResult(ApiRequest.getNetworkCode(ctx), "HTTP " + con.getResponseCode());
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new ApiResult(0, out.toString("UTF-8"));
		} catch (IOException e) {
			// appid is used only here, to tag the log line.
			LogUtil.error("HttpRequest", "appid[" + appid + "] " + e);
			return new ApiResult(ApiRequest.getNetworkCode(ctx), e.toString());
		}
	}
}
