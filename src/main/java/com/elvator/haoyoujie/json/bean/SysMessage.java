/*
 * Reads every field with the opt* methods, so a missing key gives an empty string or 0 instead of
 * an exception. Apart from the tick flag, the object is read-only.
 */
package com.elvator.haoyoujie.json.bean;

import org.json.JSONObject;

/**
 * A system message: {"id","type","text","format","uid","nick","head","sex","birthyear","timestamp"}.
 * type picks the fixed text the list shows (0 friend request, 2 added you, 12 event cancelled,
 * whose title comes from "format", ...); any other type shows "text".
 */
public class SysMessage {
	private String id;
	private int type;
	private String text;
	private String format;
	private String uid;
	private String nick;
	private String head;
	private String sex;
	private int birthyear;
	private long timestamp;
	/**
	 * Not sent by the server; false for a new object, set while the list is in tick mode and read
	 * to collect the ids to delete.
	 */
	private boolean check;

	public SysMessage(JSONObject obj) {
		id = obj.optString("id");
		type = obj.optInt("type");
		text = obj.optString("text");
		format = obj.optString("format");
		uid = obj.optString("uid");
		nick = obj.optString("nick");
		head = obj.optString("head");
		sex = obj.optString("sex");
		birthyear = obj.optInt("birthyear");
		timestamp = obj.optLong("timestamp");
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getFormat() {
		return format;
	}

	public String getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getHead() {
		return head;
	}

	public String getSex() {
		return sex;
	}

	public int getBirthyear() {
		return birthyear;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
