/*
 * Hands each DAO subclass the shared helper's writable database in db, after waiting out locks
 * held by other threads.
 */
package com.elvator.haoyoujie.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvator.haoyoujied.util.Log;

public abstract class BaseDao {
	SQLiteDatabase db;
	DBHelper dbHelper;

	public BaseDao(Context ctx) {
		dbHelper = DBHelper.getHelper(ctx);
		// Rechecks every 10 ms; an interrupt is logged and the wait continues.
		while ((db = dbHelper.getWritableDatabase()).isDbLockedByOtherThreads()) {
			Log.w("db is locked by other threads!");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Log.e(e.getMessage());
			}
		}
	}
}
