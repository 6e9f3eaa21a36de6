/*
 * Sends a request through HttpRequest after a network check, appending fixed client parameters to
 * the caller's URL prefix and turning a missing reply into an ApiResult.
 */
package com.quararex.woa;

import android.content.Context;

public final class ApiRequest {
	
	public static ApiResult request(Context ctx, String server_host, String server_path, String urlPrefix, String appid) {
		ApiResult ret = null;
		String netWorkType = NetworkUtil.getNetworkType(ctx);
		// An empty network type ends the call before any request is made; isNetworkAvailable then
		// decides which of the two codes is returned.
		if (StringUtil.isEmpty(netWorkType)) {
			if (NetworkUtil.isNetworkAvailable(ctx)) {
				ret = new ApiResult(-10801309);
			} else {
				ret = new ApiResult(-10801303);
			}
			return ret;
		}

		StringBuilder urlBuilder = new StringBuilder(urlPrefix);
		// Each parameter begins with &, so urlPrefix has to already open a query string.
		urlBuilder.append("&appid=");
		urlBuilder.append(AppConfig.getAppId(ctx));
		urlBuilder.append("&areaid=");
        urlBuilder.append(AppConfig.getAreaId());
		urlBuilder.append("&clientversion=");
		urlBuilder.append("2.4.1");
		urlBuilder.append("&endpointos=");
		urlBuilder.append("android");
		String url = urlBuilder.toString();

		ret = (new HttpRequest(server_host, appid)).execute(ctx, server_path, url);
		if (ret == null) {
			ret = new ApiResult(-10801307, "resp null");
		} else {
			LogUtil.info("HttpClientUtil", "HOST[" + server_host + "]PATH[" + server_path + "]REQ[" + url + "] return[" + ret + "]");
		}
		return ret;
	}
	
	public static int getNetworkCode(Context ctx) {
		if ("WIFI".equals(NetworkUtil.getNetworkType(ctx))) {
			return (-10801308);
		} else {
			return (-10801306);
		}
	}
}
