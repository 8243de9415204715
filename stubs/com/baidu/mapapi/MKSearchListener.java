/*
 * Stand-in for the Baidu map SDK's search callback (com.baidu.mapapi.MKSearchListener).
 */
package com.baidu.mapapi;

public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult result, int type, int error);
}
