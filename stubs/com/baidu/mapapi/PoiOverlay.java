/*
 * Stand-in for the Baidu map SDK's overlay of places (com.baidu.mapapi.PoiOverlay): keeps its places,
 * draws nothing.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

import android.app.Activity;

public class PoiOverlay extends Overlay {
	private ArrayList<MKPoiInfo> data;

	public PoiOverlay(Activity activity, MapView mapView) {
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		this.data = data;
	}
}
