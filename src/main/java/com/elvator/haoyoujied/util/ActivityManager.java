package com.elvator.haoyoujied.util;

import java.util.LinkedList;

import android.app.Activity;
import android.content.Context;

/** The app's open screens, so that all of them can be closed at once (log out, exit). */
public class ActivityManager {
	private static ActivityManager instance;

	private final LinkedList<Activity> activities = new LinkedList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance(Context context) {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open screen, the newest first. */
	public synchronized void close() {
		while (!activities.isEmpty()) {
			Activity a = activities.removeLast();
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}
}
