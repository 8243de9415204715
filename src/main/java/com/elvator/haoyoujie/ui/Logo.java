/*
 * Splash screen that hides the title bar, goes fullscreen and shows R.layout.log with the logo
 * image hidden, then after one second routes the user onward and finishes itself. Routing reads
 * the saved token. With a token it opens NewHyjActivity, first saving the current
 * About.getVersionName value whenever it differs from the stored one. Without a token it opens
 * Tuijian. Analytics sessions are paired in onResume and onPause, and the back key calls exit()
 * instead of the default handling.
 */
package com.elvator.haoyoujie.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.elvator.haoyoujie.db.SaveLoginParam;

public class Logo extends BaseActivity {

	public static final int TASK_GET_VER_NUM = 1;
	public static final int TASK_DOWNLOAD = 2;

	private ImageView iv;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.LOG = false;
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.log);
		iv = (ImageView) findViewById(R.id.logo_bg);
		iv.setVisibility(View.GONE);
		// Runs LoginMain on the main thread after 1000 ms, and LoginMain finishes this activity.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LoginMain();

			}
		}, 1000);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.log);
		} else {
			setContentView(R.layout.log);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			exit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void LoginMain() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String token = SaveLoginParam.getToken(this);
		if (token != null) {
			// Stays 0 if the package lookup fails, and that 0 is then compared with the stored
			// value.
			int nowver = 0;
			try {
				nowver = About.getVersionName(this);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (nowver != SaveLoginParam.getFirstLogin(this)) {
				intent.setClass(this, NewHyjActivity.class);
				SaveLoginParam.saveFirstLogin(this, nowver);
			} else {
				intent.setClass(this, NewHyjActivity.class);
			}

		} else {
			intent.setClass(this, Tuijian.class);
		}

		startActivity(intent);

		// Finishing keeps the splash screen off the back stack.
		finish();
	}
}
