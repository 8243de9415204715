/*
 * Stand-in for the Baidu map SDK's place search (com.baidu.mapapi.MKSearch), which can't be had.
 * No network: a search in a city answers, on the main thread, one place named as typed, at the
 * position of the location setting (com.baidu.location.LocationClient.SETTING, "lat,lng,address").
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;

public class MKSearch {

	public static final int TYPE_POI_LIST = 11;

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Returns 0 when the answer is on its way. */
	public int poiSearchInCity(String city, String key) {
		// The city is ignored in this stub; the SDK limits its search to that city.
		String[] fix = System.getProperty(LocationClient.SETTING, LocationClient.DEFAULT_FIX).split(",", 3);
		final MKPoiResult result = new MKPoiResult();
		MKPoiInfo poi = new MKPoiInfo();
		poi.name = key;
		poi.address = (fix.length > 2 ? fix[2].trim() : "") + key;
		poi.pt = new GeoPoint((int) (Double.parseDouble(fix[0].trim()) * 1E6),
				(int) (Double.parseDouble(fix[1].trim()) * 1E6));
		result.getAllPoi().add(poi);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(result, TYPE_POI_LIST, 0);
			}
		});
		return 0;
	}
}
