/*
 * Abstract helper that reads the last known network-provider location on a background thread,
 * resolves it to an address through LocationUtils.getLocation2, and converts the coordinates with
 * LocationUtils.googleToBaidu. start launches the task. When the task ends, onLocationChanged runs
 * on the main thread, and subclasses read latitude, longitude, addr and mLocation there. Those
 * fields are written on the background thread, so they should be read only after that callback.
 */
package com.elvator.haoyoujie.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.elvator.haoyoujied.util.Log;

/**
 * 系统内置调用Google服务获取经纬度信息
 * 
 */
public abstract class GoogleManager {
	private Context context;
	protected MLocation mLocation;
	private double latitude;
	private double longitude;
	private String addr = null;

	public GoogleManager(Context context) {
		this.context = context;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public abstract void onLocationChanged();

	public void start() {
		GetAddrTask task = new GetAddrTask();
		task.execute();
	}

	class GetAddrTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Location location = getLocation(context);
			// With no last known fix nothing is updated, addr keeps its previous value (null at
			// first), and the callback still fires.
			if (location != null) {
				LocationUtils.SItude site = new LocationUtils.SItude();
				site.latitude = location.getLatitude() + "";
				site.longitude = location.getLongitude() + "";
				// The raw values are stored first, so if the lookup or conversion below throws,
				// the getters still hold the unconverted fix.
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				Log.e("Google lat:" + latitude + ",Lon:" + longitude);
				try {
					mLocation = LocationUtils.getLocation2(site);
					addr = mLocation.getAddress();
					site = LocationUtils.googleToBaidu(site);
					latitude = Double.parseDouble(site.latitude);
					longitude = Double.parseDouble(site.longitude);
					Log.e("Baidu lat:" + latitude + ",Lon:" + longitude);
				} catch (Exception e) {
					Log.e(e.getMessage());
				}
			}
			return addr;
		}

		protected void onPostExecute(String result) {
			onLocationChanged();
		}

	}

	private Location getLocation(Context context) {
		LocationManager lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Returns only the cached fix without asking for a new one, and can be null.
		Location location = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location;
	}
}
