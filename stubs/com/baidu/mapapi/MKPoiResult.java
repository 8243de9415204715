/*
 * Stand-in for the Baidu map SDK's place search result (com.baidu.mapapi.MKPoiResult).
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {

	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}
}
