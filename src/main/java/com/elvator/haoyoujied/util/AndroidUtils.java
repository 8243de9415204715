package com.elvator.haoyoujied.util;

import java.util.List;

import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

public class AndroidUtils {
	/** Whether the service with that class name is running in this app. */
	public static boolean isServiceRunning(Context context, String className) {
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (RunningServiceInfo s : services) {
				if (className.equals(s.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}
}
