/*
 * Stand-in for the Baidu map SDK's map manager (com.baidu.mapapi.BMapManager), which can't be had. Plain: it
 * checks no key and reaches no network; a map shows nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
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
