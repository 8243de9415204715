package com.elvator.haoyoujie.bean;

import java.io.Serializable;

/**
 * A chat message as stored in t_message. sender is this user's uid and receiver the other side's,
 * whichever way the message went; msgType 0 is sent, 1 received. msgKind: 0 text, 1/17 picture,
 * 4/20/99 voice (textMsg then holds the file path, field1 the file's md5, field2 the seconds).
 * status: 0 unread, 1 sending, 2 sent, 3 read by the other side, 4 failed, 5 read receipt sent,
 * 6 file ready, 7 downloading, 8 voice still downloading, 10 waiting to download. sendTime is in
 * milliseconds, as text.
 */
public class Message implements Serializable {
	/**
	 * Fixed, so the serialized form stays readable when fields are added. Change it only for an
	 * incompatible change.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String uuid;
	private String sender;
	private String receiver;
	/**
	 * For voice messages this holds the file path, not text.
	 */
	private String textMsg;
	private int status;
	/**
	 * Milliseconds as text, so compare them as numbers: as strings "999" sorts after "1000".
	 */
	private String sendTime;
	/**
	 * Only this field gives the direction, because sender is always this user.
	 */
	private int msgType;
	private String userName;
	private String iconUrl;
	private int msgKind;
	private String field1;
	private String field2;
	private boolean play;
	/** Download progress (0-100) shown while a file is fetched. */
	public int progress;
	/** Unread count of the contact, shown in the recent contacts list. */
	public int receiverUnread;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getTextMsg() {
		return textMsg;
	}

	public void setTextMsg(String textMsg) {
		this.textMsg = textMsg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getMsgKind() {
		return msgKind;
	}

	public void setMsgKind(int msgKind) {
		this.msgKind = msgKind;
	}

	public String getField1() {
		return field1;
	}

	public void setField1(String field1) {
		this.field1 = field1;
	}

	public String getField2() {
		return field2;
	}

	public void setField2(String field2) {
		this.field2 = field2;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}
}
