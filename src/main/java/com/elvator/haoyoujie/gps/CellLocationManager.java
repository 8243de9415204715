/*
 * start runs the lookup on a new thread and posts the result to the main looper. There
 * onLocationChanged runs unless stop was called before the post is handled; a later start clears
 * stopped again. Subclasses read the outcome inside onLocationChanged through latitude(),
 * longitude(), addr and mLocation.
 */
package com.elvator.haoyoujie.gps;

import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.elvator.haoyoujied.util.Log;

/**
 * Positions by the cell and wifi networks: the newest fix the platform's network-side providers
 * hold, with its address looked up. onLocationChanged is called on the main thread once the
 * lookup is done; addr stays null when nothing was found.
 */
public abstract class CellLocationManager {
	private Context context;
	private CellInfoManager cellManager;
	private WifiInfoManager wifiManager;
	/**
	 * Checked on the main thread when the result arrives, so calling stop suppresses a callback
	 * that is still pending.
	 */
	private boolean stopped;
	private double latitude;
	private double longitude;
	protected String addr;
	protected MLocation mLocation = new MLocation();

	public CellLocationManager(Context context, CellInfoManager cellManager,
			WifiInfoManager wifiManager) {
		this.context = context;
		this.cellManager = cellManager;
		this.wifiManager = wifiManager;
	}

	public double latitude() {
		return latitude;
	}

	public double longitude() {
		return longitude;
	}

	public abstract void onLocationChanged();

	public void start() {
		stopped = false;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Location best = null;
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				// false also lists disabled providers, so their last fixes are considered too.
				List<String> providers = lm.getProviders(false);
				for (String p : providers) {
					if (LocationManager.GPS_PROVIDER.equals(p)) {
						continue;
					}
					Location l = lm.getLastKnownLocation(p);
					// Keeps the most recent fix by its time; a fix from 30 s ago beats one from 5
					// min ago.
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				}
				// With no fix, latitude and longitude keep their earlier values (0 on first use)
				// and the callback still fires.
				if (best != null) {
					latitude = best.getLatitude();
					longitude = best.getLongitude();
					LocationUtils.SItude site = new LocationUtils.SItude();
					site.latitude = "" + latitude;
					site.longitude = "" + longitude;
					try {
						mLocation = LocationUtils.getLocation2(site);
						addr = mLocation.getAddress();
					} catch (Exception e) {
						Log.e(e.getMessage());
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!stopped) {
							onLocationChanged();
						}
					}
				});
			}
		}.start();
	}

	public void stop() {
		stopped = true;
	}
}
