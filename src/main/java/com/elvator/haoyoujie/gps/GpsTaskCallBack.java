/*
 * Receives a GpsTask fix through gpsConnected, or gpsConnectedTimeOut when none arrives.
 */
package com.elvator.haoyoujie.gps;

public interface GpsTaskCallBack {
    void gpsConnected(GpsTask.GpsData gpsdata);
    void gpsConnectedTimeOut();
	}
