/*
 * Lets the user choose a location-visibility setting and saves it to the server. The field
 * position holds a code (0, 1 or 2) matching rb_all_visible, rb_stranger_visable and
 * rb_all_disable. onCreate seeds it from UserData.privacyposition, and row clicks update it
 * together with the radio check. SaveTask sends it through WeiboContext.privacy_position on a
 * background thread and writes it back to UserData only when the server answers with ret 0.
 */
package com.elvator.haoyoujie.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.haoyoujie.R;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSettings extends Activity implements View.OnClickListener {
	// 设置位置按钮
	private TextView btn_save;
	// 返回按钮
	private ImageButton btn_left;
	private RelativeLayout rl_all_visible;
	private RelativeLayout rl_all_disible;
	private RelativeLayout rl_stranger_visible;
	private RadioButton rb_all_visible;
	private RadioButton rb_all_disible;
	private RadioButton rb_stranger_visible;
	RadioGroup rg;
/**
 * SaveTask sends this field, not the RadioGroup's checked id, so every branch that checks a button
 * must also set the matching code.
 */
int position = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loc_settings);

		rg = (RadioGroup) findViewById(R.id.rg);

		rb_all_visible = (RadioButton) findViewById(R.id.rb_all_visible);
		rb_all_disible = (RadioButton) findViewById(R.id.rb_all_disable);
		rb_stranger_visible = (RadioButton) findViewById(R.id.rb_stranger_visable);

		rl_all_visible = (RelativeLayout) findViewById(R.id.rl_all_visible);
		rl_all_disible = (RelativeLayout) findViewById(R.id.rl_all_disable);
		rl_stranger_visible = (RelativeLayout) findViewById(R.id.rl_stranger_visable);

		// 返回按钮
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		btn_save = (TextView) findViewById(R.id.btn_save);

		addListener();
		
		//更新数据
		String privacyposition = UserData.getInstance().privacyposition;
		if(!TextUtils.isEmpty(privacyposition)){
			int pos = Integer.parseInt(privacyposition);
			switch (pos) {
			case 0:
				rg.check(R.id.rb_all_visible);
				position = 0;
				break;

			case 1:
				rg.check(R.id.rb_stranger_visable);
				position = 1;
				break;

			case 2:
				rg.check(R.id.rb_all_disable);
				position = 2;
				break;

			// Any number other than 0, 1 or 2 is shown and kept as code 0.
			default:
				rg.check(R.id.rb_all_visible);
				position = 0;
				break;
			}
		}else{
			rg.check(R.id.rb_all_visible);
			position = 0;
		}
	}

	private void addListener() {
		// Listeners go on the surrounding rows rather than the radio buttons, so tapping anywhere
		// on a row both checks its button and records its code.
		rl_all_visible.setOnClickListener(this);
		rl_all_disible.setOnClickListener(this);
		rl_stranger_visible.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_left:
			finish();
			break;
		// Sends whatever position holds at this moment; a choice made without pressing save is not
		// stored anywhere.
		case R.id.btn_save:
			SaveTask task =new SaveTask();
			task.execute();
			break;
		case R.id.rl_all_visible:
			rg.check(R.id.rb_all_visible);
			
			position = 0;
			break;

		case R.id.rl_stranger_visable:
			rg.check(R.id.rb_stranger_visable);
			position =1;
			break;
			
		case R.id.rl_all_disable:
			rg.check(R.id.rb_all_disable);
			position =2;
			break;
			
			// This branch checks rb_all_visible but leaves position as it was.
			default:
				rg.check(R.id.rb_all_visible);
				break;
		}
	}
	 class SaveTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread and returns the raw response text, or whatever empty value
			// the request yields.
			String res = WeiboContext.getInstance().privacy_position(position);
			return res;
		}
		
		 @Override
		protected void onPostExecute(String result) {
			 // An empty or null reply is treated as a failed save.
			 if (TextUtils.isEmpty(result)) {
					Toast.makeText(LocationSettings.this, R.string.save_fail,
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						// getInt and getString throw JSONException when "ret" or "msg" is absent;
						// the catch below then reports failure.
						int ret = obj.getInt("ret");
						com.elvator.haoyoujied.util.Log.e("ret" + ret + ", MSG:"
								+ obj.getString("msg"));
						if (ret == 0) {
							// Only a confirmed save updates the cache, so reopening the screen
							// shows the saved code, stored as a string such as "2".
							UserData.getInstance().privacyposition = position+"";
							Toast.makeText(LocationSettings.this,
									R.string.save_success, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(LocationSettings.this,
									R.string.save_fail, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						com.elvator.haoyoujied.util.Log.e(e.getMessage());
						Toast.makeText(LocationSettings.this, R.string.save_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
		}
	 }
}
