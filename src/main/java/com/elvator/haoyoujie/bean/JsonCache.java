package com.elvator.haoyoujie.bean;

/** A server answer (json) kept locally under the url that asked for it. */
public class JsonCache {
	/**
	 * The url is what an answer is looked up by. json is the raw answer text.
	 */
	private String url;
	private String json;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
