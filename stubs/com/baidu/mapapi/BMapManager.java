/*
 * Stand-in for the Baidu map SDK's map manager (com.baidu.mapapi.BMapManager), which can't be had. Plain: it
 * reaches no network and a map shows nothing. The SDK's key is a licence check against Baidu's
 * server; it stays in force and nothing here passes it: init refuses every key, reporting 300 (key
 * refused) to the listener as the SDK does for a key it does not accept.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		listener.onGetPermissionState(300);
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
