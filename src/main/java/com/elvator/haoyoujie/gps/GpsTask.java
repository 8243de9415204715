package com.elvator.haoyoujie.gps;

/**
 * GPS fix task; GpsTaskCallBack hands its result on as GpsData.
 */
public class GpsTask {

	/** A GPS fix. */
	public static class GpsData {
	}
}
