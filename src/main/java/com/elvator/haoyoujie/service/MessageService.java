/*
 * Runs a background Android service that moves instant-message work through four static queues:
 * send, receipt, other and progress. Callers hand a Task to addTask, which starts the service if
 * it is not running and wakes the dispatcher for that task's type. The four dispatcher threads
 * started in onCreate poll their queues; three pass tasks to thread pools, and the progress
 * dispatcher handles its tasks inline. Workers call the native Clientmanager, which is built only
 * by a LOGIN_ACTION task, store messages through MessageDao and UserDao, and report to the UI with
 * broadcasts limited to the app's package.
 */
package com.elvator.haoyoujie.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.elvator.haoyoujie.api.examples.MyWeiboSync;
import com.elvator.haoyoujie.bean.Message;
import com.elvator.haoyoujie.bean.User;
import com.elvator.haoyoujie.control.ImageLoader;
import com.elvator.haoyoujie.control.Task;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.control.ZujiLocation;
import com.elvator.haoyoujie.db.MessageDao;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujie.db.UserDao;
import com.elvator.haoyoujie.ui.IM_Chat;
import com.elvator.haoyoujie.ui.Logo;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.ActivityManager;
import com.elvator.haoyoujied.util.AndroidUtils;
import com.elvator.haoyoujied.util.CallBackJni;
import com.elvator.haoyoujied.util.CallBackLoginOut;
import com.elvator.haoyoujied.util.CallBackProg;
import com.elvator.haoyoujied.util.Clientmanager;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.Md5;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service{
	public final static String OPRATE = "com.elvator.haoyoujie.service.Operate";
	
	/**
	 * Both constants are compared with the class name of the top activity from getCurrentActivity,
	 * so receiptMsg can choose between refreshing the open chat, updating the main screen, or
	 * posting a notification.
	 */
	public final static String MAIN_PKG_NAME = "com.elvator.haoyoujie.ui.NewHyjActivity";
	public final static String CHAT_PKG_NAME = "com.elvator.haoyoujie.ui.IM_Chat";
	
	public final static int SEND_TEXT_MSG = 1;
	public final static int RECEIVE_TEXT_MSG = 2;
	public final static int KICK_OFFLINE = 3;
	
	/**
	 * Task IDs are read by doSendTask, doReceiptTask and doOtherTask; an ID only acts in the queue
	 * whose handler switches on it, so for example LOGOUT_ACTION has effect only when the task
	 * type is Other.
	 */
	public final static int SEND_TEXT_MSG_ACTION = 1;
	public final static int RECEIVE_TEXT_MSG_ACTION = 2;
	public final static int KICK_OFFLINE_ACTION = 3;
	public final static int LOGOUT_ACTION = 4;
	public final static int LOGIN_ACTION = 5;
	public final static int NETWORK_ACTION = 6;
	public final static int OPRATE_ACTION = 7;
	public final static int RECEIVE_READED_ACTION = 9;
	public final static int RECEIVE_SEND_READED_ACTION = 10;
	public final static int RECEIVE_PHOTO_MSG_ACTION = 11;
	public final static int PROGRESS_ACTION = 12;
	
	/**
	 * The queues are static so addTask can enqueue before a service instance exists; each queue
	 * object is also the monitor its dispatcher waits on and addTask notifies.
	 */
	private static LinkedBlockingQueue<Task> otherQueue = new LinkedBlockingQueue<Task>();
	private static LinkedBlockingQueue<Task> receiptMsgQueue = new LinkedBlockingQueue<Task>();
	private static LinkedBlockingQueue<Task> sendMsgQueue = new LinkedBlockingQueue<Task>();
	private static LinkedBlockingQueue<Task> progressQueue = new LinkedBlockingQueue<Task>();
	
	private CallBackLoginOut loginout_jni;
	private CallBackJni callBackJni;
	private CallBackProg cProg;
	
	private Clientmanager clientManager;
	/**
	 * Loop condition for the four MyTask dispatchers; cleared by imExit and onDestroy.
	 */
	private boolean isRun = true;
	private MediaPlayer mediaPlayer;
	Vibrator vibrator;
	Handler handler = new Handler();
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendIntent;
	TelephonyManager manager;
	/**
	 * Kept up to date by MyPhoneStateListener; soundAndVibrate plays nothing while this is false.
	 */
	private boolean isIdle = true;
	Thread receiptThread;
	Thread sendThead;
	Thread otherThead;
	/**
	 * Byte form of the chat image directory, set by loginIM and passed to IMInitClient on every
	 * login attempt.
	 */
	byte[] path;
	/**
	 * One core thread, up to three, idle extras end after 3 seconds. With the core thread busy,
	 * tasks 2 to 11 fill the queue of 10, tasks 12 and 13 start extra threads, and task 14 makes
	 * the policy drop the oldest queued task.
	 */
	private ThreadPoolExecutor sendPool = new  ThreadPoolExecutor(1, 3, 3, TimeUnit.SECONDS, 
			 new LinkedBlockingQueue<Runnable>(10),   
			 new ThreadPoolExecutor.DiscardOldestPolicy());  
	
	/**
	 * The queue is unbounded, so this pool never grows past its single core thread and the discard
	 * policy does not fire while the pool runs.
	 */
	private ThreadPoolExecutor receiptPool = new  ThreadPoolExecutor(1, 3, 3, TimeUnit.SECONDS, 
			 new LinkedBlockingQueue<Runnable>(),   
			 new ThreadPoolExecutor.DiscardOldestPolicy());  
	
	/**
	 * Same scheme as sendPool with at most two threads.
	 */
	private ThreadPoolExecutor otherPool = new  ThreadPoolExecutor(1, 2, 3, TimeUnit.SECONDS, 
			 new LinkedBlockingQueue<Runnable>(10),   
			 new ThreadPoolExecutor.DiscardOldestPolicy());
	
	/**
	 * Opened in onCreate under a name suffixed with the uid known at that moment, and read by
	 * soundAndVibrate.
	 */
	SharedPreferences preferences = null;
	
	SoundPool sound;
	
	/**
	 * Callable from any thread. The task is offered while holding its queue's monitor, so a
	 * dispatcher between its size check and its wait cannot miss the wake-up. Task types outside
	 * the four cases are ignored.
	 */
	public static void addTask(Task t){
		// Because the queues are static, a task offered right after startService waits in its
		// queue until onCreate starts the dispatchers.
		if(!AndroidUtils.
				isServiceRunning(ZujiLocation.getInstance(), "com.elvator.haoyoujie.service.MessageService")){
			Intent intent=new Intent(ZujiLocation.getInstance(),MessageService.class);
			ZujiLocation.getInstance().startService(intent);
		}
		switch(t.getType()){
		case SendMsg:
			synchronized (sendMsgQueue) {
				sendMsgQueue.offer(t);
				// The send and receipt queues use notifyAll and the others use notify. A dispatcher
				// left from an earlier service instance may still wait, so notifyAll wakes the current one.
				sendMsgQueue.notifyAll();
			}
			break;
		case ReceiptMsg:
			synchronized (receiptMsgQueue) {
				receiptMsgQueue.offer(t);
				receiptMsgQueue.notifyAll();
			}
			break;
		case Other:
			synchronized (otherQueue) {
				otherQueue.offer(t);
				otherQueue.notify();
			}
			break;
		case Progress:
			synchronized (progressQueue) {
				progressQueue.offer(t);
				progressQueue.notify();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// The filter needs the file data scheme because media broadcasts carry the mount path as
		// file data.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED); 
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED); 
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED); 
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED); 
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL); 
		intentFilter.addDataScheme("file");
		registerReceiver(sdcardReceiver, intentFilter);
		preferences = getSharedPreferences("app_settings"+UserData.getInstance().uid, MODE_PRIVATE);
		notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Call-state changes feed isIdle so alerts stay quiet during calls.
		manager.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setVolume(getVolume(), getVolume());
		mediaPlayer.reset();
		try {
			// The alert sound is loaded from the app's raw resources and prepared synchronously
			// here, so soundAndVibrate only has to call start; errors are printed and leave the
			// player unprepared.
			mediaPlayer.setDataSource(this, Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.sf));
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// One dispatcher thread per task type; each loops in MyTask.run until isRun is false.
		receiptThread=new Thread(new MyTask(Task.TaskType.ReceiptMsg));
		receiptThread.start();
		sendThead=new Thread(new MyTask(Task.TaskType.SendMsg));
		sendThead.start();
		otherThead=new Thread(new MyTask(Task.TaskType.Other));
		otherThead.start();
		otherThead=new Thread(new MyTask(Task.TaskType.Progress));
		otherThead.start();
		
	}
	
	private int getVolume() {
		AudioManager mAudioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		// Returns the current volume index of stream 0, which onCreate passes to the media player.
		int mMediaVolume = mAudioManager.getStreamVolume(0);
		return mMediaVolume;
	}
	
	/**
	 * Reads the saved uid and IM password. With either missing, it queues a logout, closes
	 * activities and ends the process. Otherwise it tries up to three logins, sleeping 200 ms
	 * after the first and second failures; success sets the IM login flag and returns true, and a
	 * third failure clears it and returns false. For example fail, fail, succeed returns true from
	 * the third pass.
	 */
	private boolean loginServer(){
		String[] pr = SaveLoginParam.getUid(this.getApplicationContext());
		String UID = pr[0];
		String IM_PWD = pr[1];
		Log.e("IP:im.example,UID:"+UID+",Port:6005");
		if(UID==null||IM_PWD==null){
			Map<String,Object> param = new HashMap<String,Object>();
			Task t = new Task(LOGOUT_ACTION, param);
			t.setType(Task.TaskType.Other);
			MessageService.addTask(t);
			ActivityManager.getInstance(MessageService.this).close();
			android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);   
			// Below SDK 8 the package is restarted; otherwise background processes are killed
			// directly and again through reflection, with restartPackage as the fallback if the
			// reflective call throws.
			if(Build.VERSION.SDK_INT<8){
				am.restartPackage(getPackageName());   
			}else{
				am.killBackgroundProcesses(getPackageName());
				Method exitMethod;   
			        try {   
			            exitMethod = am.getClass().getDeclaredMethod("killBackgroundProcesses", String.class);   
			            exitMethod.invoke(am,   getPackageName());   
			        } catch (Exception e) {   
		        	am.restartPackage(getPackageName());   
		        }  
			}
			System.exit(0);
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					if(Build.VERSION.SDK_INT<8){
						am.restartPackage(getPackageName());   
					}else{
						am.killBackgroundProcesses(getPackageName());
						Method exitMethod;   
					        try {   
					            exitMethod = am.getClass().getDeclaredMethod("killBackgroundProcesses", String.class);   
					            exitMethod.invoke(am,   getPackageName());   
					        } catch (Exception e) {   
				        	am.restartPackage(getPackageName());   
				        }  
					}
					System.exit(0);
				}
				
			}, 500);
			
		}else{
			for(int i= 0;i<3;i++){
				clientManager.LogoutServer();
				// Each attempt starts with LogoutServer and IMInitClient, so the client is
				// registered again with the current callbacks and download path before LoginServer
				// is called.
				System.out.println(clientManager.IMInitClient(callBackJni,loginout_jni,cProg,path));
				int loginStatus = clientManager.LoginServer(WeiboContext.host(), UID, IM_PWD,"6005" , 1);
				System.out.println("登录结果："+loginStatus);
				if(loginStatus>=0){
					UserData.getInstance().setImIsLogin(true);
					return true;
				}else{
					// The native error text is written into clientManager.pszmsgBuff with a 1024
					// size limit and decoded with the default charset for the log.
					clientManager.ImProxyGetLastError(1024);
					Log.e(new String(clientManager.pszmsgBuff));
					if(i==2){
						UserData.getInstance().setImIsLogin(false);
						return false;
					}
					
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						Log.e(e.getMessage());
					}
				}
			}
		}
		return false;
	}
	/**
	 * Messages with status 8 get no progress broadcast; for others the message id and its progress
	 * value reach the progress receiver inside this package.
	 */
	private void updateUI(Message message){
		if(message!=null&&message.getStatus()!=8){
			Intent intent = new Intent();
			intent.setAction("com.elvator.haoyoujie.ui.ProgressReceiver");
			intent.setPackage(getPackageName());
			intent.putExtra("data", message.getId());
			intent.putExtra("extra", message.progress);
			ZujiLocation.getInstance().sendBroadcast(intent);
		}
	}
	
	/**
	 * Runs on the progress dispatcher while it holds the progressQueue monitor, so addTask calls
	 * for Progress block until this returns. The task carries the progress value under "extra" and
	 * the file md5 under "data"; the value picks a branch and a status step for the matching
	 * message row.
	 */
	private void performProgress(Task task){
		Map<String,Object> data = task.getTaskParam();
		int progress = (Integer) data.get("extra");
		String md5 = (String) data.get("data");
		MessageDao dao = new MessageDao(ZujiLocation.getInstance());
		if(progress==0){//开始下载
			// Only rows in status 10, which receiptPhoto sets before asking for the file, move to
			// 7 here; later progress values look only for status 7.
			Message message = dao.findByMd5AndStatus(md5, 10);
			if(message!=null){
				Log.e("id:"+message.getId());
				dao.changeStatus(message.getId(), 7);
				message.progress = progress;
				updateUI(message);
			}
		}else if(progress==100){//下载完成
			// Any row with this md5 is taken regardless of status, so a voice row stored in status
			// 8 by receiptMsg is found here too.
			Message msg = dao.findAllByMd5(md5);
			if(msg!=null){
				Log.e("id:"+msg.getId());
				//下载完成后，验证文件的md5值，如果验证的成功就设置状态为可播放未读,否则设置为下载失败
				String rMd5 = msg.getField1();
				String fMd5 = Md5.md5sum(msg.getTextMsg());
				// The md5 is computed from the file at the stored path and compared with field1
				// case-insensitively, so a hash stored in upper or lower case both match.
				if(fMd5!=null&&fMd5.equalsIgnoreCase(rMd5)){
					if(msg!=null){
						// A status-8 row is handed back to receiptMsg as msg_opt 99, which updates
						// that row by file md5 and then alerts the user.
						if(msg.getStatus()==8)
						{
							Map<String,Object> param = new HashMap<String,Object>();
							// For received messages receiptMsg stores the peer's uid in the
							// receiver field, so it serves as sender_uid here.
							param.put("sender_uid", Long.parseLong(msg.getReceiver()));
							param.put("text_msg", msg.getTextMsg());
							// Stored send times are milliseconds and receiptMsg multiplies by
							// 1000, so dividing here restores the value, for example 5000 becomes
							// 5 and then 5000 again.
							param.put("send_time", Long.parseLong(msg.getSendTime())/1000);
							param.put("msg_opt", 99);
							param.put("extra", msg.getField1());
							Task t = new Task(RECEIVE_TEXT_MSG_ACTION,param);
							t.setType(Task.TaskType.ReceiptMsg);
							MessageService.addTask(t);
						}
					}
					// Both outcomes store the md5 from the progress task in field1 before the
					// status is saved.
					msg.setField1(md5);
					msg.setStatus(6);
				}else{
					msg.setField1(md5);
					msg.setStatus(4);
				}
				dao.changeStatus(msg.getId(), msg.getStatus());
				msg.progress = progress;
				updateUI(msg);
			}
		}else if(progress==200){//下载超时
			Log.e("超时啦");
			Message msg = dao.findByMd5AndStatus(md5, 7);
			if(msg!=null){
				dao.changeStatus(msg.getId(), 4);
				msg.progress = progress;
				updateUI(msg);
			}
		}else{
			// Intermediate progress values update only rows already in status 7 and change nothing
			// in the database.
			Message message = dao.findByMd5AndStatus(md5, 7);
			if(message!=null){
				Log.e("id:"+message.getId());
				message.progress = progress;
				updateUI(message);
			}
		}
	}
	
	/**
	 * Same flow as loginServer, but the uid and IM password come from UserData in memory and
	 * failures are not logged from the native error buffer.
	 */
	private boolean reLoginServer(){
		Log.e("IP:im.example,UID:"+UserData.getInstance().uid+",Port:6005");
		if(UserData.getInstance().loginImPwd==null||UserData.getInstance().uid==null){
			Map<String,Object> param = new HashMap<String,Object>();
			Task t = new Task(LOGOUT_ACTION, param);
			t.setType(Task.TaskType.Other);
			MessageService.addTask(t);
			ActivityManager.getInstance(MessageService.this).close();
			android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);   
			if(Build.VERSION.SDK_INT<8){
				am.restartPackage(getPackageName());   
			}else{
				am.killBackgroundProcesses(getPackageName());
				Method exitMethod;   
			        try {   
			            exitMethod = am.getClass().getDeclaredMethod("killBackgroundProcesses", String.class);   
			            exitMethod.invoke(am,   getPackageName());   
			        } catch (Exception e) {   
		        	am.restartPackage(getPackageName());   
		        }  
			}
			System.exit(0);
		}else{
			for(int i= 0;i<3;i++){
				clientManager.LogoutServer();
				System.out.println(clientManager.IMInitClient(callBackJni,loginout_jni,cProg,path));
				int loginStatus = clientManager.LoginServer(WeiboContext.host(), UserData.getInstance().uid, UserData.getInstance().loginImPwd,"6005" , 1);
				System.out.println("登录结果："+loginStatus);
				if(loginStatus>=0){
					UserData.getInstance().setImIsLogin(true);
					return true;
				}else{
					if(i==2){
						UserData.getInstance().setImIsLogin(false);
						return false;
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						Log.e(e.getMessage());
					}
				}
			}
		}
		return false;
	}
	/**
	 * Fetches the user's profile with the saved token off the main thread; on ret 0 it loads it
	 * into UserData and sends the main screen's network broadcast so it can refresh. Parse errors
	 * are only logged.
	 */
	class SetDataTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			String res = WeiboContext.getInstance().getUserInfo(SaveLoginParam.getToken(MessageService.this));
			return res;
		}
		@Override
		protected void onPostExecute(String res) {
			if(res!=null){
				try {
					JSONObject resobj=new JSONObject(res);
					int ret=resobj.getInt("ret");
					if(ret==0){
						JSONObject userInfo=resobj.getJSONObject("data");
						UserData.getInstance().initUserData(userInfo);
						final Intent it = new Intent("com.elvator.haoyoujie.ui.NewHyjActivity.Network");
						MessageService.this.sendBroadcast(it);
					}				
				} catch (JSONException e) {
					Log.e(e.getMessage());
				} catch(Exception e){
					Log.e(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Returns the class name of the top activity of the most recent task, or null when the list is
	 * empty.
	 */
	private String getCurrentActivity(){
		final android.app.ActivityManager activityManager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningTaskInfo> rtis=activityManager.getRunningTasks(1);
        if(rtis==null||rtis.isEmpty()) return null;
        android.app.ActivityManager.RunningTaskInfo cinfo=rtis.get(0); 
        ComponentName cn=cinfo.topActivity; 
        return cn.getClassName();
	}
	
	private void soundAndVibrate(){
		// Sound defaults to on, vibration and quiet hours to off, and both quiet-hour bounds to
		// hour "0".
		int soundSwitch = preferences.getInt("sound_switch", 1);
		int vibrateSwitch = preferences.getInt("vibrate_switch", 0);
		
		String stime= preferences.getString("start_slient_time", "0");
		String etime = preferences.getString("end_slient_time", "0");
		
		int slientSwitch = preferences.getInt("slent_switch", 0);
		
		boolean isSlient= false;
		
		// The quiet hours are whole hours of today. When the start is later than the end, for
		// example 22 to 7, the window crosses midnight: before the end hour it runs from 22:00
		// yesterday, otherwise it runs to 07:00 tomorrow, inclusive, with minutes taken from now.
		if(slientSwitch == 1){
			// Calendar.getInstance keeps the current minutes and seconds, so with quiet hours 9 to
			// 17 at 12:30 the window is 09:30 to 17:30 and the alert is silenced.
			Calendar sc = Calendar.getInstance();
			sc.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stime));
			
			Calendar ec = Calendar.getInstance();
			ec.set(Calendar.HOUR_OF_DAY, Integer.parseInt(etime));
			
			// Calendar.compareTo returns only -1, 0 or 1, so this test means the start hour is
			// later than the end hour.
			if(sc.compareTo(ec)==1){
				if(ec.compareTo(Calendar.getInstance())>=0){
					sc.add(Calendar.DAY_OF_MONTH, -1);
				}else{
					ec.add(Calendar.DAY_OF_MONTH, 1);//结束时间早于开始时间时顺延到第二天
				}
			}
			Calendar cc = Calendar.getInstance();
			cc.setTime(new Date());
			if(sc.compareTo(cc)<=0&&ec.compareTo(cc)>=0){
				isSlient= true;
			}
		}
		
		// The sound plays only when its switch is on, the time is outside quiet hours and no call
		// is active.
		if(soundSwitch==1 && !isSlient && isIdle){
			if(mediaPlayer!=null)
			mediaPlayer.start();
		}
		// The pattern waits 0 ms, vibrates 100 ms, pauses 20 ms and vibrates 200 ms; -1 means it
		// does not repeat.
		if(vibrateSwitch==1 && !isSlient && isIdle)
			vibrator.vibrate(new long[]{0, 100, 20, 200},-1);
	}
	
	/**
	 * Fills in the peer's nick and icon from the local user table, or from the web service when no
	 * icon is cached. For incoming messages it also raises the peer's unread count and copies it
	 * to receiverUnread, for example a stored count of 2 becomes 3. Runs on pool threads, so the
	 * network call does not block the main thread.
	 */
	private void checkUser(Message m,boolean isReceiver){
		UserDao uDao = new UserDao(this);
		User u = uDao.find(m.getReceiver());
		if(u!=null&&u.getIconUrl()!=null){
			m.setIconUrl(u.getIconUrl());
			m.setUserName(u.getNick());
			// Status 8 rows are skipped here; their unread count is raised when the same message
			// comes back as msg_opt 99 with status 6.
			if(isReceiver&&(m.getStatus()!=8)){
				UserDao uDao1 = new UserDao(this);
				uDao1.unreadPlus(m.getReceiver());
				m.receiverUnread = ++u.unread;
			}
		}else{
			MyWeiboSync sync = new MyWeiboSync();
			String str = sync.getOtherInfoByUid(UserData.getInstance().token,m.getReceiver());
			if(str!=null&&!str.trim().equals("")){
				try {
					JSONObject obj = new JSONObject(str);
					if (obj.getInt("ret") == 0) {
						JSONObject data = obj.getJSONObject("data");
						String imgUrl = data.getString("head");
						if(imgUrl!=null&&!"".equals(imgUrl)){
							// The head path gets a "_160" suffix before its extension and the
							// service base address in front, so "/a/b.jpg" becomes
							// ".../a/b_160.jpg".
							imgUrl = "http://open.example/api"+imgUrl.substring(0, imgUrl.lastIndexOf("."))+"_160"+imgUrl.substring(imgUrl.lastIndexOf("."));
						}
						m.setIconUrl(imgUrl);
						m.setUserName(data.getString("nick"));
						// Image loading is posted to the main thread through the service handler
						// rather than run on this pool thread.
						handler.post(new Runnable(){
							@Override
							public void run() {
								ImageLoader.loader.loadBitmap(MessageService.this,m.getIconUrl());
							}
							
						});
						
						UserDao uDao1 = new UserDao(this);
						User u1 = new User();
						u1.setIconUrl(imgUrl);
						u1.setNick(m.getUserName());
						u1.setUid(m.getReceiver()+"");
						// A newly stored peer starts with its unread count raised once for an
						// incoming message.
						if(isReceiver)
							u1.unread++;
						uDao1.addOrUpdate(u1);
						m.receiverUnread = u1.unread;
					}
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The receiver is unregistered before the loops stop and the player and vibrator are
		// released.
		if(sdcardReceiver!=null){
			unregisterReceiver(sdcardReceiver);
		}
		super.onDestroy();
		isRun = false;
		if(mediaPlayer!=null)
		mediaPlayer.release();
		if(vibrator!=null){
			vibrator.cancel();
		}
	}
	
	/**
	 * Sends a read receipt for every unread message from uid. Each receipt is a kind-0 message
	 * whose payload is the message uuid followed by "1", where sendMsg uses "0" before the text;
	 * rows whose send returns a non-negative status are saved with status 5.
	 */
	private void sendReadedReceipt(Long uid){
		MessageDao dao = new MessageDao(this);
		List<Message> unReadList = dao.queryMyUnRead(UserData.getInstance().uid,uid+"");
		for(int i =0;i<unReadList.size();i++){
			Message msg = unReadList.get(i);
			if(clientManager!=null){
				int status = clientManager.SendMsgToFriend(uid, 0, msg.getUuid()+"1");
				if(status>=0){
					MessageDao d = new MessageDao(this);
					msg.setStatus(5);
					d.update(msg);
				}
			}
		}
	}
	BroadcastReceiver sdcardReceiver = new BroadcastReceiver()    {   
	      @Override   
		    public void onReceive(Context context, Intent intent)    {   
		    	Log.e("action:"+intent.getAction());
		          // Every media action is logged; only the shared action shows a toast.
		          if (intent.getAction().equals(Intent.ACTION_MEDIA_SHARED))    {        
		              Toast.makeText(MessageService.this, "ACTION_MEDIA_SHARED", Toast.LENGTH_SHORT).show(); 
		          }   else if(intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)){
		        	  Toast.makeText(MessageService.this, "ACTION_MEDIA_EJECT", Toast.LENGTH_SHORT).show(); 
		          }  
	   	      }  
	}; 
	
	/**
	 * Shown from the service, so it is a system alert window with no activity behind it. It cannot
	 * be cancelled; its single button queues a logout, closes the activities and ends the process.
	 */
	private void showExceptionDialog(){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setCancelable(false);
		b.setMessage("您的账号出现异常，请及时联系客服！")
			.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Map<String,Object> param = new HashMap<String,Object>();
					Task t = new Task(LOGOUT_ACTION, param);
					t.setType(Task.TaskType.Other);
					MessageService.addTask(t);
					ActivityManager.getInstance(MessageService.this).close();
					android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);   
					if(Build.VERSION.SDK_INT<8){
						am.restartPackage(getPackageName());   
					}else{
						am.killBackgroundProcesses(getPackageName());
						Method exitMethod;   
					        try {   
					            exitMethod = am.getClass().getDeclaredMethod("killBackgroundProcesses", String.class);   
					            exitMethod.invoke(am,   getPackageName());   
					        } catch (Exception e) {   
				        	am.restartPackage(getPackageName());   
				        }  
					}
					System.exit(0);
				}
			});
		AlertDialog d = b.create();
		// The window type has to be set before show because a service context has no activity
		// window token.
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		d.show();
		WindowManager.LayoutParams lp=d.getWindow().getAttributes();
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
	    // Portrait uses the full display width and landscape half of it, so 1080x1920 gives 1080
	    // and 1920x1080 gives 960.
	    if(display.getHeight()>display.getWidth()){
	    	lp.width=(int) (display.getWidth()*1.0);
	    }else{
	    	lp.width=(int) (display.getWidth()*0.5);
	    }
	    d.getWindow().setAttributes(lp);
	}
	
	/**
	 * Runs on the main thread through imOffline's handler.post, so the local Handler posts its
	 * delayed work there.
	 */
	private void showSystemDialog(){
		final Handler handler = new Handler();
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setCancelable(false)
			.setMessage("您的账号已经在其他地方登录，请及时修改密码，确保账户安全！")
			.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Activities are closed first and the process is killed 500 ms later.
					ActivityManager.getInstance(MessageService.this).close();
					handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
							if(Build.VERSION.SDK_INT<8){
								am.restartPackage(getPackageName());   
							}else{
								am.killBackgroundProcesses(getPackageName());
								Method exitMethod;   
							        try {   
							            exitMethod = am.getClass().getDeclaredMethod("killBackgroundProcesses", String.class);   
							            exitMethod.invoke(am,   getPackageName());   
							        } catch (Exception e) {   
						        	am.restartPackage(getPackageName());   
						        }  
							}
							System.exit(0);
						}
						
					}, 500);
					}
				}).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// This path schedules the kill of background processes 500 ms later without
					// calling System.exit, and opens the Logo activity at once in a new task, as a
					// service context requires.
					ActivityManager.getInstance(MessageService.this).close();
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							ActivityManager.getInstance(MessageService.this).close();
							android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
							if(Build.VERSION.SDK_INT<8){
								am.restartPackage(getPackageName());   
							}else{
								am.killBackgroundProcesses(getPackageName());
								Method exitMethod;   
							        try {   
							            exitMethod = am.getClass().getDeclaredMethod("killBackgroundProcesses", String.class);   
							            exitMethod.invoke(am,   getPackageName());   
							        } catch (Exception e) {   
						        	am.restartPackage(getPackageName());   
						        }  
							}
						}
						
					}, 500);
					
					Intent loginIntent=new Intent(MessageService.this,Logo.class);
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(loginIntent);
				}
			});
		AlertDialog d = b.create();
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		d.show();
		WindowManager.LayoutParams lp=d.getWindow().getAttributes();
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
	    if(display.getHeight()>display.getWidth()){
	    	lp.width=(int) (display.getWidth()*1.0);
	    }else{
	    	lp.width=(int) (display.getWidth()*0.5);
	    }
	    d.getWindow().setAttributes(lp);
	}

	/**
	 * Dispatcher loop for one queue. It checks the size and either polls or waits while holding
	 * the queue's monitor, which matches the locking in addTask. An interrupt is printed and the
	 * loop goes on while isRun holds.
	 */
	class MyTask implements Runnable{
		Task.TaskType type;
		public MyTask(Task.TaskType type){
			this.type=type;
		}
		@Override
		public void run() {
			while(isRun){
				switch(type){
				case SendMsg:
					try {
						synchronized (sendMsgQueue) {
							if(sendMsgQueue.size()>0){
								Task t = sendMsgQueue.poll();
								Map<String,Object> param = t.getTaskParam();
								Message msg = null;
								switch(t.getTaskID()){
								case MessageService.SEND_TEXT_MSG_ACTION:
									// For a text send, the message is stored and broadcast here on
									// the dispatcher thread in queue order, before the pool runs
									// the send; other send task IDs pass a null message.
									msg = addLocal(param);
									break;
								default:
									break;
								}
								// After imExit shuts the pools down, tasks handed to them are
								// discarded by the discard-oldest policy rather than rejected with
								// an exception.
								sendPool.execute(new SendMsgTask(t,msg));
							}else{
								sendMsgQueue.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				case ReceiptMsg:
					try {
						synchronized (receiptMsgQueue) {
							if(receiptMsgQueue.size()>0){
								Task t = receiptMsgQueue.poll();
								receiptPool.execute(new ReceiptTask(t));
							}else{
								receiptMsgQueue.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				case Other:
					try {
						synchronized (otherQueue) {
							if(otherQueue.size()>0){
								Task t = otherQueue.poll();
								otherPool.execute(new OtherTask(t));
							}else{
								otherQueue.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				case Progress:
					try {
						synchronized (progressQueue) {
							if(progressQueue.size()>0){
								Task t = progressQueue.poll();
								// Progress tasks run inline, one at a time, in the order they were
								// queued.
								performProgress(t);
							}else{
								progressQueue.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
		
	}
	/**
	 * Pool wrapper that carries the task and the message addLocal already stored.
	 */
	class SendMsgTask implements Runnable{
		Task t;
		Message msg;
		public SendMsgTask(Task t,Message msg){
			this.t = t;
			this.msg = msg;
		}
		@Override
		public void run() {
			if(t!=null)
				doSendTask(t,msg);
		}
	}
	class ReceiptTask implements Runnable{
		Task t;
		public ReceiptTask(Task t){
			this.t = t;
		}
		@Override
		public void run() {
			if(t!=null)
				doReceiptTask(t);
		}
	}
	class OtherTask implements Runnable{
		Task t;
		public OtherTask(Task t){
			this.t = t;
		}
		@Override
		public void run() {
			if(t!=null)
				doOtherTask(t);
		}
	}
		
		
	/**
	 * The stored message is used only for a text send; a read-receipt send reads its peer from the
	 * task parameters, and other IDs are ignored.
	 */
	private void doSendTask(Task t,Message msg){
		Log.e("doSendTask:"+Thread.currentThread().getId());
		int id = t.getTaskID();
		Map<String,Object> param = t.getTaskParam();
		switch(id){
		case SEND_TEXT_MSG_ACTION:
			sendMsg(msg);
			break;
		case RECEIVE_SEND_READED_ACTION:
			outReturnReceipt(param);
			break;
		}
	}
	/**
	 * Text, read and photo receipts each go to their own handler; unlisted IDs are ignored.
	 */
	private void doReceiptTask(Task t){
		int id = t.getTaskID();
		Map<String,Object> param = t.getTaskParam();
		switch(id){
		case RECEIVE_TEXT_MSG_ACTION:
			receiptMsg(param);
			break;
		case RECEIVE_READED_ACTION:
			inReturnReceipt(param);
			break;
		case RECEIVE_PHOTO_MSG_ACTION:
			receiptPhoto(param);
			break;
		}
		
	}
	/**
	 * LOGIN_ACTION is the only path that creates clientManager, so it has to run before sends,
	 * receipts or network recovery can reach the server.
	 */
	private void doOtherTask(Task t){
		Log.e("doOtherTask:"+Thread.currentThread().getId());
		int id = t.getTaskID();
		Map<String,Object> param = t.getTaskParam();
		switch(id){
		case KICK_OFFLINE_ACTION:
			imOffline(param);
			break;
		case LOGOUT_ACTION:
			imExit(param);
			break;
		case LOGIN_ACTION:
			loginIM(param);
			break;
		case NETWORK_ACTION:
			networkError(param);
			break;
		}	
		
	}
	
	private void outReturnReceipt(Map<String,Object> param){
		// The peer uid arrives as a Long under receiver_uid.
		Long uid = (Long) param.get("receiver_uid");
		sendReadedReceipt(uid);
	}
	/**
	 * Synchronized on the service with receiptMsg and receiptPhoto, so incoming handling does not
	 * overlap. text_msg carries the uuid of a message we sent; it is marked with status 3, and the
	 * open chat with that peer gets a flag-1 broadcast to redraw it.
	 */
	private synchronized void inReturnReceipt(Map<String,Object> param){
		String curPkg = getCurrentActivity();
		String textMsg = (String) param.get("text_msg");
		Long uid = (Long) param.get("sender_uid");
		Message m = new Message();
		m.setUuid(textMsg);
		m.setStatus(3);
		MessageDao mDao = new MessageDao(this);
		mDao.updateReaded(m);
		if (CHAT_PKG_NAME.equals(curPkg)&&UserData.getInstance().lastContactUid.equals(uid+"")) {
			MessageDao dao = new MessageDao(this);
			Message msg = dao.findByUuid(textMsg);
			if(msg!=null){
				Intent sIntent = new Intent();
				sIntent.setAction("com.elvator.haoyoujie.ui.IMReceiver");
				sIntent.setPackage(getPackageName());
				sIntent.putExtra("flag", 1);
				sIntent.putExtra("data", msg);
				sendBroadcast(sIntent);
			}
		}
	}
	/**
	 * The "data" value picks the reaction: 0 shuts the service down and shows the logged-elsewhere
	 * dialog, 1 tries the native relogin and falls back to a full login when it returns a negative
	 * status, 2 shows the account exception dialog. The login flag is cleared for every value.
	 */
	private void imOffline(Map<String,Object> param){
		Log.e("KICK_OFFLINE_ACTION.......................");
		int type = (Integer) param.get("data");
		UserData.getInstance().setImIsLogin(false);
		switch(type){
		case 0:
			imExit(null);
			handler.post(new Runnable(){

				@Override
				public void run() {
					showSystemDialog();
				}
			});
			
			break;
		case 1:
			if(NetUtil.checkNet(this)){
				int status = clientManager.ReLoginServer();
				if(status<0){
					loginServer();
				}
			}
			break;
		case 2:
			handler.post(new Runnable(){

				@Override
				public void run() {
					showExceptionDialog();
				}
			});
			
			break;
		}

	}
	/**
	 * The parameter is not read, so imOffline passes null. shutdownNow interrupts running pool
	 * workers and stopSelf ends the service.
	 */
	private void imExit(Map<String,Object> param){
		if(clientManager!=null){
			Log.e("退出程序："+clientManager.LogoutServer());
		}
		isRun=false;
		if(!receiptPool.isShutdown()){
			receiptPool.shutdownNow();
		}
		if(!sendPool.isShutdown()){
			sendPool.shutdownNow();
		}
		if(!otherPool.isShutdown()){
			otherPool.shutdownNow();
		}
		stopSelf();
	}
	/**
	 * The login flag is cleared first, so sends see the client as offline until recovery succeeds.
	 * Recovery needs an existing client and a working network, and then runs a full login and a
	 * profile refresh.
	 */
	private void networkError(Map<String,Object> param){
		UserData.getInstance().setImIsLogin(false);
		if(clientManager!=null){
			if(NetUtil.checkNet(this)){
				boolean rs = loginServer();
				if(rs){
					UserData.getInstance().setImIsLogin(true);
				}else{
					UserData.getInstance().setImIsLogin(false);
				}
				SetDataTask task = new SetDataTask();
				task.execute();
			}
		}
	}
	
	
	/**
	 * data must be a Message already stored with an id. Its row moves to status 10 before the
	 * native file request, so performProgress can pick it up once the download starts. Send time
	 * goes to the native call in whole seconds.
	 */
	private synchronized void receiptPhoto(Map<String,Object> param){
		if(param.get("data")!=null&&clientManager!=null){
			Message msg = (Message) param.get("data");
			Log.e(msg.getId()+",md5:"+msg.getField1()+",FileName:"+msg.getTextMsg());
			MessageDao dao = new MessageDao(this);
			dao.changeStatus(msg.getId(), 10);
			try {
				int rs = clientManager.ImUserGetFile(Long.parseLong(msg.getReceiver()), (int)(Long.parseLong(msg.getSendTime())/1000), msg.getMsgKind(), 
						msg.getField1().getBytes(), msg.getTextMsg().getBytes());
				// A result of 1 is logged as a file already present: the row becomes status 6 at
				// once and a flag-2 broadcast updates the chat. Other results leave status 10 for
				// the progress callbacks.
				if(rs == 1){
					Log.e("图片已经存在："+msg.getId());
					msg.setStatus(6);
					dao.changeStatus(msg.getId(), msg.getStatus());
					Intent sIntent = new Intent();
					sIntent.setAction("com.elvator.haoyoujie.ui.IMReceiver");
					sIntent.setPackage(getPackageName());
					sIntent.putExtra("data", msg);
					sIntent.putExtra("flag", 2);
					sendBroadcast(sIntent);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * msg_opt picks the branch: 0 is text with a string payload and uuid, 1 or 17 an image path
	 * with its md5, 4 or 20 a voice path that is stored and downloaded here, and 99 the completed
	 * voice that performProgress queues back. The message is then stored or updated, the user
	 * alerted, and the UI told according to the top activity.
	 */
	private synchronized void receiptMsg(Map<String,Object> param){
		String curPkg = getCurrentActivity();
		Integer msgOpt = (Integer) param.get("msg_opt");
		Long uid = (Long) param.get("sender_uid");
		Message m = new Message();
		m.setMsgKind(msgOpt);
		int rs = -1;
		if(msgOpt==0){
			String textMsg = (String) param.get("text_msg");
			Long sendTime = (Long) param.get("send_time");
			String uuid = (String) param.get("data");
			try {
				textMsg = new String(textMsg.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(e.getMessage());
			}
			
			m.setSender(UserData.getInstance().uid);
			m.setUuid(uuid);
			m.setReceiver(uid+"");
			// A send time of 0 is replaced by the current time in milliseconds; otherwise the
			// seconds are multiplied by 1000, so 5 becomes "5000".
			m.setSendTime(sendTime==0?(System.currentTimeMillis()+"") : (1000*sendTime+""));
			m.setTextMsg(textMsg);
			m.setStatus(0);
			m.setMsgType(1);
		}else{
			if(msgOpt==1||msgOpt==17){
				byte[] textMsg = (byte[]) param.get("text_msg");
				long sendTime = (Long) param.get("send_time");
				byte[] md5 = (byte[]) param.get("extra");
				m.setSender(UserData.getInstance().uid);
				m.setReceiver(uid+"");
				m.setSendTime(sendTime==0?(System.currentTimeMillis()+"") : (1000*sendTime+""));
				m.setTextMsg(new String(textMsg));
				m.setStatus(0);
				m.setMsgType(1);
				m.setField1(new String(md5));
				m.setMsgKind(msgOpt);
			}else if(msgOpt==4||msgOpt==20){
				Log.e("1、收到声音消息");
				byte[] textMsg = (byte[]) param.get("text_msg");
				long sendTime = (Long) param.get("send_time");
				byte[] md5 = (byte[]) param.get("extra");
				m.setSender(UserData.getInstance().uid);
				m.setReceiver(uid+"");
				m.setSendTime(sendTime==0?(System.currentTimeMillis()+"") : (1000*sendTime+""));
				m.setTextMsg(new String(textMsg));
				// The voice row is inserted in status 8 before downloading so performProgress can
				// find it by md5 and route the finished file back as msg_opt 99.
				m.setStatus(8);
				m.setMsgType(1);
				m.setMsgKind(20);
				m.setField1(new String(md5));
				m.setMsgKind(msgOpt);
				String src = new String(textMsg);
				String fileName = src.substring(src.lastIndexOf(File.separator)+1,src.length());
				String second = "";
				// field2 gets the file name's prefix before the first underscore only when it
				// parses as an integer, so ".../12_ab.amr" gives "12" and "x_ab.amr" gives "".
				if(fileName.indexOf("_")!=-1){
					second = fileName.substring(0,fileName.indexOf("_"));
					try {
						Integer.parseInt(second);
					} catch (Exception e) {
						second = "";
					}
				}
				m.setField2(second);
				MessageDao dao = new MessageDao(this);
				long id = dao.add(m);
				m.setId(id);
				Log.e("2、将消息添加到数据库"+id);
				try {
					// The one-second sleep runs inside this synchronized method, so read receipts
					// and photo receipts wait behind it.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				rs = clientManager.ImUserGetFile(uid, (int)sendTime, msgOpt, md5, textMsg);
				Log.e("2、1开始下载语音:"+rs);
				// When the file is already present the row goes straight to status 6 and, below,
				// the user is alerted now instead of on the msg_opt 99 pass.
				if(rs==1){
					m.setStatus(6);
					dao.changeStatus(m.getId(), m.getStatus());
				}
			}else if(msgOpt==99){
				Log.e("4、下载完成");
				String textMsg = (String) param.get("text_msg");
				Long sendTime = (Long) param.get("send_time");
				String md5 = (String) param.get("extra");
				m.setSender(UserData.getInstance().uid);
				m.setReceiver(uid+"");
				m.setSendTime(sendTime==0?(System.currentTimeMillis()+"") : (1000*sendTime+""));
				m.setTextMsg(textMsg);
				m.setStatus(6);
				m.setMsgType(1);
				m.setMsgKind(99);
				m.setField1(md5);
				m.setMsgKind(msgOpt);
				String fileName = textMsg.substring(textMsg.lastIndexOf(File.separator)+1,textMsg.length());
				String second = "";
				if(fileName.indexOf("_")!=-1){
					second = fileName.substring(0,fileName.indexOf("_"));
					try {
						Integer.parseInt(second);
					} catch (Exception e) {
						second = "";
					}
				}
				m.setField2(second);
			}
		}
		// For status-8 voice rows this fills in the nick and icon without raising the unread
		// count.
		checkUser(m, true);
		// Voice rows were inserted above and msg_opt 99 updates the existing row by file md5, so
		// only the other kinds are inserted here.
		if(msgOpt!=99&&msgOpt!=4&&msgOpt!=20){
			MessageDao dao = new MessageDao(this);
			long id = dao.add(m);
			Log.e("添加语音、图片信息:"+id);
			m.setId(id);
		}else if(msgOpt==99){
			MessageDao dao = new MessageDao(this);
			long addRs = dao.updateMsgKindByFileMd5(m);
			Log.e("5、更新下语音在数据库中的状态:"+addRs);
		}

		// && binds tighter than ||, so this reads rs==1 or a kind other than 4 and 20: a voice
		// message alerts now only when its file was already present.
		if(rs==1||msgOpt!=4&&msgOpt!=20){
			soundAndVibrate();
			Log.e("当前包:"+curPkg+", 最近联系用户ID:"+UserData.getInstance().lastContactUid);
			Intent sIntent = new Intent();
			sIntent.setAction("com.elvator.haoyoujie.ui.IMReceiver");
			sIntent.setPackage(getPackageName());
			sIntent.putExtra("data", m);
			sendBroadcast(sIntent);
			// With the chat for this peer open, the unread count is reset and, for text, read
			// receipts go out at once.
			if (CHAT_PKG_NAME.equals(curPkg)&&UserData.getInstance().lastContactUid.equals(uid+"")) {
				UserDao uDao = new UserDao(this);
				uDao.resetUnread(uid+"");
				if(msgOpt==0)
					sendReadedReceipt(uid);
			}else if(MAIN_PKG_NAME.equals(curPkg)){
				Intent cIntent = new Intent();
				cIntent.setAction("com.elvator.haoyoujie.ui.LastContactReceiver");
				cIntent.setPackage(getPackageName());
				cIntent.putExtra("data", m);
				sendBroadcast(cIntent);
				Intent tIntent = new Intent();
				tIntent.setAction("com.elvator.haoyoujie.ui.MainActivityAction");
				sendBroadcast(tIntent);
			}else{
				Intent cIntent = new Intent();
				cIntent.setAction("com.elvator.haoyoujie.ui.LastContactReceiver");
				cIntent.setPackage(getPackageName());
				cIntent.putExtra("data", m);
				sendBroadcast(cIntent);
				Intent tIntent = new Intent();
				tIntent.setAction("com.elvator.haoyoujie.ui.MainActivityAction");
				sendBroadcast(tIntent);
				
				 // Used only when neither the chat with this peer nor the main screen is on top;
				 // the notification id and request code are the peer uid, so a new message from
				 // the same peer replaces its earlier notification.
				 notification=new Notification();
			     notification.defaults |= Notification.DEFAULT_LIGHTS;  
				 notification.ledARGB = Color.GREEN;  
				 notification.ledOnMS =300;  
				 notification.ledOffMS =1000;  
				 notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		    	Intent intent=new Intent(this,IM_Chat.class);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		    	intent.putExtra("uid",uid+"");
		    	intent.putExtra("nick",m.getUserName());
		    	intent.putExtra("img_url",m.getIconUrl());
		    	pendIntent=PendingIntent.getActivity(this, uid.intValue(),intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE); 
		    	notification.icon=R.drawable.blg;
				String text;
				// Photo and voice kinds show a fixed label after the nick; text shows the message
				// itself.
				if(m.getMsgKind()==1||m.getMsgKind()==17){
					text = m.getUserName()+":"+getString(R.string.chat_photo);
				}else if(m.getMsgKind()==4||m.getMsgKind()==20||m.getMsgKind()==99){
					text = m.getUserName()+":"+getString(R.string.chat_sound);
				}else{
					text = m.getUserName()+":"+m.getTextMsg();
				}
				notification.tickerText=text;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// recoverBuilder rebuilds a builder from the fields set above, and the title, text
				// and tap intent are added before building the final notification.
				notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("星港消息").setContentText(text).setContentIntent(pendIntent).build();
				notificationManager.notify(Integer.parseInt(uid+""), notification);
			}
		}
	}

	/**
	 * Builds the outgoing row with a fresh random uuid, status 1 and message type 0 (received rows
	 * use 1), stores it and broadcasts it, so the chat shows the message before the network send.
	 * When text_msg names an existing file, its lower-case md5 goes to field1 and its numeric name
	 * prefix to field2.
	 */
	private Message addLocal(Map<String,Object> param){
		Long uid = (Long) param.get("receiver_uid");
		String textMsg = (String) param.get("text_msg");
		String imgUrl = (String) param.get("img_url");
		String nick = (String) param.get("nick");
		int msgKind = (Integer) param.get("data");
		try {
			textMsg = new String(textMsg.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(e.getMessage());
		}
		Message msg = new Message();
		msg.setUuid(UUID.randomUUID().toString());
		msg.setSender(UserData.getInstance().uid);
		msg.setReceiver(uid+"");
		msg.setSendTime(System.currentTimeMillis()+"");
		msg.setTextMsg(textMsg);
		msg.setStatus(1);
		msg.setMsgType(0);
		msg.setIconUrl(imgUrl);
		msg.setUserName(nick);
		msg.setMsgKind(msgKind);
		if(new File(textMsg).exists()){
			String md5 = Md5.md5sum(textMsg);
			Log.e("File Md5:"+md5);
			if(!TextUtils.isEmpty(md5)){
				msg.setField1(md5.toLowerCase());
				String fileName = textMsg.substring(textMsg.lastIndexOf(File.separator)+1,textMsg.length());
				Log.e("fileName:"+fileName);
				String second = "";
				if(fileName.indexOf("_")!=-1){
					second = fileName.substring(0,fileName.indexOf("_"));
					try {
						Integer.parseInt(second);
					} catch (Exception e) {
						second = "";
					}
				}
				msg.setField2(second);
			}
		}
		MessageDao dao = new MessageDao(this);
		long id = dao.add(msg);
		msg.setId(id);
		Intent sIntent = new Intent();
		sIntent.setAction("com.elvator.haoyoujie.ui.IMReceiver");
		sIntent.setPackage(getPackageName());
		sIntent.putExtra("data", msg);
		sendBroadcast(sIntent);
		
		return msg;
	}
	/**
	 * Text is sent as uuid, "0", then the text; other kinds send the stored path. A failed text
	 * send is saved as status 4 and broadcast, then retried once after a full login; the final
	 * status is saved and broadcast with flag 1. Other kinds keep status 1 on success and are
	 * saved as 4 only on failure, with no retry. With no client the status stays -1 and counts as
	 * a failure.
	 */
	private void sendMsg(Message msg){
		checkUser(msg, false);
		int kind = msg.getMsgKind();
		int status = -1;
		if(clientManager!=null){
			status = clientManager.SendMsgToFriend(Long.parseLong((msg.getReceiver())), kind,
					kind==0?msg.getUuid()+"0"+msg.getTextMsg():msg.getTextMsg());
		}
		if(kind==0){
			if(status>=0){
				UserData.getInstance().setImIsLogin(true);
				msg.setStatus(2);
			}else{
				UserData.getInstance().setImIsLogin(false);
				msg.setStatus(4);
				MessageDao dao = new MessageDao(this);
				dao.update(msg);
				Intent uIntent = new Intent();
				uIntent.setAction("com.elvator.haoyoujie.ui.IMReceiver");
				uIntent.setPackage(getPackageName());
				uIntent.putExtra("data", msg);
				uIntent.putExtra("flag", 1);
				sendBroadcast(uIntent);
				if(clientManager!=null&&loginServer()){
					int status2 = clientManager.SendMsgToFriend(Long.parseLong((msg.getReceiver())), kind,
							kind==0?msg.getUuid()+"0"+msg.getTextMsg():msg.getTextMsg());
					if(status2>=0){
						UserData.getInstance().setImIsLogin(true);
						msg.setStatus(2);
					}else{
						UserData.getInstance().setImIsLogin(false);
						msg.setStatus(4);
					}
				}else{
					UserData.getInstance().setImIsLogin(false);
					msg.setStatus(4);
				}
			}
			MessageDao dao = new MessageDao(this);
			dao.update(msg);
			Intent uIntent = new Intent();
			uIntent.setAction("com.elvator.haoyoujie.ui.IMReceiver");
			uIntent.setPackage(getPackageName());
			uIntent.putExtra("data", msg);
			uIntent.putExtra("flag", 1);
			sendBroadcast(uIntent);
		}else{
			if(status>=0){
				UserData.getInstance().setImIsLogin(true);
				msg.setStatus(1);
			}else{
				UserData.getInstance().setImIsLogin(false);
				msg.setStatus(4);
				MessageDao dao = new MessageDao(this);
				dao.update(msg);
			}
			
		}
	}
	
	
	/**
	 * Creates a new native client and new callbacks on every call, sets the download path, then
	 * logs in with the saved credentials.
	 */
	private void loginIM(Map<String,Object> param){
		clientManager = new Clientmanager(); 
		callBackJni = new CallBackJni();
		cProg = new CallBackProg();
		loginout_jni = new CallBackLoginOut();
		
		//初始化下载文件路径
		String path_str = FileUtils.getChatImgDir();
		path = path_str.getBytes();
		loginServer();
		
	}
	class MyPhoneStateListener extends PhoneStateListener{
		@Override  
        public void onCallStateChanged(int state, String incomingNumber) {  
            // Ringing and off-hook both mark the phone busy, so alerts stay silent until the call
            // state returns to idle.
            switch(state){  
            case TelephonyManager.CALL_STATE_IDLE:    
                isIdle=true;    
                break;    
            case TelephonyManager.CALL_STATE_OFFHOOK:    
            	isIdle=false;
                break;    
            case TelephonyManager.CALL_STATE_RINGING:    
            	isIdle=false;
                break;  
            }    
             super.onCallStateChanged(state, incomingNumber);    
        } 
	}
	}
