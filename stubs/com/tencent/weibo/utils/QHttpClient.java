/*
 * Stand-in for the Tencent weibo SDK's HTTP client (com.tencent.weibo.utils.QHttpClient), which
 * can't be had. Plain, no network: the user lookup (…/user/info) answers a stand-in Tencent
 * profile for the oauth_token of the query (openid made from it); any other call (a share)
 * answers success and posts nothing.
 */
package com.tencent.weibo.utils;

import org.json.JSONObject;

public class QHttpClient {

	public String httpGet(String url, String queryString) throws Exception {
		JSONObject res = new JSONObject();
		res.put("ret", 0);
		res.put("msg", "ok");
		if (url.endsWith("/user/info")) {
			String token = "";
			for (String pair : queryString.split("&")) {
				if (pair.startsWith("oauth_token=")) {
					token = pair.substring("oauth_token=".length());
				}
			}
			String id = Integer.toHexString(token.hashCode());
			JSONObject data = new JSONObject();
			data.put("nick", "腾讯用户" + id);
			data.put("name", "qq" + id);
			data.put("openid", "openid" + id);
			data.put("province_code", "44");
			data.put("city_code", "3");
			data.put("sex", "1");
			data.put("birth_year", "1990");
			data.put("birth_month", "1");
			data.put("birth_day", "1");
			data.put("country_code", "1");
			data.put("introduction", "");
			res.put("data", data);
		}
		return res.toString();
	}
}
