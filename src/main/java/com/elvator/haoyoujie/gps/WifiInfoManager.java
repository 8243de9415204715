package com.elvator.haoyoujie.gps;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The phone's wifi, which CellLocationManager positions by.
 */
public class WifiInfoManager {
	WifiManager wifi;

	public WifiInfoManager(Context context) {
		// Taken from the application context, so the service holds no reference to the caller.
		wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
