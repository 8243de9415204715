/*
 * Stand-in for the Baidu location SDK's result (com.baidu.location.BDLocation): a network fix
 * (type 161) at the given position, timed when made.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String addrStr;
	private String time;

	public BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * Always 161 (network fix) in this stub; the SDK reports the type of each actual result.
	 */
	public int getLocType() {
		return 161;
	}

	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
