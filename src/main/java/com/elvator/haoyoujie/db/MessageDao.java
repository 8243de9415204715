/*
 * Stores chat messages in t_message and maps rows back into Message objects, encrypting the text
 * column with DES in add and decrypting it on every read with the same key string. Rows are
 * updated by uuid, row id or file md5 (kept in field1), and deleted by sender and receiver, uuid,
 * id or sender. Status 8 rows are left out of paged history, its count, unread lists and the
 * conversation list. Conversation summaries join t_user on the receiver to add nickname, avatar
 * and that user's un_read counter, which delSenderMsg resets to 0.
 */
package com.elvator.haoyoujie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elvator.haoyoujie.bean.Message;
import com.elvator.haoyoujied.util.DesUtils;
import com.elvator.haoyoujied.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MessageDao extends BaseDao {
	public static final String TB_NAME = "t_message";
	public static final String ID = "_id";
	public static final String UUID = "_uuid";
	public static final String SENDER = "_sender";
	public static final String RECEIVER = "_receiver";
	public static final String TEXT_MSG = "text_msg";
	public static final String STATUS = "_status";
	public static final String SEND_TIME = "send_time";
	public static final String MSG_TYPE = "msg_type";
	public static final String USER_NAME = "user_name";
	public static final String ICON_URL = "icon_url";
	/**
	 * Duration is kept in the generic column field2, matching Message's field2.
	 */
	public static final String DURATION ="field2";
	public static final String MSG_KIND="msg_kind";
	/**
	 * The file md5 is kept in column field1, matching Message's field1.
	 */
	public static final String MD5="field1";
	public MessageDao(Context ctx) {
		super(ctx);
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 * @return long id 插入成功的记录号
	 */
	public long add(Message msg) {

		ContentValues cv = new ContentValues();
		cv.put(SENDER, msg.getSender());
		cv.put(UUID, msg.getUuid());
		cv.put(RECEIVER, msg.getReceiver());
		cv.put(STATUS, msg.getStatus());
		// Text must be decrypted with this same key string, as every read here does; a different
		// key would not restore it.
		cv.put(TEXT_MSG, DesUtils.encryptDES(msg.getTextMsg(), "CHANGEME"));
		// Setting send_time here replaces the column's local-time default; a null send time throws
		// before the insert.
		cv.put(SEND_TIME, msg.getSendTime().toString());
		cv.put(MSG_TYPE, msg.getMsgType());
		cv.put(USER_NAME, msg.getUserName());
		cv.put(ICON_URL, msg.getIconUrl());
		cv.put(MSG_KIND, msg.getMsgKind());
		cv.put(MD5, msg.getField1());
		cv.put(DURATION, msg.getField2());
		// insert yields -1 rather than throwing when the row cannot be written.
		return db.insert(TB_NAME, null, cv);
	}

	/**
	 * Sets only status on every row with msg's uuid and returns how many rows changed, 0 when none
	 * match.
	 */
	public long update(Message msg) {
		ContentValues cv = new ContentValues();
		cv.put(STATUS, msg.getStatus());
		return db.update(TB_NAME, cv, UUID + "=?",
				new String[] { msg.getUuid() + "" });
	}

	/**
	 * Keys on the autoincrement _id, so at most one row changes.
	 */
	public long updateById(Message msg) {
		ContentValues cv = new ContentValues();
		cv.put(STATUS, msg.getStatus());
		return db.update(TB_NAME, cv, ID + "=?",
				new String[] { msg.getId() + "" });
	}

	/**
	 * Same status update as update, without converting the uuid to a string first.
	 */
	public long updateReaded(Message msg) {
		ContentValues cv = new ContentValues();
		cv.put(STATUS, msg.getStatus());
		return db.update(TB_NAME, cv, UUID + "=?", new String[] { msg.getUuid() });
	}

	/**
	 * 修改消息状态
	 * 
	 * @param id
	 * @param status
	 * @return
	 */
	public long changeStatus(long id, int status) {
		// Same effect as updateById, with the id and status passed directly.
		ContentValues cv = new ContentValues();
		cv.put(STATUS, status);
		return db.update(TB_NAME, cv, ID + "=?", new String[] { id + "" });
	}
	
	/**
	 * Sets kind, status and send time on every row whose field1 equals msg's md5 in lower case.
	 * The match is case-sensitive, so a row holding upper-case hex is not changed, and a null
	 * field1 throws.
	 */
	public long updateMsgKindByFileMd5(Message msg){
		ContentValues cv = new ContentValues();
		cv.put(MSG_KIND, msg.getMsgKind());
		cv.put(STATUS,msg.getStatus());
		cv.put(SEND_TIME, msg.getSendTime());
		return db.update(TB_NAME, cv, MD5 + "=?", new String[] { msg.getField1().toLowerCase()});
	}

	/**
	 * Returns the row with this uuid as a Message, or null when none matches or any step throws;
	 * the error is logged.
	 */
	public Message findByUuid(String uuid) {
		String sql = "select * from " + TB_NAME + " where " + UUID + "=?";
		Cursor c = null;
		Message msg = null;
		try {
			c = db.rawQuery(sql, new String[] { uuid });
			if (c != null && c.moveToFirst()) {
				msg = new Message();
				msg.setId(c.getLong((c.getColumnIndex(ID))));
				msg.setUuid(c.getString(c.getColumnIndex(UUID)));
				msg.setSender(c.getString(c.getColumnIndex(SENDER)));
				msg.setReceiver(c.getString(c.getColumnIndex(RECEIVER)));
				msg.setTextMsg(DesUtils.decryptDES(c.getString(c.getColumnIndex(TEXT_MSG)), "CHANGEME"));
				msg.setStatus(c.getInt(c.getColumnIndex(STATUS)));
				// getLong asks SQLite for an integer, so text in send_time is converted to its
				// leading integer; that number is kept as its decimal string.
				Long time= c.getLong(c.getColumnIndex(SEND_TIME));
				msg.setSendTime(String.valueOf(time));
				msg.setMsgType(c.getInt(c.getColumnIndex(MSG_TYPE)));
				msg.setUserName(c.getString(c.getColumnIndex(USER_NAME)));
				msg.setIconUrl(c.getString(c.getColumnIndex(ICON_URL)));
				msg.setMsgKind(c.getInt(c.getColumnIndex(MSG_KIND)));
				msg.setField1(c.getString(c.getColumnIndex(MD5)));
				msg.setField2(c.getString(c.getColumnIndex(DURATION)));
			}
		} catch (Exception e) {
			Log.e(e.getMessage());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return msg;
	}
	
	/**
	 * Finds the first row with this md5 whose status is either the given one or 1, mapped as in
	 * findByUuid; returns null on no match or error.
	 */
	public Message findByMd5AndStatus(String md5,int status) {
		String sql = "select * from " + TB_NAME + " where (" + MD5 + "=? and " + STATUS + "=?) " + " or " + "(" + MD5 + "=? and " + STATUS + "=?)";
		Cursor c = null;
		Message msg = null;
		try {
			// The fourth argument pins the second branch to status 1 whatever status is passed,
			// e.g. status 7 matches 7 or 1.
			c = db.rawQuery(sql, new String[] { md5,status+"",md5,"1" });
			if (c != null && c.moveToFirst()) {
				msg = new Message();
				msg.setId(c.getLong((c.getColumnIndex(ID))));
				msg.setUuid(c.getString(c.getColumnIndex(UUID)));
				msg.setSender(c.getString(c.getColumnIndex(SENDER)));
				msg.setReceiver(c.getString(c.getColumnIndex(RECEIVER)));
				msg.setTextMsg(DesUtils.decryptDES(c.getString(c.getColumnIndex(TEXT_MSG)), "CHANGEME"));
				msg.setStatus(c.getInt(c.getColumnIndex(STATUS)));
				Long time= c.getLong(c.getColumnIndex(SEND_TIME));
				msg.setSendTime(String.valueOf(time));
				msg.setMsgType(c.getInt(c.getColumnIndex(MSG_TYPE)));
				msg.setUserName(c.getString(c.getColumnIndex(USER_NAME)));
				msg.setIconUrl(c.getString(c.getColumnIndex(ICON_URL)));
				msg.setMsgKind(c.getInt(c.getColumnIndex(MSG_KIND)));
				msg.setField1(c.getString(c.getColumnIndex(MD5)));
				msg.setField2(c.getString(c.getColumnIndex(DURATION)));
			}
		} catch (Exception e) {
			Log.e(e.getMessage());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return msg;
	}
	/**
	 * Returns one Message: the first row in SQLite's scan order (there is no order by) whose md5
	 * matches and whose status is 7, 8 or 1; returns null on no match or error.
	 */
	public Message findAllByMd5(String md5) {
		String sql = "select * from " + TB_NAME + " where (" + MD5 + "=? and " + STATUS + "=?)" + " or " + "(" + MD5 + "=? and " + STATUS + "=?)"+ " or " + "(" + MD5 + "=? and " + STATUS + "=?)";
		Cursor c = null;
		Message msg = null;
		try {
			c = db.rawQuery(sql, new String[] { md5,"7",md5,"8",md5,"1" });
			if (c != null && c.moveToFirst()) {
				msg = new Message();
				msg.setId(c.getLong((c.getColumnIndex(ID))));
				msg.setUuid(c.getString(c.getColumnIndex(UUID)));
				msg.setSender(c.getString(c.getColumnIndex(SENDER)));
				msg.setReceiver(c.getString(c.getColumnIndex(RECEIVER)));
				msg.setTextMsg(DesUtils.decryptDES(c.getString(c.getColumnIndex(TEXT_MSG)), "CHANGEME"));
				msg.setStatus(c.getInt(c.getColumnIndex(STATUS)));
				Long time= c.getLong(c.getColumnIndex(SEND_TIME));
				msg.setSendTime(String.valueOf(time));
				msg.setMsgType(c.getInt(c.getColumnIndex(MSG_TYPE)));
				msg.setUserName(c.getString(c.getColumnIndex(USER_NAME)));
				msg.setIconUrl(c.getString(c.getColumnIndex(ICON_URL)));
				msg.setMsgKind(c.getInt(c.getColumnIndex(MSG_KIND)));
				msg.setField1(c.getString(c.getColumnIndex(MD5)));
				msg.setField2(c.getString(c.getColumnIndex(DURATION)));
			}
		} catch (Exception e) {
			Log.e(e.getMessage());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return msg;
	}

	/**
	 * Deletes only the sender-to-receiver direction of a conversation and returns the number of
	 * rows removed.
	 */
	public long del(String sender, String receiver) {
		return db.delete(TB_NAME,
				SENDER + "=? and " + RECEIVER + "=?", new String[] { sender, receiver });
	}
	
	public long delByUUID(String uuid) {
		return db.delete(TB_NAME,UUID + "=?", new String[] { uuid });
	}
	
	/**
	 * Resets un_read and deletes sender's messages in one transaction. If either step throws,
	 * setTransactionSuccessful is skipped, endTransaction rolls both back, and the exception
	 * reaches the caller. Returns the number of rows deleted.
	 */
	public long delSenderMsg(String sender){
		String sql="select "+RECEIVER+" from "+TB_NAME+" where "+SENDER+"=?";
		db.beginTransaction();
		long rs = 0;
		try {
			Cursor c=db.rawQuery(sql, new String[]{sender});
			// A receiver found in several messages is reset once per message, with the same
			// result.
			while(c.moveToNext()){
				String rec=c.getString(c.getColumnIndex(RECEIVER));
				ContentValues cv=new ContentValues();
				cv.put("un_read", 0);
				db.update("t_user", cv, "_uid=?", new String[]{rec});
			}
			// The delete must follow the loop, since the receivers to reset are read from the rows
			// it removes.
			rs = db.delete(TB_NAME, SENDER + "=?",
					new String[] { sender });
			db.setTransactionSuccessful();
		} finally {

			db.endTransaction();
		}
		return rs;
	}

	public long del(long id) {
		return db.delete(TB_NAME, ID + "=?", new String[] { id + "" });
	}

	/**
	 * 聊天详细
	 * 
	 * @param sender
	 * @param receiver
	 * @param pageNow
	 * @return
	 */
	public List<Message> query(String sender, String receiver, int pageNow) {
		// Logs the page's row range, e.g. page 2 logs 10,20.
		Log.e("Page:" + ((pageNow - 1) * 10) + ","
				+ (pageNow * 10));

		List<Message> msgs = new LinkedList<Message>();
		Cursor c = null;
		try {
			// Sorts newest first by _id and skips status 8; the limit "offset,10" gives page p the
			// rows from (p-1)*10 onward, e.g. page 3 → "20,10" → rows 20 to 29.
			c = db.query(TB_NAME, null, SENDER + "=? and " + RECEIVER + "=? and "+STATUS+"!=8",
					new String[] { sender, receiver }, null, null, ID
							+ " desc",
					(pageNow - 1) * 10 + ","
							+ 10);
			while (c != null && c.moveToNext()) {
				Message msg = new Message();
				msg.setId(c.getLong((c.getColumnIndex(ID))));
				msg.setUuid(c.getString(c.getColumnIndex(UUID)));
				msg.setSender(c.getString(c.getColumnIndex(SENDER)));
				msg.setReceiver(c.getString(c.getColumnIndex(RECEIVER)));
				msg.setTextMsg(DesUtils.decryptDES(c.getString(c.getColumnIndex(TEXT_MSG)), "CHANGEME"));
				msg.setStatus(c.getInt(c.getColumnIndex(STATUS)));
				Long time= c.getLong(c.getColumnIndex(SEND_TIME));
				msg.setSendTime(String.valueOf(time));
				msg.setMsgType(c.getInt(c.getColumnIndex(MSG_TYPE)));
				msg.setUserName(c.getString(c.getColumnIndex(USER_NAME)));
				msg.setIconUrl(c.getString(c.getColumnIndex(ICON_URL)));
				msg.setMsgKind(c.getInt(c.getColumnIndex(MSG_KIND)));
				msg.setField1(c.getString(c.getColumnIndex(MD5)));
				msg.setField2(c.getString(c.getColumnIndex(DURATION)));
				msgs.add(msg);
			}
			// Only page 1 is flipped to oldest first; later pages stay newest first.
			if (!msgs.isEmpty() && pageNow == 1) {// 显示时，排列顺序需与数据库取出顺序相反
				Collections.reverse(msgs);
			}
		} catch (Exception e) {
			// On error, the rows mapped so far are still returned.
			Log.e(e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return msgs;
	}
	/**
	 * 查询所有对方发送给自己但自己未读的消息
	 * @param sender
	 * @param receiver
	 * @return
	 */
	public List<Message> queryMyUnRead(String sender, String receiver) {
		List<Message> msgs = new ArrayList<Message>();
		Cursor c = null;
		try {
			// Returns only status 0 rows that carry a uuid, in no set order since there is no
			// order by.
			String sql="select * from "+TB_NAME+" where "+SENDER+"=? and "+RECEIVER+"=? and "+STATUS+"=0 and "+UUID+" is not null and "+STATUS+"!=8";
			c = db.rawQuery(sql, new String[] { sender, receiver});
			while (c != null && c.moveToNext()) {
				Message msg = new Message();
				msg.setId(c.getLong((c.getColumnIndex(ID))));
				msg.setUuid(c.getString(c.getColumnIndex(UUID)));
				msg.setSender(c.getString(c.getColumnIndex(SENDER)));
				msg.setReceiver(c.getString(c.getColumnIndex(RECEIVER)));
				msg.setTextMsg(DesUtils.decryptDES(c.getString(c.getColumnIndex(TEXT_MSG)), "CHANGEME"));
				msg.setStatus(c.getInt(c.getColumnIndex(STATUS)));
				Long time= c.getLong(c.getColumnIndex(SEND_TIME));
				msg.setSendTime(String.valueOf(time));
				msg.setMsgType(c.getInt(c.getColumnIndex(MSG_TYPE)));
				msg.setUserName(c.getString(c.getColumnIndex(USER_NAME)));
				msg.setIconUrl(c.getString(c.getColumnIndex(ICON_URL)));
				msg.setMsgKind(c.getInt(c.getColumnIndex(MSG_KIND)));
				msg.setField1(c.getString(c.getColumnIndex(MD5)));
				msg.setField2(c.getString(c.getColumnIndex(DURATION)));
				msgs.add(msg);
			}
			
		} catch (Exception e) {
			Log.e(e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return msgs;
	}
	/**
	 * 查询消息分页所需的记录数
	 * 
	 * @param sender
	 * @param receiver
	 * @return
	 */
	public long queryTotal(String sender, String receiver) {
		Cursor c = null;
		long rs= 0;
		try {
			// Counts the same rows that query pages through, so a caller needs ceil(total/10)
			// pages, e.g. 25 rows give 3.
			String sql="select count("+ID+") total from "+TB_NAME+" where "+SENDER+"=? and "+RECEIVER+"=? and "+STATUS+"!=8";
			c=db.rawQuery(sql, new String[]{sender,receiver});
			// count yields one row even with no matches, giving 0; any exception also leaves 0.
			c.moveToFirst();
			rs=c.getLong(c.getColumnIndex("total"));
		}catch(Exception e){
			Log.e(e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			} 
		}
		return rs;
	}

	/**
	 * 查询最近聊天
	 * 
	 * @param uid
	 * @return
	 */
	public List<Message> queryLastChatList(String uid) {
		List<Message> list = new LinkedList<Message>();
		Cursor c = null;
		// m picks each receiver's highest _id among uid's sent rows, excluding status 8; joining
		// msg on that id gives the latest message per conversation, and joining t_user on the
		// receiver adds the user. Receivers without a t_user row are dropped, and rows come newest
		// send_time first.
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		// icon_url and the nickname, aliased user_name, come from t_user, not from the message
		// row.
		sql.append("u._uid,msg."+MSG_KIND+",u.un_read, u.icon_url,u._nick " + USER_NAME + ",msg." + ID + ",msg."
				+ SENDER + ", msg." + RECEIVER + ",  msg." + TEXT_MSG + ",msg."
				+ STATUS + ",msg." + MSG_TYPE + ", msg." + SEND_TIME);
		sql.append("  from ");
		sql.append("t_user u, ");
		sql.append(" (select " + RECEIVER + ", max(" + ID + ") id from "
				+ TB_NAME + " where " + SENDER + "=?" + " and "+STATUS+"!=8"+" group by " + RECEIVER
				+ ") m, " + TB_NAME + " msg");
		sql.append(" where ");
		sql.append("u._uid= m." + RECEIVER + " and m.id = msg."
				+ ID + " order by " + SEND_TIME + " desc");
		Log.d("SQL:" + sql.toString());
		try {
			c = db.rawQuery(sql.toString(), new String[] { uid });
			while (c != null && c.moveToNext()) {
				Message msg = new Message();
				msg.setId(c.getLong((c.getColumnIndex(ID))));
				msg.setSender(c.getString(c.getColumnIndex(SENDER)));
				msg.setReceiver(c.getString(c.getColumnIndex(RECEIVER)));
				msg.setTextMsg(DesUtils.decryptDES(c.getString(c.getColumnIndex(TEXT_MSG)), "CHANGEME"));
				msg.setStatus(c.getInt(c.getColumnIndex(STATUS)));
				Long time= c.getLong(c.getColumnIndex(SEND_TIME));
				msg.setSendTime(String.valueOf(time));
				msg.setMsgType(c.getInt(c.getColumnIndex(MSG_TYPE)));
				msg.setUserName(c.getString(c.getColumnIndex(USER_NAME)));
				msg.setIconUrl(c.getString(c.getColumnIndex(ICON_URL)));
				// un_read goes into the public receiverUnread field; uuid, md5 and duration are
				// not selected and stay unset.
				msg.receiverUnread=c.getInt(c.getColumnIndex("un_read"));
				msg.setMsgKind(c.getInt(c.getColumnIndex(MSG_KIND)));
				list.add(msg);
			}
		} catch (Exception e) {
			Log.e(e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	/**
	 * Sums un_read over the users in the conversation list, but status 8 messages are not excluded
	 * here, so a user whose only messages have status 8 still counts.
	 */
	public long queryUnreadCount(String uid) {
		Cursor c = null;
		long rs=0;
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append("sum(u.un_read) count");
		sql.append(" from ");
		sql.append("t_user u, ");
		sql.append(" (select " + RECEIVER + ", max(" + ID + ") id from "
				+ MessageDao.TB_NAME + " where " + MessageDao.SENDER + "=? group by "
				+ MessageDao.RECEIVER + ") m, " + MessageDao.TB_NAME + " msg");
		sql.append(" where ");
		sql.append("u._uid= m." + MessageDao.RECEIVER + " and m.id = msg."
				+ MessageDao.ID + " order by " + MessageDao.SEND_TIME + " desc");
		Log.d("SQL:" + sql.toString());
		try {
			c = db.rawQuery(sql.toString(), new String[] { uid });
			if(c.moveToFirst()){
				// sum over no rows is NULL, which getLong reads as 0.
				rs=c.getLong(c.getColumnIndex("count"));
			}
			Log.e("未读取数目："+rs);
		} catch (Exception e) {
			Log.e(e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rs;
	}
}
