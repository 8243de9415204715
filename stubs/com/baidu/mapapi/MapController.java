/*
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.MapController): keeps centre and
 * zoom.
 */
package com.baidu.mapapi;

public class MapController {
	private GeoPoint center;
	private int zoom;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public int setZoom(int level) {
		zoom = level;
		return zoom;
	}
}
