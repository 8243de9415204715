/*
 * Stand-in for the Tencent weibo SDK's OAuth client (com.tencent.weibo.utils.OAuthClient), which
 * can't be had. Plain, no network: the request token is a fixed one (the stand-in Tencent
 * account), authorisation consents at once with a fixed verifier, and a request token with its
 * verifier is exchanged for an access
 * token made from it; without both the request fails (status 2).
 */
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {

	public OAuth requestToken(OAuth oauth) {
		oauth.setOauth_token("request1000001");
		oauth.setOauth_token_secret("requestsecret");
		oauth.setStatus(0);
		return oauth;
	}

	/** The verifier the user's consent gives. */
	public String authorize(OAuth oauth) {
		return "verifier1000001";
	}

	public OAuth accessToken(OAuth oauth) {
		String token = oauth.getOauth_token();
		String verifier = oauth.getOauth_verifier();
		if (token == null || token.length() == 0 || verifier == null || verifier.length() == 0) {
			oauth.setStatus(2);
			return oauth;
		}
		oauth.setOauth_token("qq" + token);
		oauth.setOauth_token_secret("qs" + verifier);
		oauth.setStatus(0);
		return oauth;
	}
}
