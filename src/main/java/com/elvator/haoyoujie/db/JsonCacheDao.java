/*
 * Caches JSON text in t_json_cache with one row per URL, the primary key. addOrUpdate looks the
 * URL up with find, then either updates that row's JSON or inserts a new row.
 */
package com.elvator.haoyoujie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elvator.haoyoujie.bean.JsonCache;
import com.elvator.haoyoujied.util.Log;

public class JsonCacheDao extends BaseDao {
	public static final String TB_NAME = "t_json_cache";
	public static final String URL = "_url";
	public static final String JSON = "_json";

	public JsonCacheDao(Context ctx) {
		super(ctx);
	}

	public long add(JsonCache json) {
		ContentValues cv = new ContentValues();
		cv.put(URL, json.getUrl());
		cv.put(JSON, json.getJson());
		// Returns the new row id, or -1 if the insert fails, as it does for a URL already stored.
		return db.insert(TB_NAME, null, cv);
	}

	public void addOrUpdate(JsonCache json) {
		JsonCache j = find(json.getUrl());
		if (j != null) {
			update(json);
		} else {
			add(json);
		}
	}

	public long update(JsonCache json) {
		ContentValues cv = new ContentValues();
		cv.put(JSON, json.getJson());
		// Changes only the JSON and returns the number of rows changed, 0 for an unknown URL.
		return db.update(TB_NAME, cv, URL + "=?", new String[] { json.getUrl() });
	}

	public long del(String url) {
		return db.delete(TB_NAME, URL + "=?", new String[] { url });
	}

	/**
	 * Returns null when no row matches or the query throws; the error is only logged.
	 */
	public JsonCache find(String url) {
		JsonCache json = null;
		Cursor c = null;
		try {
			c = db.query(TB_NAME, null, URL + "=?", new String[] { url }, null,
					null, null);
			if (c.moveToFirst()) {
				json = new JsonCache();
				json.setUrl(c.getString(c.getColumnIndex(URL)));
				json.setJson(c.getString(c.getColumnIndex(JSON)));
			}
		} catch (Exception e) {
			Log.e(e.getMessage());
		} finally {
			if (c != null)
				c.close();
		}
		return json;
	}
	/**
	 * Removes every cached row and returns how many were removed.
	 */
	public long clear(){
		return db.delete(TB_NAME, null,null);
	}
}
