/*
 * Stand-in for the Sina weibo SDK's client (com.weibo.net.Weibo), which can't be had. Plain: no
 * network. authorize signs the stand-in Sina account (uid 1000001) in at once; request answers the profile lookup (users/show) for the uid asked with a stand-in
 * Sina profile; shareSina posts nothing.
 */
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {

	private static Weibo instance;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void authorize(Activity activity, WeiboDialogListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", "1000001");
		values.putString("access_token", "sina-token-1000001");
		values.putString("expires_in", "86400");
		values.putString("remind_in", "86400");
		listener.onComplete(values);
	}

	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			AccessToken token) throws JSONException {
		// Any url gets a profile here; the SDK sends the request to that url.
		String uid = params.getValue("uid");
		JSONObject user = new JSONObject();
		user.put("id", uid);
		user.put("screen_name", "新浪用户" + uid);
		user.put("name", "新浪用户" + uid);
		user.put("province", "11");
		user.put("city", "1");
		user.put("gender", "m");
		user.put("description", "");
		return user.toString();
	}

	public void shareSina(Context context, String text, String imageUrl) {
	}
}
