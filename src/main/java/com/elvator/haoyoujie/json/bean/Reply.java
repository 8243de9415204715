/*
 * Holds one reply parsed from a JSON object, along with its nested replies built as ReReply
 * objects from subreply.data. The JSON constructor fills the fields in order and catches
 * JSONException. A missing or mistyped key therefore stops parsing there and leaves that field and
 * the ones after it at their defaults. The no-argument constructor and the setters build an
 * instance by hand. isRe is false after parsing and changes only through setRe.
 */
package com.elvator.haoyoujie.json.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reply {

	private String id; // 微博id
	private String origtext; // 微博内容
	private int mcount; // 转发的数量
	private String nick; // 用户昵称
	private String uid; // 微博作者的UID
	private String head; // 用户头像地址
	private long timestamp; // 发表时间戳
	private boolean isRe;
	private List<ReReply> reReplyList;

	public Reply(JSONObject obj) {
		try {
			id = obj.getString("id");
			origtext = obj.getString("origtext");
			mcount = obj.getInt("mcount");
			nick = obj.getString("nick");
			uid = obj.getString("uid");
			head = obj.getString("head");
			timestamp = obj.getLong("timestamp");
			isRe = false;
			// The list is created before the nested data is read, so a failure in subreply leaves
			// it empty or partly filled rather than null.
			reReplyList = new ArrayList<ReReply>();
			// If subreply or its data array is absent, the exception ends parsing here; entries
			// parsed before a bad one stay in the list.
			JSONArray arr = obj.getJSONObject("subreply").getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				reReplyList.add(new ReReply(arr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Reply(){
		
	}
	
	public boolean isRe() {
		return isRe;
	}

	public void setRe(boolean isRe) {
		this.isRe = isRe;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrigtext() {
		return origtext;
	}

	public void setOrigtext(String origtext) {
		this.origtext = origtext;
	}

	public int getMcount() {
		return mcount;
	}

	public void setMcount(int mcount) {
		this.mcount = mcount;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public List<ReReply> getReReplyList() {
		return reReplyList;
	}

	public void setReReplyList(List<ReReply> reReplyList) {
		this.reReplyList = reReplyList;
	}

}
