package com.elvator.haoyoujie.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.beans.OAuth;

/**
 * Keeps the Tencent weibo access token and its secret across runs.
 */
public class TokenStore {

	/**
	 * Private mode: only this app can read the file.
	 */
	private static final String PREFS = "qq_token";

	public static void store(Context context, OAuth oauth) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.edit();
		edit.putString("oauth_token", oauth.getOauth_token());
		edit.putString("oauth_token_secret", oauth.getOauth_token_secret());
		// commit writes before returning, so a fetch straight after sees both values.
		edit.commit();
	}

	/** {token, secret}; each null when none is stored. */
	public static String[] fetch(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Either entry may be null, for example before the first store.
		return new String[] { sp.getString("oauth_token", null),
				sp.getString("oauth_token_secret", null) };
	}
}
