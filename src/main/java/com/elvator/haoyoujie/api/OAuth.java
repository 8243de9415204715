/*
 * Builds OAuth 1.0 HMAC-SHA1 signatures. getOauthUrl gathers the request's parameters, adds the
 * oauth_* ones, cuts the url down to its normalised form and calls signature, which signs the
 * normalize output; encode does the percent-encoding for all of them. The static methods keep no
 * state, so QQOAuthUtils calls them directly; an instance holds only the Random for nonces.
 */
package com.elvator.haoyoujie.api;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * OAuth 1.0 request signing (HMAC-SHA1) for WeiboRequest.syncRequest.
 */
public class OAuth {

	private Random random = new Random();

	/**
	 * Signs a request: adds the oauth_* parameters to the request's own (listParam and the url's
	 * query), signs them with the consumer and token secrets, and returns the url without its
	 * query; the signed query string goes into queryString.
	 */
	public String getOauthUrl(String url, String httpMethod, String customKey,
			String customSecrect, String tokenKey, String tokenSecrect,
			String verify, String callbackUrl, List<Parameter> listParam,
			StringBuffer queryString) throws Exception {
		// A copy, so adding the oauth_* parameters leaves the caller's listParam unchanged.
		List<Parameter> params = new ArrayList<Parameter>();
		if (listParam != null) {
			params.addAll(listParam);
		}
		URL u = new URL(url);
		if (u.getQuery() != null) {
			// Pairs without '=' or with an empty name are dropped, as in AsyncHttpClient.
			for (String pair : u.getQuery().split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					params.add(new Parameter(pair.substring(0, i), pair.substring(i + 1)));
				}
			}
		}
		params.add(new Parameter("oauth_version", "1.0"));
		// nextInt(9876599) gives 0 to 9876598, so the nonce runs from 123400 to 9999998.
		params.add(new Parameter("oauth_nonce", String.valueOf(random.nextInt(9876599) + 123400)));
		params.add(new Parameter("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		params.add(new Parameter("oauth_signature_method", "HMAC-SHA1"));
		params.add(new Parameter("oauth_consumer_key", customKey));
		// Optional parameters are added only when non-empty.
		if (callbackUrl != null && callbackUrl.length() > 0) {
			params.add(new Parameter("oauth_callback", callbackUrl));
		}
		if (tokenKey != null && tokenKey.length() > 0) {
			params.add(new Parameter("oauth_token", tokenKey));
		}
		if (verify != null && verify.length() > 0) {
			params.add(new Parameter("oauth_verifier", verify));
		}
		String normalizedUrl = u.getProtocol() + "://" + u.getHost()
				+ ((u.getPort() == -1 || u.getPort() == u.getDefaultPort()) ? "" : ":" + u.getPort())
				+ u.getPath();
		String signature = signature(normalizedUrl, httpMethod, params, customSecrect, tokenSecrect);
		// Appends, so the caller's buffer should start empty; the Base64 signature is encoded
		// because it can hold '+', '/' and '='.
		queryString.append(normalize(params)).append("&oauth_signature=").append(encode(signature));
		return normalizedUrl;
	}

	/**
	 * HMAC-SHA1 over "METHOD&url&params" (each part encoded), keyed by
	 * "consumerSecret&tokenSecret", in Base64.
	 */
	public static String signature(String normalizedUrl, String httpMethod, List<Parameter> params,
			String customSecrect, String tokenSecrect) throws Exception {
		String base = httpMethod.toUpperCase() + "&" + encode(normalizedUrl) + "&"
				+ encode(normalize(params));
		// With no token secret the key ends in '&', e.g. consumer secret "cs" gives "cs&".
		String key = encode(customSecrect) + "&" + (tokenSecrect == null ? "" : encode(tokenSecrect));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		// NO_WRAP keeps line breaks out of the signature.
		return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** Encoded, sorted by name then value, joined as name=value with "&". */
	public static String normalize(List<Parameter> params) throws UnsupportedEncodingException {
		List<Parameter> sorted = new ArrayList<Parameter>();
		for (Parameter p : params) {
			// Encoding comes before sorting, so the order compares encoded strings.
			sorted.add(new Parameter(encode(p.mName), encode(p.mValue)));
		}
		Collections.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (Parameter p : sorted) {
			// The separator goes only before later entries; an empty list gives "".
			sb.append(sb.length() == 0 ? "" : "&").append(p.mName).append("=").append(p.mValue);
		}
		return sb.toString();
	}

	/** RFC 3986 percent-encoding. */
	public static String encode(String s) throws UnsupportedEncodingException {
		if (s == null) {
			// A null name, value or secret becomes empty instead of failing.
			return "";
		}
		// URLEncoder writes space as '+', keeps '*' and encodes '~'; the replacements turn "a b*~"
		// into "a%20b%2A~".
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A")
				.replace("%7E", "~");
	}
}
