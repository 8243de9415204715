/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which can't
 * be had. No positioning: each requestLocation while started hands the registered listeners, on
 * the main thread, the one position of the setting, the system property "location.fix" written
 * "lat,lng,address" (default: the fixed test position 22.540503,113.934528,广东省深圳市南山区深南大道).
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	public static final String SETTING = "location.fix";
	public static final String DEFAULT_FIX = "22.540503,113.934528,广东省深圳市南山区深南大道";

	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Ignored in this stub; the SDK's client applies these options to its requests.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a result is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		String[] fix = System.getProperty(SETTING, DEFAULT_FIX).split(",", 3);
		final BDLocation location = new BDLocation(Double.parseDouble(fix[0].trim()),
				Double.parseDouble(fix[1].trim()), fix.length > 2 ? fix[2].trim() : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
