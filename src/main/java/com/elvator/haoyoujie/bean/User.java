package com.elvator.haoyoujie.bean;

/** A chat contact as stored locally (t_user): uid, nick, avatar and unread count. */
public class User {
	/**
	 * The same uid that Message uses for the other side of a chat.
	 */
	private String uid;
	private String nick;
	private String iconUrl;
	public int unread;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
