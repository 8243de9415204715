/*
 * Lets the user switch one privacy flag, "friendset", with a toggle that starts from the value
 * cached in UserData and sends changes through WeiboContext.privact_update. The field position
 * holds the last requested state. onCheckedChanged compares it with the new state, so only a real
 * change starts a PutTask. The cached value in UserData is updated only when the server answers
 * with ret 0.
 */
package com.elvator.haoyoujie.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySetting extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ToggleButton tg_friend;
	private ImageButton img_left;
	private RelativeLayout rl_friend_valid;

	/**
	 * 1 means the toggle is on, 0 off; compared in onCheckedChanged to skip redundant requests.
	 */
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉应用程序的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacysetting);

		tg_friend = (ToggleButton) findViewById(R.id.toggle_friend);
		rl_friend_valid = (RelativeLayout) findViewById(R.id.rl_friend_valid);

		img_left = (ImageButton) findViewById(R.id.btn_left);
		img_left.setOnClickListener(this);

		rl_friend_valid.setOnClickListener(this);

		// The listener is set before the initial setChecked below, so that call also runs
		// onCheckedChanged; position is assigned first, so a stored "1" or "0" sends no request.
		tg_friend.setOnCheckedChangeListener(this);

		// 根据数据判断开关位置 "friendset":"1"
		String friendset = UserData.getInstance().friendset;
		if (!TextUtils.isEmpty(friendset)) {
			// Only 1 shows the toggle on; any other number shows it off.
			int ischecked = Integer.parseInt(friendset);
			position = ischecked;
			if (ischecked == 1) {
				tg_friend.setChecked(true);
			} else {
				tg_friend.setChecked(false);
			}
		} else {
			tg_friend.setChecked(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.rl_friend_valid:
			// performClick flips the toggle, which then runs onCheckedChanged just as a direct tap
			// would.
			tg_friend.performClick(); // 使用模拟点击
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 不相同时才去更新数据
		boolean old = position == 0 ? false : true;
		if (old != isChecked) {
			PutTask task = new PutTask();
			if (isChecked) {
				position = 1;
				task.execute("1");
			} else {
				position = 0;
				task.execute("0");
			}
		}
	}

	class PutTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String friendset = params[0];
			// Sends the user token, a fixed "0" and the new flag value.
			String res = WeiboContext.getInstance().privact_update(
					UserData.getInstance().token, "0", friendset);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int ret = obj.getInt("ret");
					if (ret == 0) {
						// Caches position as a string, e.g. 1 becomes "1"; a non-zero ret or a
						// parse failure leaves the cache unchanged and shows no message.
						UserData.getInstance().friendset = position + "";
						Toast.makeText(PrivacySetting.this, "保存成功",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
			}
		}
	}
}
