package com.elvator.haoyoujie.api.utils;

import java.util.ArrayList;
import java.util.List;

import com.elvator.haoyoujie.api.OAuth;
import com.elvator.haoyoujie.api.Parameter;
import com.tencent.weibo.beans.QParameter;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.QHttpClient;

/**
 * The app's Tencent weibo sign-in: one OAuth state with the app's consumer key, the client that
 * turns the authorised request token into an access token, request signing, and sharing.
 */
public class QQOAuthUtils {

	private static final String CONSUMER_KEY = "YOUR_QQ_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_QQ_CONSUMER_SECRET";
	private static final String CALLBACK = "haoyoujie://QQOauth";

	/**
	 * One shared instance keeps the request token from authorize() in place until accessToken()
	 * runs on it.
	 */
	private static QQOAuthUtils instance;

	/**
	 * Each OAuth step replaces this object, so it carries the token state from one step to the
	 * next.
	 */
	private com.tencent.weibo.beans.OAuth oauth = new com.tencent.weibo.beans.OAuth(
			CONSUMER_KEY, CONSUMER_SECRET, CALLBACK);
	private OAuthClient auth = new OAuthClient();
	private QHttpClient http = new QHttpClient();

	public static synchronized QQOAuthUtils getInstance() {
		if (instance == null) {
			instance = new QQOAuthUtils();
		}
		return instance;
	}

	public com.tencent.weibo.beans.OAuth getOauth() {
		return oauth;
	}

	public OAuthClient getAuth() {
		return auth;
	}

	/**
	 * Gets a request token and the user's authorisation of it; returns the callback address with
	 * oauth_token and oauth_verifier, as QQOauth reads it.
	 */
	public String authorize() throws Exception {
		// Must come first. accessToken() relies on the request token and verifier this sets.
		oauth = auth.requestToken(oauth);
		String verifier = auth.authorize(oauth);
		// Token and verifier are encoded so the callback address parses back into both values.
		return oauth.getOauth_callback() + "?oauth_token=" + OAuth.encode(oauth.getOauth_token())
				+ "&oauth_verifier=" + OAuth.encode(verifier);
	}

	/** Exchanges the authorised request token (with its verifier) for the access token. */
	public com.tencent.weibo.beans.OAuth accessToken() throws Exception {
		// Only valid after authorize() on this same instance.
		oauth = auth.accessToken(oauth);
		return oauth;
	}

	/** The query string of parameters signed (HMAC-SHA1) with the consumer and token secrets. */
	public String getOauthParams(String url, String httpMethod, String consumerSecret,
			String tokenSecret, List<QParameter> parameters) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		for (QParameter p : parameters) {
			// A null value becomes "", so every Parameter has a value.
			params.add(new Parameter(p.getName(), p.getValue() == null ? "" : p.getValue()));
		}
		// url must carry no query, because it is signed as the normalized url.
		String signature = OAuth.signature(url, httpMethod, params, consumerSecret, tokenSecret);
		return OAuth.normalize(params) + "&oauth_signature=" + OAuth.encode(signature);
	}

	/** Posts text with a picture (by its address) to the signed-in user's Tencent weibo. */
	public String shareTencent(String content, String picUrl) throws Exception {
		String url = "https://open.t.qq.com/api/t/add_pic_url";
		List<QParameter> parameters = new ArrayList<QParameter>();
		// The order of addition does not matter, since normalize sorts the parameters before
		// signing.
		parameters.addAll(oauth.getTokenParams());
		parameters.add(new QParameter("format", "json"));
		parameters.add(new QParameter("content", content));
		parameters.add(new QParameter("pic_url", picUrl));
		// The signed method must match the one httpGet sends, or the signature fails.
		String queryString = getOauthParams(url, "GET", oauth.getOauth_consumer_secret(),
				oauth.getOauth_token_secret(), parameters);
		return http.httpGet(url, queryString);
	}
}
