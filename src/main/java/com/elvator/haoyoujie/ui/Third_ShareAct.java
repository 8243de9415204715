/*
 * Posts an invitation to the app, carrying the user's uid, to the weibo named by the "form" extra.
 * The text can be edited before sending. "qq" goes to Tencent; any other value, or none, goes to
 * Sina, with text only. Success shows a toast and closes. An exception is logged, shows the retry
 * hint and keeps the screen open for another try. The left button just closes.
 */
package com.elvator.haoyoujie.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.haoyoujie.api.utils.QQOAuthUtils;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.Log;
import com.umeng.analytics.MobclickAgent;
import com.weibo.net.Weibo;

/**
 * ClassName: Third_ShareAct <br/>
 * Description 绑定新浪/腾讯微博后，分享好友街给微博上的朋友；extra "form" 为 "sina" 或 "qq" <br/>
 */
public class Third_ShareAct extends BaseActivity implements View.OnClickListener {

	private String form;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.third_share);
		form = getIntent().getStringExtra("form");
		View top = findViewById(R.id.top_third_share);
		((TextView) top.findViewById(R.id.ww_top_center)).setText(R.string.share);
		Button left = (Button) top.findViewById(R.id.btn_top_left);
		Button right = (Button) top.findViewById(R.id.btn_top_right);
		left.setText(R.string.back);
		right.setText(R.string.share);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.content);
		// The uid is read from UserData once, when the screen opens.
		et_content.setText("让擦肩的你我不再错过...... 我在好友街,ID号:" + UserData.getInstance().uid);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_top_right) {
			String text = et_content.getText().toString();
			try {
				// Calling equals on the literal keeps a missing "form" from throwing; it then
				// falls to Sina.
				if ("qq".equals(form)) {
					QQOAuthUtils.getInstance().shareTencent(text, null);
				} else {
					Weibo.getInstance().shareSina(this, text, null);
				}
				Toast.makeText(this, R.string.share_ok, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.e(e.toString());
				Toast.makeText(this, R.string.retry_info, Toast.LENGTH_SHORT).show();
				// Returning skips finish, so a failed share leaves the screen open.
				return;
			}
		}
		// Reached by the left button and after a successful share.
		finish();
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
}
