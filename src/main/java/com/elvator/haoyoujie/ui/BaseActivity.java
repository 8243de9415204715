package com.elvator.haoyoujie.ui;

import android.app.Activity;

/**
 * Base of the app's screens. exit() leaves the app from the screen it is called on (Back on the
 * splash, the exit dialog of the main screen).
 */
public class BaseActivity extends Activity {

	public void exit() {
		finish();
	}
}
