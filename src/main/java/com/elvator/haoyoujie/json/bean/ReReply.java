/*
 * A reply built either from a server object or field by field, and read through its four getters.
 */
package com.elvator.haoyoujie.json.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** A reply to an event comment (Reply), with the same fields as the comment. */
public class ReReply {

	private String id; // 回复id
	private String origtext; // 回复内容
	private int mcount;
	private String nick; // 用户昵称
	private String uid; // 作者的UID
	private String head; // 用户头像地址
	private long timestamp; // 发表时间戳

	public ReReply(JSONObject obj) {
		// getString and getLong throw on a missing key, and the catch then leaves that field and
		// every later one at null or 0.
		try {
			id = obj.getString("id");
			origtext = obj.getString("origtext");
			// Read with optInt, so a missing count gives 0 instead of an exception.
			mcount = obj.optInt("mcount");
			nick = obj.getString("nick");
			uid = obj.getString("uid");
			head = obj.getString("head");
			timestamp = obj.getLong("timestamp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ReReply(String id, String origtext, int mcount, String nick, String uid, String head, long timestamp) {
		this.id = id;
		this.origtext = origtext;
		this.mcount = mcount;
		this.nick = nick;
		this.uid = uid;
		this.head = head;
		this.timestamp = timestamp;
	}

	public String getOrigtext() {
		return origtext;
	}

	public String getNick() {
		return nick;
	}

	public String getHead() {
		return head;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
