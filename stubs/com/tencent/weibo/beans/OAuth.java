/*
 * Stand-in for the Tencent weibo SDK's OAuth state (com.tencent.weibo.beans.OAuth): the app's
 * consumer key and secret, the token, its secret and verifier, and the status of the last token
 * request (0 done, 2 failed).
 */
package com.tencent.weibo.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OAuth {
	private String oauth_consumer_key;
	private String oauth_consumer_secret;
	private String oauth_callback;
	private String oauth_token;
	private String oauth_token_secret;
	private String oauth_verifier;
	private int status;
	private Random random = new Random();

	public OAuth(String consumerKey, String consumerSecret, String callback) {
		oauth_consumer_key = consumerKey;
		oauth_consumer_secret = consumerSecret;
		oauth_callback = callback;
	}

	/** The oauth_* parameters a signed request carries with the token. */
	public List<QParameter> getTokenParams() {
		List<QParameter> list = new ArrayList<QParameter>();
		list.add(new QParameter("oauth_consumer_key", oauth_consumer_key));
		list.add(new QParameter("oauth_signature_method", "HMAC-SHA1"));
		list.add(new QParameter("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		list.add(new QParameter("oauth_nonce", String.valueOf(random.nextInt(9876599) + 123400)));
		list.add(new QParameter("oauth_token", oauth_token));
		list.add(new QParameter("oauth_version", "1.0"));
		return list;
	}

	public String getOauth_consumer_secret() {
		return oauth_consumer_secret;
	}

	public String getOauth_callback() {
		return oauth_callback;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public String getOauth_verifier() {
		return oauth_verifier;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
