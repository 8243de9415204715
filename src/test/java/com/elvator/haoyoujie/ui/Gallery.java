/*
 * A one-row picture source for the screens' gallery picker. Every query returns the row with _id 1
 * and the static path in _data, whatever the URI or selection. Writes change nothing, and the type
 * is always image/jpeg.
 */
package com.elvator.haoyoujie.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** The gallery the screens pick a picture from in tests: one picture, its file path in column 1. */
public class Gallery extends ContentProvider {
	/**
	 * Set by a test before the picker runs; the row returns whatever value it holds at query time.
	 */
	static String path;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
		c.addRow(new Object[] { 1, path });
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues v) {
		return null;
	}

	@Override
	public int delete(Uri uri, String s, String[] a) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues v, String s, String[] a) {
		return 0;
	}
}
