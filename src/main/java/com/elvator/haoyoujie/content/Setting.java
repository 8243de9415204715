/*
 * Builds the app's settings screen from the settings2 layout: each row opens another activity, and
 * the screen also handles a quiet-hours dialog, cache clearing and logout. initComponent finds the
 * views and inflates the dialog layout once. It then calls initSettings to show the stored
 * quiet-hours status, and addListener to attach one shared click handler and one checkbox handler.
 * The quiet-hours state lives in a per-user SharedPreferences file under the keys slent_switch,
 * start_slient_time and end_slient_time. initSettings and showDialog read it, and the dialog's OK
 * button writes it. The four plus and minus buttons step the hour fields and wrap them within 0 to
 * 23.
 */
package com.elvator.haoyoujie.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.haoyoujie.control.Task;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujie.service.MessageService;
import com.elvator.haoyoujie.ui.About;
import com.elvator.haoyoujie.ui.BlackListAct;
import com.elvator.haoyoujie.ui.LocationSettings;
import com.elvator.haoyoujie.ui.LoginActivity;
import com.elvator.haoyoujie.ui.NewHyjActivity;
import com.elvator.haoyoujie.ui.PrivacySetting;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.Setting_sound;
import com.elvator.haoyoujie.ui.Updatapwd;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.FileCache;
import com.elvator.haoyoujied.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class Setting extends SuperView implements View.OnTouchListener{
	Context mContext;

	private ImageButton btn_back;
	private ImageView iv_notifaction,iv_slient,iv_loc,iv_valid,iv_pwd,iv_black,iv_about;
	RelativeLayout rl_sound,rl_silence,rl_location,rl_fri,rl_password,rl_black,rl_about;
	Button btn_clearCache,btn_logout;
	private MyOnClicker clicker;
	private MyOnCheckedChangeListener checker;
	SharedPreferences preferences;
	
	View dialog;
	private EditText startTime;
	private EditText endTime;
	private Button btnStartAdd;
	private Button btnStartDel;
	private Button btnEndAdd;
	private Button btnEndDel;
	CheckBox slienceTime;
	
	TextView slientStatus;
	
	public Setting(Context context) {

		super(context, R.layout.settings2);
	}

	@Override
	protected void initialComponent(Context context) {
		super.initialComponent(context);
		
		mContext = context;
		
		// The file name appends the uid read at this moment, so this view keeps using that user's
		// file for its whole life, even if UserData changes later.
		preferences = mContext.getSharedPreferences("app_settings"+UserData.getInstance().uid, Context.MODE_PRIVATE);
		
		btn_back = (ImageButton) findViewById(R.id.btnSB);
		rl_sound = (RelativeLayout) findViewById(R.id.sound_layout);
		rl_silence = (RelativeLayout) findViewById(R.id.silence);
		rl_location = (RelativeLayout) findViewById(R.id.location_layout);
		rl_fri = (RelativeLayout) findViewById(R.id.friend_layout);
		rl_password = (RelativeLayout) findViewById(R.id.ps_layout);
		rl_black = (RelativeLayout) findViewById(R.id.black_layout);
		rl_about = (RelativeLayout) findViewById(R.id.about_layout);
		
		// Inflated with no parent and kept for reuse: the single AlertDialog built in showDialog
		// shows this view. Its widgets are looked up now so listeners can be attached before the
		// dialog first opens.
		dialog = LayoutInflater.from(mContext).inflate(R.layout.settings_silence_dialog, null);
		startTime = (EditText) dialog.findViewById(R.id.start_time);
		endTime = (EditText) dialog.findViewById(R.id.end_time);
		btnStartAdd = (Button) dialog.findViewById(R.id.btnStartAdd);
		btnStartDel = (Button) dialog.findViewById(R.id.btnStartDel);
		btnEndAdd = (Button) dialog.findViewById(R.id.btnEndAdd);
		btnEndDel = (Button) dialog.findViewById(R.id.btnEndDel);
		slienceTime = (CheckBox) dialog.findViewById(R.id.slience_time);
		
		slientStatus = (TextView) findViewById(R.id.slient_status);
		
		iv_notifaction = (ImageView) findViewById(R.id.notifaction_icon);
		iv_slient = (ImageView) findViewById(R.id.slient_time_icon);
		iv_loc = (ImageView) findViewById(R.id.loc_msg_icon);
		iv_valid = (ImageView) findViewById(R.id.valid_add_icon);
		iv_pwd = (ImageView) findViewById(R.id.pwd_settings_icon);
		iv_black = (ImageView) findViewById(R.id.blacklist_icon);
		iv_about = (ImageView) findViewById(R.id.about_help_icon);
		
		btn_clearCache = (Button) findViewById(R.id.clearCache);
		btn_logout = (Button) findViewById(R.id.logout);
		
		//初始化配置状态
		initSettings();
		
		// Runs after initSettings has shown the status; from here on, every setChecked on the
		// checkbox also reaches the checker.
		addListener();
		
	}
	
	/**
	 * One MyOnClicker serves every row, the back button, cache, logout and the four hour buttons
	 * by switching on the view id; only the checkbox gets the separate checker.
	 */
	private void addListener() {
		clicker = new MyOnClicker();
		checker = new MyOnCheckedChangeListener();
		
		btn_back.setOnClickListener(clicker);
		rl_black.setOnClickListener(clicker);
		rl_fri.setOnClickListener(clicker);
		rl_location.setOnClickListener(clicker);
		rl_password.setOnClickListener(clicker);
		rl_silence.setOnClickListener(clicker);
		rl_sound.setOnClickListener(clicker);
		rl_about.setOnClickListener(clicker);
		btnStartAdd.setOnClickListener(clicker);
		btnStartDel.setOnClickListener(clicker);
		btnEndAdd.setOnClickListener(clicker);
		btnEndDel.setOnClickListener(clicker);
		
		btn_clearCache.setOnClickListener(clicker);
		btn_logout.setOnClickListener(clicker);
		
		slienceTime.setOnCheckedChangeListener(checker);
	}
	
	/**
	 * The touch listeners return false, so the hour fields still receive touches normally. The
	 * status line shows the stored range only when the switch is 1; for example, start "23" and
	 * end "7" give "23:00-7:00".
	 */
	private void initSettings() {
		
		this.startTime.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		this.endTime.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		// Only the value 1 counts as on; any other stored value, or a missing key, shows the close
		// text.
		int slientChk = this.preferences.getInt("slent_switch", 0);
		if(1 == slientChk){
			String stime = preferences.getString("start_slient_time", "0:00");
			String etime = preferences.getString("end_slient_time", "0:00");
			this.slientStatus.setText(new StringBuilder(stime).append(":00-").append(etime).append(":00").toString());
		}else{
			this.slientStatus.setText(R.string.close);
		}
	}
	
	/**
	 * Created on the first showDialog call and reused after that, so the OK listener is attached
	 * only once.
	 */
	AlertDialog alertDialog;
	private void showDialog() {
		if(alertDialog == null){
			alertDialog = new AlertDialog.Builder(mContext)
			.setTitle("静音状态设置")
			.setView(dialog)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// When checked, it stores 1 and the two fields' text exactly as typed, then
					// shows for example "22:00-6:00". When unchecked, it stores only 0, so the old
					// hours stay saved and reappear the next time the dialog opens.
					SharedPreferences.Editor edit = preferences.edit();
					
					if(slienceTime.isChecked()){
						
						String sTime = startTime.getText().toString();
						String eTime = endTime.getText().toString();
						edit.putInt("slent_switch", 1);
						edit.putString("start_slient_time", sTime);
						edit.putString("end_slient_time", eTime);
						
						slientStatus.setText(new StringBuilder(sTime).append(":00-").append(eTime).append(":00").toString());
					}else{
						edit.putInt("slent_switch", 0);
						slientStatus.setText(R.string.close);
					}
					
					// commit writes the preferences synchronously before returning, on the UI
					// thread.
					edit.commit();
					
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create();
		}
		
		// Each time the dialog opens, the checkbox and enabled states are reset from storage,
		// which drops any unsaved edits from a session that was cancelled.
		int slientSwitch = this.preferences.getInt("slent_switch", 0);
		
		if(1 == slientSwitch){
			slienceTime.setChecked(true);
			startTime.setEnabled(true);
			endTime.setEnabled(true);
			btnStartAdd.setEnabled(true);
			btnStartDel.setEnabled(true);
			btnEndAdd.setEnabled(true);
			btnEndDel.setEnabled(true);
		}else{
			slienceTime.setChecked(false);
			startTime.setEnabled(false);
			endTime.setEnabled(false);
			btnStartAdd.setEnabled(false);
			btnStartDel.setEnabled(false);
			btnEndAdd.setEnabled(false);
			btnEndDel.setEnabled(false);
		}
		
		// These defaults, 23 and 7, apply only to the field text when nothing has been saved yet;
		// initSettings uses "0:00" instead.
		String stime = preferences.getString("start_slient_time", "23");
		String etime = preferences.getString("end_slient_time", "7");
		this.startTime.setText(stime);
		this.endTime.setText(etime);
		
		// The isShowing check stops a second show call while the dialog is already on screen.
		if(!alertDialog.isShowing()){
			alertDialog.show();
		}
	}
	
	/**
	 * Keeps the two hour fields and their four step buttons enabled exactly when the checkbox is
	 * checked.
	 */
	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				startTime.setEnabled(true);
				endTime.setEnabled(true);
				btnStartAdd.setEnabled(true);
				btnStartDel.setEnabled(true);
				btnEndAdd.setEnabled(true);
				btnEndDel.setEnabled(true);
			}else{
				startTime.setEnabled(false);
				endTime.setEnabled(false);
				btnStartAdd.setEnabled(false);
				btnStartDel.setEnabled(false);
				btnEndAdd.setEnabled(false);
				btnEndDel.setEnabled(false);
			}
		}
	}

	class MyOnClicker implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Several cases share it; the privacy, blacklist and about cases build their own
			// intents from getContext().
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnSB:
				NewHyjActivity.switchSideBar();
				break;
			case R.id.sound_layout:
				it.setClass(mContext, Setting_sound.class);
				mContext.startActivity(it);
				break;
			case R.id.silence:
				showDialog();
				break;
			case R.id.location_layout:
				it.setClass(mContext, LocationSettings.class);
				mContext.startActivity(it);
				break;
			case R.id.friend_layout:
				Intent intent=new Intent(getContext(),PrivacySetting.class);
				getContext().startActivity(intent);
				break;
			case R.id.ps_layout:
				it.setClass(mContext, Updatapwd.class);
				mContext.startActivity(it);
				break;
			case R.id.black_layout:
				Intent blackIntent=new Intent(getContext(),BlackListAct.class);
				getContext().startActivity(blackIntent);
				break;
				
			case R.id.about_layout:
				Intent aboutIntent=new Intent(getContext(),About.class);
				getContext().startActivity(aboutIntent);
				break;
				
				
			case R.id.clearCache:
				new AlertDialog.Builder(mContext)
				.setMessage(R.string.clear_cache_if)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						new CacheTask().execute();
					}
				}).setNegativeButton(R.string.cancel,null).create().show();
				break;
			// Logout clears the token, the UserData and the saved login parameters. It then queues
			// a Task built with 4 and an empty map, typed Other, to MessageService, starts
			// LoginActivity and finishes the host. The cast throws ClassCastException if the
			// context is not an Activity.
			case R.id.logout:
				Intent i=new Intent();
				i.setClass(getContext(), LoginActivity.class);

				UserData.getInstance().token=null;
				UserData d=UserData.getInstance();
				d.clear();
				SaveLoginParam.clearParam(getContext());
				
				Map<String,Object> param=new HashMap<>();
				Task t=new Task(4,param);
				t.setType(Task.TaskType.Other);
				MessageService.addTask(t);
				
				getContext().startActivity(i);
				((Activity) getContext()).finish();
				break;
			// Empty text counts as 0, so an empty field becomes 1; 23 wraps to 0. parseInt throws
			// NumberFormatException on text that is not an integer.
			case R.id.btnStartAdd:
				String sStr = startTime.getText().toString();
				if(sStr.equals("")){
					sStr = "0";
				}
				int st = Integer.parseInt(sStr);
				if(st == 23){
					st = 0;
				}else{
					st += 1;
				}
				startTime.setText(new StringBuilder().append(st).toString());
				break;
				
			// Steps the start hour down; 0 wraps to 23, and empty text, read as 0, also becomes
			// 23.
			case R.id.btnStartDel:
				String sdStr = startTime.getText().toString();
				if(sdStr.equals("")){
					sdStr = "0";
				}
				int sd = Integer.parseInt(sdStr);
				if(sd == 0){
					sd = 23;
				}else{
					sd -= 1;
				}
				startTime.setText(new StringBuilder().append(sd).toString());
				break;
				
			case R.id.btnEndAdd:
				String eStr = endTime.getText().toString();
				if(eStr.equals("")){
					eStr = "0";
				}
				int et = Integer.parseInt(eStr);
				// The pre-increment runs before the modulo: 23 becomes 24 % 24 = 0 and 5 becomes
				// 6. Unlike btnStartAdd, a typed value above 23 also folds back, so 30 becomes 7.
				et = ++et%24;
				endTime.setText(new StringBuilder().append(et).toString());
				break;
				
			case R.id.btnEndDel:
				String edStr = endTime.getText().toString();
				if(edStr.equals("")){
					edStr = "0";
				}
				// Same wrap as btnStartDel, applied to the end field: 0 or empty becomes 23, and
				// any other value drops by one.
				int edt = Integer.parseInt(edStr);
				if(edt == 0){
					edt = 23;
				}else{
					edt -= 1;
				}
				endTime.setText(new StringBuilder().append(edt).toString());
				break;
				
			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Deletes the images folder and clears FileCache away from the UI thread. doInBackground
	 * always returns true, so the success toast shows whenever the task completes.
	 */
	class CacheTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			FileUtils.delFolder(FileUtils.getImagesDir());//删除图片
			FileCache cache=new FileCache(mContext);
			cache.clear();
			return true;
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			Toast.makeText(mContext, R.string.clear_cache_success, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * The switch has only a default branch, and the method returns false, so touch events are
	 * never consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		default:
			break;
		}
		return false;
	}

	/**
	 * Empty; all row and button clicks on this screen go through MyOnClicker instead.
	 */
	@Override
	public void onClick(View v) {
	}
}
