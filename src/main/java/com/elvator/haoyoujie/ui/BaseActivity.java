package com.elvator.haoyoujie.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elvator.haoyoujied.util.ActivityManager;

/**
 * Base of the app's screens. Each open screen is known to ActivityManager, so that all of them
 * can be closed at once: exit() (Back on the splash, the exit dialog of the main screen) and the
 * message service's log out close them all.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so ActivityManager.close() in exit() reaches
		// every screen that is still open.
		ActivityManager.getInstance(this).addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance(this).removeActivity(this);
		super.onDestroy();
	}

	/** Screens that build in three steps (views, their content, their listeners) override these. */
	protected void setView() {
	}

	protected void setContent() {
	}

	protected void setListener() {
	}

	public void exit() {
		ActivityManager.getInstance(this).close();
	}
}
