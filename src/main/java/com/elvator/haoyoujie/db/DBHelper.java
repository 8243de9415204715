/*
 * Opens haoyoujie.db through a single static helper and defines its three tables: messages, users,
 * and JSON cached by URL. getHelper creates the instance lazily under the class lock, so every DAO
 * shares it. A higher DB_VERSION makes onUpgrade drop all three tables and recreate them, losing
 * every stored row.
 */
package com.elvator.haoyoujie.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private DBHelper(Context ctx) {
		super(ctx, "haoyoujie.db", null, DB_VERSION);
	}

	public static final int DB_VERSION = 7;

	private static DBHelper instance;

	/**
	 * Only the first caller's context builds the helper; later contexts are ignored.
	 */
	public static synchronized DBHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// send_time defaults to local time when an insert omits it; the md5 and duration constants
		// name field1 and field2, which fill the gap in this list.
		db.execSQL("create table if not exists " + MessageDao.TB_NAME
				+ " (" + MessageDao.ID
				+ " integer primary key autoincrement," 
				+ MessageDao.SENDER + " text, "
				+ MessageDao.RECEIVER + " text, " 
				+ MessageDao.TEXT_MSG+ " text, "
				+ MessageDao.STATUS + " integer,  "
				+ MessageDao.MSG_TYPE + " integer,"
				+ MessageDao.USER_NAME+" text, "
				+ MessageDao.ICON_URL + " text,"
				+ MessageDao.UUID+ " varchar(100),"
				+ MessageDao.MSG_KIND+ " integer, "
				+ MessageDao.MD5+" text,"
				+ MessageDao.DURATION+" text,"
				+ "field3 text,"
				+ "field4 text,"
				+ "field5 text," 
				+ MessageDao.SEND_TIME
				+ " TIMESTAMP default (datetime('now', 'localtime')))");

		// t_user has no DAO constants; MessageDao uses these literal column names.
		db.execSQL("create table if not exists t_user ("
				+ "_uid varchar(50) primary key," + "field1 text,"
				+ "field2 text," + "field3 text," + "field4 text,"
				+ "field5 text," + "icon_url text, " + "_nick"
				+ " text, " + "un_read integer)");

		db.execSQL("create table if not exists " + JsonCacheDao.TB_NAME + " ("
				+ JsonCacheDao.URL + " text primary key," + "field1 text,"
				+ "field2 text," + "field3 text," + "field4 text,"
				+ "field5 text," + JsonCacheDao.JSON + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + MessageDao.TB_NAME);
		db.execSQL("drop table if exists t_user");
		db.execSQL("drop table if exists " + JsonCacheDao.TB_NAME);
		onCreate(db);
	}
}
