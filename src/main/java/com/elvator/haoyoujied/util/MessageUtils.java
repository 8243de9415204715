package com.elvator.haoyoujied.util;

import org.json.JSONObject;

import android.content.Context;
import android.widget.Toast;

public class MessageUtils {
	/**
	 * Tells the user how a request went: the success text when the server's answer has ret 0,
	 * otherwise the failure text (with the server's msg when it gives one). Returns whether it
	 * succeeded.
	 */
	public static boolean resultToast(Context context, String result, String success, String fail) {
		boolean ok = false;
		String msg = null;
		if (result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				ok = obj.optInt("ret", -1) == 0;
				msg = obj.optString("msg", null);
			} catch (Exception e) {
				Log.e(e.getMessage());
			}
		}
		String text = ok ? success : (msg == null || msg.length() == 0 ? fail : fail + ":" + msg);
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		return ok;
	}
}
