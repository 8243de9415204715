/*
 * Settings screen with two toggles, one for notification sound and one for vibration. Both are
 * stored per user in SharedPreferences as the ints 1 or 0. The stored values set the toggles in
 * onCreate, and listeners are added only afterwards. Tapping a row clicks its toggle, and each
 * checked change is written at once through changeSwitch.
 */
package com.elvator.haoyoujie.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.R;
import com.elvator.haoyoujie.control.UserData;

public class Setting_sound extends BaseActivity implements android.view.View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private RelativeLayout rl_sound;
	private RelativeLayout rl_shake;
	private ToggleButton btn_sound;
	private ToggleButton btn_shake;
	private View view_top;
	private Button btn_left;
	private TextView btn_right;
	private TextView text_center;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_sound);
		
		rl_sound = (RelativeLayout) findViewById(R.id.sound_sound);
		rl_shake = (RelativeLayout) findViewById(R.id.sound_shack);
		btn_sound = (ToggleButton) findViewById(R.id.toggle_sound);
		btn_shake = (ToggleButton) findViewById(R.id.toggle_shack);
		view_top = findViewById(R.id.setting_sound_top);
		btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		btn_right = (TextView) view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView) findViewById(R.id.ww_top_center);

		text_center.setText("提醒设置");
		btn_right.setVisibility(View.GONE);
		
		// The uid suffix gives each account its own preferences file. When nothing is stored yet,
		// sound defaults to on (1) and vibration to off (0).
		preferences = getSharedPreferences("app_settings"+UserData.getInstance().uid,Context.MODE_PRIVATE);
		int sound=preferences.getInt("sound_switch", 1);
		int vibrate=preferences.getInt("vibrate_switch", 0);
		if(sound==1){
			btn_sound.setChecked(true);
		}else{
			btn_sound.setChecked(false);
		}
		if(vibrate==1){
			btn_shake.setChecked(true);
		}else{
			btn_shake.setChecked(false);
		}
		
		// Listeners are attached after the initial setChecked calls, so loading the saved state
		// does not fire onCheckedChanged and rewrite the same values.
		addListener();
	}

	private void addListener() {
		rl_sound.setOnClickListener(this);
		rl_shake.setOnClickListener(this);
		btn_left.setOnClickListener(this);

		btn_sound.setOnCheckedChangeListener(this);
		btn_shake.setOnCheckedChangeListener(this);
		
	}

	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Stores 1 for checked and 0 for unchecked, the same encoding onCreate reads back. commit
	 * writes synchronously before returning.
	 */
	private void changeSwitch(String key,boolean isChecked){
		SharedPreferences.Editor edit=preferences.edit();
		if(isChecked){
			edit.putInt(key, 1);
		}else{
			edit.putInt(key, 0);
		}
		edit.commit();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sound_sound:
			// performClick flips the toggle and fires onCheckedChanged, so a row tap and a direct
			// toggle tap take the same saving path.
			btn_sound.performClick();
			break;
		case R.id.sound_shack:
			btn_shake.performClick();
			break;
		case R.id.btn_top_left:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.toggle_sound:
			changeSwitch("sound_switch", isChecked);
			break;
		case R.id.toggle_shack:
			changeSwitch("vibrate_switch", isChecked);
			break;
		
		}
	}

}
