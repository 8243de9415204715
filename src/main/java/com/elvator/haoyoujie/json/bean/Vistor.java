/*
 * Reads every field with the opt* methods, so a missing key gives an empty string or 0. dateline
 * takes "visittime". ischeck is a local tick flag, not sent by the server, that starts false.
 */
package com.elvator.haoyoujie.json.bean;

import org.json.JSONObject;

/**
 * A visit to my profile: {"name" (the visit's id, used to delete it),"uid","nick","head",
 * "gender","birthyear","visittime" (seconds)}.
 */
public class Vistor {
	private String name;
	private String uid;
	private String nick;
	private String head;
	private String gender;
	private int birthyear;
	private long dateline;
	private boolean ischeck;

	public Vistor(JSONObject obj) {
		name = obj.optString("name");
		uid = obj.optString("uid");
		nick = obj.optString("nick");
		head = obj.optString("head");
		gender = obj.optString("gender");
		birthyear = obj.optInt("birthyear");
		dateline = obj.optLong("visittime");
	}

	public String getName() {
		return name;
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

	public String getGender() {
		return gender;
	}

	public int getBirthyear() {
		return birthyear;
	}

	public long getDateline() {
		return dateline;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
