package com.elvator.haoyoujied.util;

/** State shared by the screens: the unread chat message count the side bar shows. */
public class Common {
	private static Common instance;

	public long messageTotal;

	public static synchronized Common getInstance() {
		if (instance == null) {
			instance = new Common();
		}
		return instance;
	}
}
