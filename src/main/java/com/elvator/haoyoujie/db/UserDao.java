/*
 * Keeps one row per user id in table t_user, holding icon URL, nickname and an unread counter,
 * through the db handle inherited from BaseDao. addOrUpdate calls find first and then either
 * update or add. The unread counter is changed separately through resetUnread and unreadPlus, so a
 * profile refresh leaves it as it is. Lookups read only the first matching row.
 */
package com.elvator.haoyoujie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elvator.haoyoujie.bean.User;
import com.elvator.haoyoujied.util.Log;

public class UserDao extends BaseDao{
	public final static String UID = "_uid";
	public final static String ICON_URL = "icon_url";
	public final static String NICK = "_nick";
	public final static String UN_READ = "un_read";
	public final static String TB_NAME = "t_user";
	
	public UserDao(Context ctx) {
		super(ctx);
	}
	
	public long add(User user){
		ContentValues values = new ContentValues();
		values.put(UID, user.getUid());
		values.put(ICON_URL, user.getIconUrl());
		values.put(NICK, user.getNick());
		values.put(UN_READ, user.unread);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		return db.insert(TB_NAME, null, values);
	}
	
	public long addOrUpdate(User user){
		long ret = 0;
		User u = find(user.getUid());
		// When a row exists, only icon and nick are copied onto the stored user, so the unread
		// count read by find is written back unchanged by update.
		if(u!=null){
			u.setIconUrl(user.getIconUrl());
			u.setNick(user.getNick());
			ret = update(u);
		}else{
			ret = add(user);
		}
		return ret;
	}
	
	public long update(User user){
		ContentValues values = new ContentValues();
		values.put(ICON_URL, user.getIconUrl());
		values.put(NICK, user.getNick());
		values.put(UN_READ, user.unread);
		// Returns the number of rows changed, 0 when no row has this uid.
		return db.update(TB_NAME, values, UID+"=?", new String[]{user.getUid()});
	}
	
	public long resetUnread(String uid){
		ContentValues values = new ContentValues();
		values.put(UN_READ, 0);
		return db.update(TB_NAME, values, UID+"=?", new String[]{uid});
	}
	
	public void unreadPlus(String uid){
		// The increment runs inside SQL, so the current value is never read into Java first; a uid
		// with no row changes nothing.
		String mSql = "update t_user set "+UN_READ+" = ("+UN_READ+"+1)"+" where _uid=?";
		db.execSQL(mSql, new Object[]{uid});
	}
	
	public long del(String uid){
		return db.delete(TB_NAME, UID+"=?", new String[]{uid});
	}
	
	public User find(String uid){
		Cursor cursor = null;
		User user = null;
		try {
			cursor = db.rawQuery("select * from "+TB_NAME+" where _uid=?", new String[]{uid});
			// The loop breaks after the first row, so with duplicate uids only the first is
			// returned, and with no row user stays null.
			while(cursor.moveToNext()){
				user = new User();
				user.setUid(cursor.getString(cursor.getColumnIndex(UID)));
				user.setIconUrl(cursor.getString(cursor.getColumnIndex(ICON_URL)));
				user.setNick(cursor.getString(cursor.getColumnIndex(NICK)));
				user.unread = cursor.getInt(cursor.getColumnIndex(UN_READ));
				break;
			}
		} catch (Exception e) {
			// On an error the method returns whatever user was built so far, which is null if no
			// row was read.
			Log.e(e.getMessage());
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return user;
	}

}
