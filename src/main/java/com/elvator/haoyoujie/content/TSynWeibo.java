/*
 * Lets the user bind Sina and Tencent weibo accounts from settings. Each row's label starts from
 * whether UserData holds that site's access token; tapping a row starts that site's authorisation,
 * Sina through the Weibo SDK dialog and then SinaOauth, Tencent through QQOAuthUtils.authorize and
 * then QQOauth. The result returns as a WEIBO_BIND broadcast, caught only while the view is
 * attached, which marks one row as bound.
 */
package com.elvator.haoyoujie.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.haoyoujie.api.utils.QQOAuthUtils;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.ui.QQOauth;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.SinaOauth;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.Log;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;

/**
 * ClassName: TSynWeibo <br/>
 * Description 同步微博：绑定新浪微博、腾讯微博 <br/>
 */
public class TSynWeibo extends SuperView {

	private TextView sina_status, qq_status;

	/** SinaOauth and QQOauth announce a new binding with this broadcast. */
	private BroadcastReceiver bindReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "sina" marks the Sina row; any other value marks the Tencent row.
			String bind = intent.getStringExtra("bind");
			(bind.equals("sina") ? sina_status : qq_status).setText(R.string.sync_yes);
		}
	};

	public TSynWeibo(Context context) {
		super(context, R.layout.t_synweibo);
	}

	@Override
	protected void initialComponent(Context context) {
		super.initialComponent(context);
		RelativeLayout sina_layout = (RelativeLayout) findViewById(R.id.sina_layout);
		RelativeLayout qq_layout = (RelativeLayout) findViewById(R.id.qq_layout);
		sina_status = (TextView) findViewById(R.id.sina_status);
		qq_status = (TextView) findViewById(R.id.qq_status);
		UserData d = UserData.getInstance();
		// A null or empty token shows sync_no.
		sina_status.setText(TextUtils.isEmpty(d.sina_access_token) ? R.string.sync_no : R.string.sync_yes);
		qq_status.setText(TextUtils.isEmpty(d.qq_access_token) ? R.string.sync_no : R.string.sync_yes);
		sina_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 2 = bind from settings (SinaOauth)
				UserData.getInstance().sina_oauth_form = 2;
				// The SDK hands the authorisation values to onComplete, and they go on unchanged
				// as SinaOauth's extras.
				Weibo.getInstance().authorize((Activity) getContext(), new WeiboDialogListener() {

					@Override
					public void onComplete(Bundle values) {
						Intent it = new Intent(getContext(), SinaOauth.class);
						it.putExtras(values);
						getContext().startActivity(it);
					}
				});
			}
		});
		qq_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent it = new Intent(getContext(), QQOauth.class);
					// authorize runs both OAuthClient steps here on the click's thread; any
					// exception ends in the retry toast and no screen opens.
					it.putExtra("url", QQOAuthUtils.getInstance().authorize());
					it.putExtra("flag", "1");// 1 = 绑定
					getContext().startActivity(it);
				} catch (Exception e) {
					Log.e(e.toString());
					Toast.makeText(getContext(), R.string.retry_info, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Labels are only ever set to sync_yes by this receiver, never back to sync_no.
		getContext().registerReceiver(bindReceiver, new IntentFilter("android.zuji.haoyouji.WEIBO_BIND"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(bindReceiver);
	}
}
