package com.elvator.haoyoujied.util;

/** The app's logging: one-argument calls log under the app's tag; all go to android.util.Log. */
public class Log {
	public static final String TAG = "haoyoujie";

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}
}
