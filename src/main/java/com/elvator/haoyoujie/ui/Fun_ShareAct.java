/*
 * Shares one activity to Sina weibo. onCreate fills an editable text from the "title" extra and,
 * only when "funPic" is set, builds img_url from it and loads the preview. On share, the trimmed
 * text and img_url are stored in UserData before either branch runs. With a Sina access token
 * present the post goes out straight away; otherwise sina_oauth_form is set to 3 and the Sina
 * sign-in runs, its result going to SinaOauth. Either way this screen then finishes.
 */
package com.elvator.haoyoujie.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.FileUtils;

/**
 * Shares an activity ("title", "eid", "funPic" extras) on Sina weibo. The text and picture are
 * kept in UserData.fun_share_txt / fun_share_img_url; with a bound Sina account they are posted
 * at once, otherwise the Sina sign-in runs first and SinaOauth (form 3) binds and posts them.
 */
public class Fun_ShareAct extends BaseActivity implements View.OnClickListener {

	View view_top;
	Button btn_left, btn_right;
	TextView text_center;
	EditText tv_content;
	ImageView iv_content;
	/**
	 * Stays null when "funPic" is empty; that null is what gets stored and shared.
	 */
	String img_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fun_share);
		view_top = findViewById(R.id.top_fun_share);
		btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button) view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		tv_content = (EditText) findViewById(R.id.tv_content);
		iv_content = (ImageView) findViewById(R.id.iv_content);

		text_center.setText("分享活动");
		btn_right.setText("分享");
		tv_content.setText("我在好友街发现了一个活动:" + getIntent().getStringExtra("title") + ",一起来参加吧!");
		String pic = getIntent().getStringExtra("funPic");
		if (!TextUtils.isEmpty(pic)) {
			img_url = "http://open.appserver.example/api/460" + pic;
			// The preview is made visible only here, when there is a picture to show.
			iv_content.setVisibility(View.VISIBLE);
			FileUtils.setNoRoundSrc(this, iv_content, img_url, R.drawable.pic_bg);
		}
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right:
			String txt = tv_content.getText().toString().trim();
			// A blank text shows a hint and keeps the screen open; nothing is stored.
			if (TextUtils.isEmpty(txt)) {
				Toast.makeText(this, "请输入分享内容", 1000).show();
				break;
			}
			UserData user = UserData.getInstance();
			// Stored before branching so that SinaOauth can still reach the text and picture after
			// this screen has finished.
			user.fun_share_txt = txt;
			user.fun_share_img_url = img_url;
			// A non-empty access token is the test for a bound Sina account.
			if (!TextUtils.isEmpty(user.sina_access_token)) {
				Weibo.getInstance().shareSina(this, txt, img_url);
				Toast.makeText(this, "分享成功", 1000).show();
				finish();
			} else {
				// Set before the sign-in starts so the value is in place when SinaOauth opens.
				user.sina_oauth_form = 3;
				Weibo.getInstance().authorize(this, new WeiboDialogListener() {
					@Override
					public void onComplete(Bundle values) {
						// The sign-in values are passed on as extras, and this screen finishes
						// once SinaOauth is started.
						Intent it = new Intent(Fun_ShareAct.this, SinaOauth.class);
						it.putExtras(values);
						startActivity(it);
						finish();
					}
				});
			}
			break;
		default:
			break;
		}
	}
}
