package com.elvator.haoyoujied.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetUtil {
	/** Whether a network connection is up. */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Tells the user there is no network. */
	public static void net_show(Context context) {
		Toast.makeText(context, "网络连接不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
	}
}
