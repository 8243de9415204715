/*
 * Stand-in for the Baidu map SDK's listener of network and key state (com.baidu.mapapi.MKGeneralListener);
 * the stand-in manager reports every key refused (300) through it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
