/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which can't be had:
 * only the members the app calls, reporting nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onEvent(Context context, String event, String label) {
	}
}
