package com.elvator.haoyoujie.json.bean;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post (动态), or a reply to one, as the server sends it:
 * {"id","uid","nick","head","origtext","timestamp" (seconds),"image","location","from",
 * "praisenum","mcount" (replies),"count" (copies),"type" (2: the source post was deleted),"hide",
 * "source":{"id","nick","origtext","image"} (a post that refers to another), "replylist":[...]}.
 * A post with a source, or of type 2, is a copy (转发).
 * Replies are Weibo too; their own "subreply":{"data":[...]} holds the replies to them.
 */
public class Weibo {
	private String id;
	private String uid;
	private String nick;
	private String head;
	private String content;
	private String timestamp;
	private String image;
	private String location;
	private String from;
	private int praiseNum;
	private int replyCount;
	private int copyCount;
	private int type;
	private int hide;
	private boolean copy;
	private String srcId;
	private String srcNick;
	private String srcText;
	private String srcImage;
	/**
	 * Starts as an empty list, so getSubList is not null unless setSubList is given null.
	 */
	private List<Weibo> subList = new LinkedList<Weibo>();
	/**
	 * Display state only. It is not read from JSON.
	 */
	private boolean showOpt;

	public Weibo() {
	}

	public Weibo(JSONObject obj) {
		id = obj.optString("id");
		uid = obj.optString("uid");
		nick = obj.optString("nick");
		head = obj.optString("head");
		content = obj.optString("origtext");
		// The timestamp is kept as text, and is "0" when absent.
		timestamp = obj.optString("timestamp", "0");
		image = obj.optString("image");
		location = obj.optString("location");
		from = obj.optString("from");
		praiseNum = obj.optInt("praisenum");
		replyCount = obj.optInt("mcount");
		copyCount = obj.optInt("count");
		type = obj.optInt("type");
		hide = obj.optInt("hide");
		// a copy shows its source post, or (type 2) that the source was deleted
		copy = type == 2;
		JSONObject src = obj.optJSONObject("source");
		// A source alone marks a copy, whatever its type.
		if (src != null) {
			copy = true;
			srcId = src.optString("id");
			srcNick = src.optString("nick");
			srcText = src.optString("origtext");
			srcImage = src.optString("image");
		}
		JSONArray replies = obj.optJSONArray("replylist");
		// a reply holds its own replies as json.bean.Reply does: "subreply":{"data":[...]}
		JSONObject sub = obj.optJSONObject("subreply");
		// "replylist" wins over "subreply". With neither present, subList stays empty.
		if (replies == null && sub != null) {
			replies = sub.optJSONArray("data");
		}
		if (replies != null) {
			subList = constructReplyList(replies);
		}
	}

	/** 1 when the list answer {"data":{"hasnext":..}} says there is nothing more to load. */
	public static int getHasNext(String res) {
		try {
			// A missing "hasnext", a missing "data" or an answer that cannot be parsed all give 1,
			// which reads as nothing more to load.
			return new JSONObject(res).getJSONObject("data").optInt("hasnext", 1);
		} catch (JSONException e) {
			return 1;
		}
	}

	/** The posts of a list answer: {"ret":0,"data":{"hasnext":0,"info":[post...]}}. */
	public static List<Weibo> constructWeiboList(String res) {
		try {
			// Any parse failure or missing "info" gives an empty list, never null.
			JSONObject data = new JSONObject(res).optJSONObject("data");
			if (data != null && data.optJSONArray("info") != null) {
				return constructReplyList(data.getJSONArray("info"));
			}
		} catch (JSONException e) {
		}
		return new LinkedList<Weibo>();
	}

	/** My replies (each with the "source" post it answers): {"ret":0,"count":n,"data":{"info":[...]}}. */
	public static List<Weibo> constructMyReplyList(String res) {
		// This answer has the same shape as a post list, so the same parser reads it.
		return constructWeiboList(res);
	}

	public static List<Weibo> constructReplyList(JSONArray arr) {
		List<Weibo> list = new LinkedList<Weibo>();
		for (int i = 0; i < arr.length(); i++) {
			// Entries that are not objects are skipped.
			JSONObject o = arr.optJSONObject(i);
			if (o != null) {
				list.add(new Weibo(o));
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getImage() {
		return image;
	}

	public String getLocation() {
		return location;
	}

	public String getFrom() {
		return from;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public int getCopyCount() {
		return copyCount;
	}

	public int getType() {
		return type;
	}

	public int getHide() {
		return hide;
	}

	public boolean isCopy() {
		return copy;
	}

	public String getSrcId() {
		return srcId;
	}

	public String getSrcNick() {
		return srcNick;
	}

	public String getSrcText() {
		return srcText;
	}

	public String getSrcImage() {
		return srcImage;
	}

	public List<Weibo> getSubList() {
		return subList;
	}

	public void setSubList(List<Weibo> subList) {
		this.subList = subList;
	}

	public boolean isShowOpt() {
		return showOpt;
	}

	public void setShowOpt(boolean showOpt) {
		this.showOpt = showOpt;
	}
}
