/*
 * Hosts the app's main screen: a side-bar layout whose adapter is built with a view flipper,
 * opening on the friend-finding view. On creation it loads the saved uid, IM password and token
 * into the shared UserData singleton, starts the message service and queues a task, registers two
 * receivers, and starts two background tasks. One task fetches the user profile and either
 * refreshes the side bar or, on ret 3, clears the login and returns to LoginActivity. The other
 * fetches the server version and, when it is newer, offers a download that is installed only if
 * its package name and signatures match the installed app. A static instance field lets other code
 * toggle the side bar, click its items or refresh it.
 */
package com.elvator.haoyoujie.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.content.FindFriends;
import com.elvator.haoyoujie.content.WeiboInfo;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.Task;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.MessageDao;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujie.service.MessageService;
import com.elvator.haoyoujie.widget.MeeyouViewFlipper;
import com.elvator.haoyoujie.widget.MySideBarAdapter;
import com.elvator.haoyoujie.widget.SideBarAdapter;
import com.elvator.haoyoujie.widget.SideBarLayout;
import com.elvator.haoyoujied.util.Common;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.ToolUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHyjActivity extends SuperActivity implements View.OnClickListener {

	SideBarAdapter adapter;
	SideBarLayout layout;
	MeeyouViewFlipper viewFlipper;
	private static final int EXIT_DIALOG = 1;

	ProgressDialog pd = null;
	private static NewHyjActivity instance;

	private String des;

	private String apk_url;

	private Integer verName_fwq;

	private NotificationManager notificationManager;

	private MyLocation loc;
	/**
	 * 接收消息，提示更新
	 */
	BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MessageDao mDao = new MessageDao(NewHyjActivity.this);
			long count = mDao.queryUnreadCount(UserData.getInstance().uid);
			if(adapter!=null){
				Common.getInstance().messageTotal = count;
				if(count>0){
					SideBarAdapter.SideBarItem item1 = adapter.getItem(1, 2);
					if(count>99) item1.setMsg("99+");
					else item1.setMsg(""+count);
					adapter.notifyDataSetChanged(item1);
				}else{
					SideBarAdapter.SideBarItem item1 = adapter.getItem(1, 2);
					item1.setMsg(null);
					adapter.notifyDataSetChanged(item1);
				}
			}
		};
	};
	/**
	 * 网络发生改变广播
	 */
	public static final String NETWORK_ACTION = "com.elvator.haoyoujie.ui.NewHyjActivity.Network";
	/**
	 * On each NETWORK_ACTION broadcast, re-renders side-bar item (0, 0) and restarts location
	 * updates.
	 */
	private BroadcastReceiver networkReceiver= new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			NewHyjActivity.this.notifyMe();
			MyLocation.getInstance(NewHyjActivity.this).start();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before anything else so the static helpers (switchSideBar, performItemClick,
		// notifyMine) can reach this activity; they do nothing while it is null.
		instance = this;
		
		UserData user = UserData.getInstance();
		// getUid returns a pair: index 0 is the uid and index 1 the IM login password. A missing
		// saved token keeps whatever token UserData already holds.
		user.uid = SaveLoginParam.getUid(NewHyjActivity.this)[0];
		user.loginImPwd = SaveLoginParam.getUid(NewHyjActivity.this)[1];
		user.token = SaveLoginParam.getToken(NewHyjActivity.this) == null ? user.token
				: SaveLoginParam.getToken(NewHyjActivity.this);
		viewFlipper = new MeeyouViewFlipper(this);
		viewFlipper.setBackgroundColor(getResources().getColor(R.color.list_bg));
		layout = new SideBarLayout(this);
		adapter = new MySideBarAdapter(layout, viewFlipper);
		layout.setAdapter(adapter);

		setContentView(layout);

		loc = MyLocation.getInstance(this);
		// The same instance is kept in loc so onDestroy can stop it.
		loc.getLocation();
		// Runs SetDataTask in the background; its result can finish this activity if the server
		// rejects the token.
		setUserData();
		FindFriends friends = new FindFriends(this);
		showView(viewFlipper, friends);

		IntentFilter filter = new IntentFilter("com.elvator.haoyoujie.ui.MainActivityAction");
		// Both receivers registered here are unregistered in onDestroy, so registration and
		// removal stay paired.
		registerReceiver(messageReceiver, filter);
		
		IntentFilter nfilter = new IntentFilter(NETWORK_ACTION);
		registerReceiver(networkReceiver, nfilter);
		
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent serviceIntent = new Intent(this, MessageService.class);
		startService(serviceIntent);
		Map<String, Object> param = new HashMap<String, Object>();
		// Task code 5 is queued as an Other task right after the service is started; SetDataTask
		// queues code 4 when it logs the user out.
		Task t = new Task(5, param);
		t.setType(Task.TaskType.Other);
		MessageService.addTask(t);
		
		// When launched with isBindEmail true, asks the user to bind an email. The negative
		// button, labelled as confirm, opens BindEmail, while the positive one, labelled cancel,
		// just closes the dialog.
		boolean isBindEmail = getIntent().getBooleanExtra("isBindEmail", false);
		if(isBindEmail){
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("好友街团队");
			ab.setMessage(Html.fromHtml("还在用第三方账号?<br>为什么不绑定邮箱直接登录?"));
			ab.setPositiveButton("取消", null);
			ab.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent it = new Intent(NewHyjActivity.this,BindEmail.class);
					NewHyjActivity.this.startActivity(it);
				}
			});
			ab.show();
		}
		
		// The version check starts last, so its update dialog can appear on top of the bind-email
		// dialog.
		GetDataTask task = new GetDataTask();
		task.execute();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e("onNewIntent");
	}

	
	@Override
	protected void onDestroy() {
		if (messageReceiver != null){
			unregisterReceiver(messageReceiver);
		}
		// networkReceiver is always registered in onCreate, so it is removed without a null check;
		// location tracking stops before the superclass teardown.
		unregisterReceiver(networkReceiver);
		loc.destory();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		Dialog dialog = null;
		if (id == EXIT_DIALOG) {
			ab.setTitle("提示");
			ab.setMessage("你真的要退出？");
			ab.setPositiveButton("退出好友街", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exit();
						}
					});
			ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							return;
						}
					});
		}
		dialog = ab.create();
		dialog.show();
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			//这里~~~ Menu是弹出侧边栏.
			switchSideBar();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			//这里~~~ Back是关闭侧边栏，或者返回上一页.
			if( layout.isSideBarShown()){
				showDialog(EXIT_DIALOG);
			}else if (this.getCurrentView() instanceof WeiboInfo){
				//在详细资料页面,调用返回方法.
				WeiboInfo wi = (WeiboInfo)this.getCurrentView();
				boolean r = wi.onKeyDown(keyCode, event);
				if(!r){
					switchSideBar();
				}
			}else{
				switchSideBar();
				rs = true;
			}
		} else {
			rs = super.onKeyDown(keyCode, event);
		}
		return rs;
	}

	/**
	 * 执行侧边栏切换
	 * @param section 侧边栏项段
	 * @param index 侧边栏项段属性
	 */
	public static void performItemClick(int section, int index) {
		// Static entry point that simulates a side-bar click on (section, index) through the
		// adapter; it is ignored when no instance exists.
		if (instance != null) {
			SideBarAdapter.SideBarItem sideItem = instance.adapter.getItem(section, index);
			instance.adapter.onItemClick(sideItem);
		}
	}

	public static void switchSideBar() {
		if(instance!=null){
			if (!instance.layout.isSideBarShown()) {
				instance.layout.showSideBar();
			} else {
				instance.layout.hideSideBar();
			}
		}
	}

	public static void notifyMine(){
		if(instance!=null){
			instance.notifyMe();
		}
	}
	
	
	@Override
	public SuperActivity getActivity() {
		return super.getActivity();
	}

	@Override
	public void onClick(View arg0) {
		Log.e("OnClick ......");
		switchSideBar();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		notificationManager.cancelAll();
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	public void setUserData(){
		SetDataTask task = new SetDataTask();
		task.execute();
	}
	/**
	 * 提示更新
	 */
	public void notifyMe(){
		// Called after user data loads and on network changes, so item (0, 0) is re-rendered with
		// the current state.
		SideBarAdapter.SideBarItem item = adapter.getItem(0, 0);
		adapter.notifyDataSetChanged(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results for request codes 1, 2, 4 and 6 are passed unchanged to the current view when it
		// is a UserDetail; other codes and non-OK results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1://相册
				if (this.getCurrentView() instanceof UserDetail){
					UserDetail ud = (UserDetail)this.getCurrentView();
					ud.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case 2://拍照
				if (this.getCurrentView() instanceof UserDetail){
					UserDetail ud = (UserDetail)this.getCurrentView();
					ud.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case 4://压缩后
				if (this.getCurrentView() instanceof UserDetail){
					UserDetail ud = (UserDetail)this.getCurrentView();
					ud.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case 6://裁剪后
				if (this.getCurrentView() instanceof UserDetail){
					UserDetail ud = (UserDetail)this.getCurrentView();
					ud.onActivityResult(requestCode, resultCode, data);
				}
				break;
			}
		}
	}
	/**
	 * 广播通知更新相册
	 */
	public void updateUserAlbum(){
		// Sends the album-update action as a broadcast; this activity registers no receiver for it
		// itself.
		Intent intent = new Intent("com.elvator.haoyoujie.ui.UserDetail.UpdateAlbum");
		sendBroadcast(intent);
	}
	
	/**
	 * 检测当前版本
	 * @param json
	 */
	private void checkVersion(String json){
		// Expects JSON with ret 0 and a data object holding url (a path appended to a fixed host),
		// des and v (a numeric string). An update is offered only when the installed versionCode
		// is strictly lower than v, e.g. installed 12 with v "13" shows the dialog, and v "12"
		// does not. JSON errors and a missing package are logged and skipped.
		try {
			JSONObject obj = new JSONObject(json);
			int ret = obj.getInt("ret");
			if(ret==0){
				JSONObject data = obj.getJSONObject("data");
				apk_url = "http://www.downloads.example"+data.getString("url");
				des = data.optString("des");
				verName_fwq = Integer.valueOf(data.getString("v"));
				Integer verName_now = getVersionName();
				System.out.println(verName_fwq+":"+verName_now);
				if(verName_now < verName_fwq){
					showSystemDialog(des);
				}
			}
		} catch (JSONException e) {
			Log.e(e.getMessage());
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e.getMessage());
		}
	}
	
	/**
	 * 获取当前版本号
	 */
	private int getVersionName() throws PackageManager.NameNotFoundException {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionCode;
		
	}

	/**
	 * 校验安装包的包名和签名与当前应用一致
	 */
	private boolean matchesInstalledPackage(File apk) {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo archive = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose. Upgrade shows a 0–100 progress
	 * dialog and starts DownloadTask on apk_url; "later" only closes it.
	 */
	private void showSystemDialog(String des) {
		Log.e("showSystemDialog: " + des);
		AlertDialog.Builder builer = new AlertDialog.Builder(NewHyjActivity.this);
		builer.setTitle("发现有新版本,请及时更新");
		if (des != null && !des.equals("")) {
			builer.setMessage(Html.fromHtml(des));
		}
		builer.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						pd = new ProgressDialog(NewHyjActivity.this);
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.setMessage("正在下载更新");
						pd.setCancelable(false);
						pd.setMax(100);
						pd.show();
						// 下载最新的版本程序
						DownloadTask task = new DownloadTask();
						task.execute(apk_url);
					}
				});
		builer.setNegativeButton("下次再说",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builer.setCancelable(false).create();
		alert.show();
		// 窗口设置宽度
		WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Portrait uses the full display width and landscape uses half, e.g. a 1280x720 landscape
		// display gives a dialog 640 pixels wide.
		if(display.getHeight()>display.getWidth()){
			lp.width = (int) (display.getWidth() * 1.0);
		}else{
			lp.width = (int) (display.getWidth() * 0.5);
		}
		alert.getWindow().setAttributes(lp);
	}
	/**
	 * 下载更新包
	 */
	class DownloadTask extends AsyncTask<String, Integer, File> {
		/**
		 * Last percentage pushed to the dialog; updates smaller than 5 points are dropped.
		 */
		int lastProgress = 0;
		@Override
		protected File doInBackground(String... params) {
			String path = params[0];
			try {
				// When ToolUtils reports no external storage, nothing is downloaded and null is
				// returned.
				if (ToolUtils.isHasSDcare()) {
					URL url = new URL(path);
					System.out.println("下载地址："+path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);
					Log.e("文件长度" + conn.getContentLength());
					int totalSize = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(getFilesDir(), "hyj_updata.apk");
					// Each download starts from a fresh file at a fixed name in app-private storage.
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						// Percent so far, e.g. 512000 of 2048000 bytes gives 25.
						publishProgress(total * 100 / totalSize);
					}
					fos.close();
					bis.close();
					is.close();
					// Checked after the streams are closed so the package manager reads the
					// complete archive; a file that does not match is deleted.
					if (!matchesInstalledPackage(file)) {
						file.delete();
						return null;
					}
					// Made readable to all so the system installer, running as another app, can
					// open it through the file Uri.
					file.setReadable(true, false);
					return file;
				}
			}catch (Exception e) {
				Log.e(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(File result) {
			// pd was created in the upgrade click handler before this task started.
			pd.dismiss();
			Uri uri = result != null ? Uri.fromFile(result) : null;
			if (uri != null) {
				installApk(uri);
			} else {
				Toast.makeText(NewHyjActivity.this, "下载更新出现问题", 3000).show();
			}
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int newProg = values[0];
			// E.g. with lastProgress 20, a value of 23 is skipped and 25 is applied.
			if((newProg - lastProgress)>=5){
				pd.setProgress(newProg);
				lastProgress = newProg;
			}
		}
	}

	/**
	 * Opens the file with the package-archive MIME type in a new task, which hands it to the
	 * system installer.
	 */
	protected void installApk(Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	
	/**
	 * 检测好友街版本
	 */
	class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			WeiboContext weiboContext = WeiboContext.getInstance();
			String res = weiboContext.getVer();
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			if(!TextUtils.isEmpty(result)){
				checkVersion(result);
			}else{
				Toast.makeText(NewHyjActivity.this, "检测失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 设置用户信息，get_info
	 */
	class SetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			WeiboContext weiboContext = WeiboContext.getInstance();
			String res = weiboContext.getUserInfo(UserData.getInstance().token);
			return res;
		}
		@Override
		protected void onPostExecute(String res) {
			try {
				if(res!=null){
					JSONObject resobj = new JSONObject(res);
					int ret = resobj.getInt("ret");
					if(ret==0){
						JSONObject userInfo = resobj.getJSONObject("data");
						try {
							UserData.getInstance().initUserData(userInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
						NewHyjActivity.this.notifyMe();
					}else if(3 == ret) {
						UserData.getInstance().token=null;
						UserData.getInstance().clear();
						SaveLoginParam.clearParam(NewHyjActivity.this);
						Map<String, Object> param = new HashMap<String, Object>();
						Task t = new Task(4, param);
						t.setType(Task.TaskType.Other);
						MessageService.addTask(t);
						Intent i = new Intent();
						i.setClass(NewHyjActivity.this, LoginActivity.class);
						startActivity(i);
						Toast.makeText(NewHyjActivity.this, "你的Token已失效，请重新登录", Toast.LENGTH_LONG).show();
						NewHyjActivity.this.finish();
					}
				}
			} catch (Exception e) {
				Log.e(e.getMessage());
			}
			
		}
	}
}
