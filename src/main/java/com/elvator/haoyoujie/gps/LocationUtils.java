package com.elvator.haoyoujie.gps;

import java.util.List;

import android.location.Address;
import android.location.Geocoder;

import com.elvator.haoyoujie.control.ZujiLocation;

/**
 * Address lookup for a position, and conversion of Google (GCJ-02) coordinates to Baidu (BD-09)
 * ones, which the rest of the app works in.
 */
public class LocationUtils {

	/** A position as text, in degrees. */
	public static class SItude {
		public String latitude;
		public String longitude;
	}

	/**
	 * This is π·3000/180, the angle scale used by the BD-09 corrections below.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * The address of the position, looked up with the platform's Geocoder; the result holds the
	 * position and, when one is found, the address and its parts.
	 */
	public static MLocation getLocation2(SItude site) throws Exception {
		// Text that is not a number throws NumberFormatException to the caller.
		double lat = Double.parseDouble(site.latitude);
		double lng = Double.parseDouble(site.longitude);
		MLocation loc = new MLocation();
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		// Only the first match is asked for. Its address lines are joined with no separator, and
		// an empty join is stored as null.
		List<Address> list = new Geocoder(ZujiLocation.getInstance()).getFromLocation(lat, lng, 1);
		if (list != null && !list.isEmpty()) {
			Address a = list.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				sb.append(a.getAddressLine(i));
			}
			loc.setAddress(sb.length() > 0 ? sb.toString() : null);
			loc.setCountry(a.getCountryName());
			loc.setProvince(a.getAdminArea());
			loc.setCity(a.getLocality());
		}
		return loc;
	}

	/**
	 * Google's (GCJ-02) coordinates to Baidu's (BD-09).
	 */
	public static SItude googleToBaidu(SItude site) {
		double x = Double.parseDouble(site.longitude);
		double y = Double.parseDouble(site.latitude);
		// In polar form the radius gets a small sine correction from the latitude and the angle a
		// cosine correction from the longitude. The result is then shifted by +0.0065 in longitude
		// and +0.006 in latitude.
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		SItude bd = new SItude();
		bd.longitude = String.valueOf(z * Math.cos(theta) + 0.0065);
		bd.latitude = String.valueOf(z * Math.sin(theta) + 0.006);
		return bd;
	}
}
