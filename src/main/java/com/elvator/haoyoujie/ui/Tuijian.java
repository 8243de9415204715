/*
 * Entry screen for users not signed in. Its buttons open the login or sign-up screens, or a dialog
 * offering Tencent or Sina sign-in. The dialog's two buttons use this same onClick, so the switch
 * serves both the screen and the dialog; thirdDialog keeps the dialog so those cases can dismiss
 * it first. Back closes every open screen through exit rather than only this one.
 */
package com.elvator.haoyoujie.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.elvator.haoyoujie.api.utils.QQOAuthUtils;
import com.elvator.haoyoujie.control.UserData;

/**
 * 欢迎页: 未登录时由Logo打开, 可登录、注册或用腾讯/新浪微博账号登录
 */
public class Tuijian extends BaseActivity implements View.OnClickListener {

	/**
	 * Set only when the dialog is built, and its buttons exist only inside it, so it is never null
	 * when they dismiss it.
	 */
	private AlertDialog thirdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuijian);
		findViewById(R.id.tj_btn_login).setOnClickListener(this);
		findViewById(R.id.tj_btn_regist).setOnClickListener(this);
		findViewById(R.id.tj_btn_other).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tj_btn_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.tj_btn_regist:
			startActivity(new Intent(this, RegistOneActivity.class));
			break;
		case R.id.tj_btn_other:
			// A fresh view and dialog are built on each tap, replacing the one held in
			// thirdDialog.
			View view = getLayoutInflater().inflate(R.layout.third_login_dialog, null);
			view.findViewById(R.id.btn_qq_login).setOnClickListener(this);
			view.findViewById(R.id.btn_sina_login).setOnClickListener(this);
			thirdDialog = new AlertDialog.Builder(this).setTitle("其他方式登录")
					.setView(view).show();
			break;
		case R.id.btn_qq_login:
			thirdDialog.dismiss();
			qqLogin();
			break;
		case R.id.btn_sina_login:
			thirdDialog.dismiss();
			sinaLogin();
			break;
		}
	}

	/**
	 * 腾讯微博授权, 回调地址交给QQOauth (flag=2 直接登陆)
	 */
	private void qqLogin() {
		// If building the sign-in address throws, the error is printed and no screen opens.
		try {
			Intent it = new Intent(this, QQOauth.class);
			it.putExtra("flag", "2");
			it.putExtra("url", QQOAuthUtils.getInstance().authorize());
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新浪微博授权, 授权结果交给SinaOauth (sina_oauth_form=1 登录或注册)
	 */
	private void sinaLogin() {
		Weibo.getInstance().authorize(this, new WeiboDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// Set only once the Sina sign-in completes, right before SinaOauth starts, so
				// SinaOauth treats it as login or sign-up.
				UserData.getInstance().sina_oauth_form = 1;
				Intent it = new Intent(Tuijian.this, SinaOauth.class);
				it.putExtras(values);
				startActivity(it);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			exit();
			// Returning true consumes Back so the default finish does not also run after exit.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
