/*
 * Stand-in for the Sina weibo SDK's request parameters (com.weibo.net.WeiboParameters).
 */
package com.weibo.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

	private Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	public String getValue(String key) {
		return values.get(key);
	}
}
