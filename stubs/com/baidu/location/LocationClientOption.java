/*
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption); the
 * stand-in client ignores them.
 */
package com.baidu.location;

public class LocationClientOption {
	/**
	 * These setters store nothing, unlike the SDK's options, which keep each value.
	 */
	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setTimeOut(int timeOut) {
	}
}
