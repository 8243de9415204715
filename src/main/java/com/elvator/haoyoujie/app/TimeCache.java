package com.elvator.haoyoujie.app;

import java.util.Calendar;

/**
 * Keeps the server's clock: the last timestamp (seconds) the server sent and the local moment it
 * arrived, so the current server time can be worked out later. Until the server has sent one, the
 * local clock is used.
 */
public class TimeCache {
	private static TimeCache instance;

	private long serverTimestamp;
	/**
	 * 0 means never set, and getCurrentTimestamp then falls back to the local clock.
	 */
	private long localMillisAtSet;

	private TimeCache() {
	}

	public static synchronized TimeCache getInstance() {
		if (instance == null) {
			instance = new TimeCache();
		}
		return instance;
	}

	/** Stores the server time in seconds, as the server sends it. */
	public synchronized void setServerTimestamp(long timestamp) {
		serverTimestamp = timestamp;
		localMillisAtSet = System.currentTimeMillis();
	}

	/** The current server time in seconds. */
	public synchronized long getCurrentTimestamp() {
		if (localMillisAtSet == 0) {
			return System.currentTimeMillis() / 1000;
		}
		// Elapsed local time is added in whole seconds: a server time of 1000 set 2500 ms ago
		// gives 1002.
		return serverTimestamp + (System.currentTimeMillis() - localMillisAtSet) / 1000;
	}

	public int getCurrentYear() {
		Calendar c = Calendar.getInstance();
		// Seconds are turned into milliseconds. The year is the one in the device's default time
		// zone.
		c.setTimeInMillis(getCurrentTimestamp() * 1000);
		return c.get(Calendar.YEAR);
	}
}
