/*
 * Runs a one-to-one chat screen between the signed-in user (my_uid) and a peer (uid) passed in the
 * launching Intent. Startup loads the newest page of stored messages off the UI thread, then binds
 * them through IMChatAdapter. New messages, status changes and upload progress arrive as
 * broadcasts that edit the shared msgList before the adapter is notified. Pulling down loads older
 * pages and adds them to the front of the list. Text, images, and sounds recorded by
 * press-and-hold are each wrapped in a Task and handed to MessageService.
 */
package com.elvator.haoyoujie.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.R;
import com.elvator.haoyoujie.adapter.IMChatAdapter;
import com.elvator.haoyoujie.bean.Message;
import com.elvator.haoyoujie.control.Task;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.custom.ChatLayout;
import com.elvator.haoyoujie.custom.MyListView;
import com.elvator.haoyoujie.db.MessageDao;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujie.db.UserDao;
import com.elvator.haoyoujie.service.MessageService;
import com.elvator.haoyoujie.widget.FaceLayout;
import com.elvator.haoyoujie.widget.RecordImageView;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.RecordHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * IM页面
 */
public class IM_Chat extends BaseActivity implements View.OnClickListener,MyListView.OnRefreshListener ,RecordHelper.OnStateChangedListener{
	public static final String RECEIVER_ACTION = "com.elvator.haoyoujie.ui.IMReceiver";
	public static final String RECEIVER_PROGRESS_ACTION = "com.elvator.haoyoujie.ui.ProgressReceiver";
	/**
	 * These request codes match the literal cases 1, 2 and 3 in onActivityResult; changing one
	 * here needs the same change there.
	 */
	public static final int CODE_GALLERY = 1;
	public static final int CODE_CAMERA = 2;
	public static final int CODE_OK = 3;
	private EditText et_content;
	private Button btn_submit,btn_sound;
	private TextView text_center,tv_carame,tv_photo,tv_face,btn_more;
	private Button img_left,img_right;
	private MyListView imList;
	private HorizontalScrollView hsv_more;
	private long uid;
	private long my_uid;
	private String nick;
	private String imgUrl;
	private String soundUrl;
	private Notification notification;
	private NotificationManager notificationManager;
	ClipboardManager clip;
	private List<Message> msgList;
	InputMethodManager imm;
	/**
	 * Page number for MessageDao.query; starts at 1 and only grows, in onRefresh.
	 */
	private int pageNow=1;
	private IMChatAdapter adapter;
	private FaceLayout face_area;
	private View soundArea;
	private Button btnSwitch;
	private ChatLayout chatLayout;
	private RecordImageView iv_record;
	private View progress;
	private View textArea;
	private FrameLayout fl_recoding;
	private RecordHelper mRecorder;
	PowerManager.WakeLock mWakeLock;
	private boolean isPress=false;
	View pro;
	Handler handler=new Handler();
	private Button btnTalk;
	private Vibrator vibrator;
	private long startTime=0;
	private long endTime=0;
	private String name;
	/**
	 * List position of the row that was long-pressed, including the leading row, so position minus
	 * one is the msgList index; -1 means nothing has been chosen yet.
	 */
	int selectPos=-1;
	final Handler h=new Handler();
	/**
	 * Set when a press comes too soon after the last release, so that press records nothing and
	 * its release sends nothing.
	 */
	private boolean isIgnore=false;
	private int sWidth;
	private int sHeight;
	/**
	 * Static, so the camera file name is shared by every instance of this activity in the process
	 * and is still there when the camera result arrives.
	 */
	private static String imgPath;//存储的文件路径;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.imchat);
		vibrator=(Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		sWidth=getWindowManager().getDefaultDisplay().getWidth();
		sHeight=getWindowManager().getDefaultDisplay().getHeight();
		Intent intent = getIntent();
		nick = intent.getStringExtra("nick");
		String uid_str = intent.getStringExtra("uid");
		// Both extras are required; without them the activity closes before registering receivers
		// or building views.
		if(nick==null || uid_str==null){
			finish();
			return;
		}
		Log.d("uid" + uid_str);
		uid = Long.parseLong(uid_str);	
		UserData.getInstance().lastContactUid = uid_str;
		imgUrl=intent.getStringExtra("img_url");
		String sUid = UserData.getInstance().uid;
		// When the in-memory session has no uid, falls back to the stored login values and caches
		// the first one for later screens.
		if(sUid==null || "".equals(sUid.trim())){
			Log.d("uid" + sUid);
			String [] result=SaveLoginParam.getUid(this);
			sUid = result[0];
			UserData.getInstance().uid = sUid;
		}
		my_uid = Long.parseLong(sUid);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		IntentFilter filter=new IntentFilter();
		filter.addAction(RECEIVER_ACTION);
		this.registerReceiver(receiver, filter);
		IntentFilter progFilter=new IntentFilter();
		progFilter.addAction(RECEIVER_PROGRESS_ACTION);
		this.registerReceiver(progReceiver, progFilter);
		chatLayout=(ChatLayout)this.findViewById(R.id.chat_layout);
		imList = (MyListView) this.findViewById(R.id.im_listview);
		imList.setonRefreshListener(this);
		hsv_more=(HorizontalScrollView)this.findViewById(R.id.hsv_more);
		tv_carame=(TextView)this.findViewById(R.id.tv_camera);
		tv_photo=(TextView)this.findViewById(R.id.tv_photo);
		tv_face=(TextView)this.findViewById(R.id.tv_face);
		tv_photo.setOnClickListener(this);
		tv_carame.setOnClickListener(this);
		tv_face.setOnClickListener(this);
		soundArea=findViewById(R.id.sound_area);
		imList.setOnItemLongClickListener(itemLongClickListener);
		btnSwitch=(Button)findViewById(R.id.btn_switch);
		btnSwitch.setOnClickListener(this);
		btnTalk=(Button)this.findViewById(R.id.press_talk);
		btnTalk.setOnTouchListener(talkListener);
		img_left = (Button) this.findViewById(R.id.btn_top_left);
		btn_more=(TextView)this.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);
		textArea=findViewById(R.id.text_area);
		progress = findViewById(R.id.load_progress);	
		img_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setAction("com.elvator.haoyoujie.ui.content.MyFriends");
				sendBroadcast(it);
				IM_Chat.this.finish();
			}
		});
		img_right = (Button) this.findViewById(R.id.btn_top_right);
		img_right.setText("资料");
		img_right.setOnClickListener(this);
		text_center = (TextView) this.findViewById(R.id.ww_top_center);	
		// Appends a not-connected marker to the peer's nick whenever the IM login is down; the
		// listener below keeps this in step.
		text_center.setText(nick+(UserData.getInstance().isImIsLogin()?"":"(未连接)"));
		btn_sound = (Button) this.findViewById(R.id.btn_sound);
		btn_submit = (Button) this.findViewById(R.id.btn_submit_im);
		et_content = (EditText) this.findViewById(R.id.et_content);
		face_area = (FaceLayout) this.findViewById(R.id.face_area);
		face_area.setOtherHideView(hsv_more);
		face_area.setEt_content(et_content);
		et_content.setOnClickListener(this);
		btn_sound.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		imList.setOnCreateContextMenuListener(menuListener);
		notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		clip=(ClipboardManager)this.getSystemService(CLIPBOARD_SERVICE);
		UserData.getInstance().setImChanageListener(new UserData.IMStatusChangeListener() {
			@Override
			public void onChanage(final boolean imIsLogin) {
				// Posted to the main-thread handler so the title TextView is only changed on the
				// UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						text_center.setText(nick+(imIsLogin?"":"(未连接)"));
					}
				});
			}
		});
		setupViews();
		// The list stays hidden behind the progress view until InitTask has built the adapter.
		InitTask task=new InitTask();
		task.execute();
		
	}
	
	/**
	 * 界面加载线程
	 */
	class InitTask extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... params) {
			UserDao uDao=new UserDao(IM_Chat.this);
			uDao.resetUnread(uid+"");
			initList(pageNow);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			Intent tIntent = new Intent();
			tIntent.setAction("com.elvator.haoyoujie.ui.MainActivityAction");
			IM_Chat.this.sendBroadcast(tIntent);
			adapter = new IMChatAdapter(IM_Chat.this, msgList, imgUrl,imList);
			adapter.setsWidth(sWidth);
			adapter.setsHeight(sHeight);
			imList.setAdapter(adapter);
			progress.setVisibility(View.GONE);
			imList.setVisibility(View.VISIBLE);
		}
	}

	public void setupViews() {
		PowerManager pm=(PowerManager)this.getSystemService(Context.POWER_SERVICE);
		// Dim-screen wake lock created here but held only while onStateChanged reports recording
		// state 1 or 2.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SoundRecorder");
		mRecorder = new RecordHelper();
		mRecorder.setOnStateChangedListener(this);
		fl_recoding=(FrameLayout)findViewById(R.id.fl_recoding);
		iv_record = (RecordImageView) this.findViewById(R.id.iv_record);
		iv_record.setRecorder(mRecorder);
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result=true;
		int id=item.getItemId();
		if(selectPos-1>=0){
			Message msg=(Message)msgList.get(selectPos-1);
			String txtMsg=msg.getTextMsg();
			if(msg.getMsgKind()==0){
				switch(id){
				case 1:
					Log.e("haoyoujie..................:menu_chat_copy");
					clip.setText(txtMsg);
					break;
				case 2:
					startService(txtMsg, Long.valueOf(uid),0);
					break;
				case 3:
					Log.e("..................:menu_chat_del");
					// Deletes the row from the database by UUID off the UI thread, then removes
					// the same index from msgList on the UI thread; the removal is skipped if the
					// adapter is not yet built.
					AsyncTask<Integer,Void,Integer> task=new AsyncTask<Integer,Void,Integer>(){

						@Override
						protected Integer doInBackground(Integer... params) {
							MessageDao mDao=new MessageDao(IM_Chat.this);
							Message msg=(Message)msgList.get(params[0]);
							mDao.delByUUID(msg.getUuid());
							return params[0];
						}

						@Override
						protected void onPostExecute(Integer result) {
							if(adapter!=null){
								msgList.remove(result.intValue());
								adapter.notifyDataSetChanged();
							}
						}};
					task.execute(selectPos-1);
					break;
				default:
					break;
				}
			}else{
				Toast.makeText(this,"暂时只支持文字的复制与重发", Toast.LENGTH_SHORT).show();
			}
		}else{
			result=false;
		}
		return result;
	}
	
	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result =false;
		// Back closes the face panel first, then the more panel; only when both are hidden does it
		// tell the friends list to refresh and let the default handling close the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			int isVisible = face_area.getVisibility();
			if(isVisible == View.VISIBLE){
				face_area.setVisibility(View.GONE);
				result=true;
			}else if(hsv_more.getVisibility()==View.VISIBLE){
				hsv_more.setVisibility(View.GONE);
				result=true;
			}else{
				Intent it = new Intent();
				it.setAction("com.elvator.haoyoujie.ui.content.MyFriends");
				sendBroadcast(it);
			}
		}
		if(!result){
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Replaces msgList outright; only used for the first load.
	 */
	private void initList(int pageNow) {
		MessageDao dao = new MessageDao(IM_Chat.this);
		msgList = dao.query(my_uid+"", uid+"", pageNow);
	}

	/**
	 * Must be given a page past the ones already shown. The query runs on the calling thread, but
	 * the prepending is posted to the main handler. Each message of the page is pushed to the
	 * front in turn, so a page [a, b, c] ends up as c, b, a ahead of the old rows. The cast
	 * requires the DAO to return a LinkedList.
	 */
	private synchronized void initList2(int pageNow) {
		MessageDao dao = new MessageDao(IM_Chat.this);
		final List<Message> curList = dao.query(my_uid+"", uid+"", pageNow);
		handler.post(new Runnable() {
			@Override
			public void run() {
				LinkedList<Message> temp=(LinkedList<Message>)msgList;
				for (Message message : curList) {
					temp.addFirst(message);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the status listener so UserData stops calling into this finished activity.
		UserData.getInstance().setImChanageListener(null);
		unregisterReceiver(receiver);
		unregisterReceiver(progReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("IM_Chat stop...");
		if(adapter!=null){
			// Releases the adapter's media player when the screen is no longer visible.
			adapter.releaseMediaplayer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.e("IM_Chat onPause...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The notification id is the peer uid read as an int, so a uid above Integer.MAX_VALUE
		// throws NumberFormatException here.
		notificationManager.cancel(Integer.parseInt(uid+""));
		// Sends a read receipt to the peer each time the screen comes back to the front.
		sendReadedReceipt(uid);
		MobclickAgent.onResume(this);
		Log.e("IM_Chat onResume...");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("IM_Chat onRestart...");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("IM_Chat onStart...");
	}

	private void show(View parent) {
		fl_recoding.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored for all three request codes.
		if(resultCode==RESULT_OK){
			switch(requestCode){
				case 1://相册返回
					// Copies the picked image into a new file named by the current time in the
					// upload folder, then opens ImagePreview on that copy.
					imgPath=String.valueOf(System.currentTimeMillis())+".jpg";
					File destDir = new File(FileUtils.getUploadImage());
					if (!destDir.exists()){
						destDir.mkdirs();
					}
					String pathGallery=destDir+File.separator+imgPath;
					Log.e("Browase Gallery:"+pathGallery);
					InputStream is=null;
					if(data!=null && data.getData()!=null){
						try {
							is = this.getContentResolver().openInputStream(data.getData());
						} catch (FileNotFoundException e) {
							Log.e(e.getMessage());	
						}
						FileUtils.copyTo(is, pathGallery);
						Intent intentGallery=new Intent(this,ImagePreview.class);
						intentGallery.putExtra("img_url", pathGallery);
						this.startActivityForResult(intentGallery, CODE_OK);
					}
					break;
				case 2://照相返回
					// Rebuilds the path the camera was told to write to when tv_camera was tapped;
					// the preview only opens if the camera actually wrote the file.
					String path=FileUtils.getUploadImage()+File.separator+imgPath;
					Log.e("Carmera :"+path);
					Log.e(path);
					File f=new File(path);
					if(f.exists()){
						Intent intent = new Intent(this,ImagePreview.class);
						intent.putExtra("img_url",path );
						this.startActivityForResult(intent, CODE_OK);
					}
					break;
				case 3:
					if(resultCode==RESULT_OK){
						// ImagePreview returns the path to send under "data"; it is enqueued as
						// message kind 1.
						String imgUrl = data.getStringExtra("data");
						startService(imgUrl,Long.valueOf(uid),1);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit_im:
			String pszText=et_content.getText().toString();
			System.out.println("uid:"+uid+" psz:"+pszText);
			// Empty or whitespace-only text is ignored; text of 512 characters or more is refused,
			// so 511 is the longest that gets sent.
			if(pszText ==null || "".equals(pszText.trim()))
				break;
			if(pszText.length()>=512){
				Toast.makeText(this, "消息内容超长，请分条发送。", Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				startService(pszText, Long.valueOf(uid),0);
				// The input is cleared only when enqueuing did not throw, so the user keeps the
				// text on failure.
				et_content.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
        case R.id.btn_sound:
            // Hides the keyboard and switches from the text bar to the press-to-talk bar;
            // btn_switch switches back.
            if (imm.isActive()){
               imm.hideSoftInputFromWindow(getCurrentFocus()
                       .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            hsv_more.setVisibility(View.GONE);
            textArea.setVisibility(View.GONE);
            soundArea.setVisibility(View.VISIBLE);
            break;
		// Toggles the more panel; opening it also hides the face panel and keyboard so only one of
		// them covers the list.
		case R.id.btn_more:
			face_area.setVisibility(View.GONE);
			int vis=hsv_more.getVisibility();
			if(vis==View.VISIBLE){
				hsv_more.setVisibility(View.GONE);
				break;
			}
			if (imm.isActive()){
               imm.hideSoftInputFromWindow(getCurrentFocus()
                       .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
			hsv_more.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_photo:
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.setType("image/*"); 
			startActivityForResult(getImage,CODE_GALLERY);		
			break;
		case R.id.tv_camera:
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Creates the upload folder if needed and passes a file Uri as EXTRA_OUTPUT, so the
			// camera writes the photo to that file; case 2 in onActivityResult reads it back
			// through imgPath.
			File destDir = new File(FileUtils.getUploadImage());
			if (!destDir.exists()){
				destDir.mkdirs();
			}		
			imgPath=String.valueOf(System.currentTimeMillis())+".jpg";
			Log.e("打印输出结果！"+destDir+":"+imgPath);
			Uri uri = Uri.fromFile(new File(destDir, imgPath));
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(getImageByCamera,CODE_CAMERA);	
			break;
		case R.id.tv_face:
			hsv_more.setVisibility(View.GONE);
			int isVisible = face_area.getVisibility();
			if(isVisible == View.VISIBLE){
				face_area.setVisibility(View.GONE);
				break;
			}
            if (imm.isActive()){
               imm.hideSoftInputFromWindow(getCurrentFocus()
                       .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
			face_area.setVisibility(View.VISIBLE);
			break;
        case R.id.btn_switch:
            soundArea.setVisibility(View.GONE);
            textArea.setVisibility(View.VISIBLE);
            break;
		case R.id.btn_top_right:
			Intent intent = new Intent(this,UserAct.class);
			intent.putExtra("uid", uid+"");
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Returns true for every event so the button keeps receiving the move, up and cancel events of
	 * a press. Cancel stops recording without sending.
	 */
	private View.OnTouchListener talkListener=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action=event.getAction();
			switch(action){
			case MotionEvent.ACTION_CANCEL:
				Log.e("Event Cancel");
				isPress=false;
				fl_recoding.setVisibility(View.GONE);
				mRecorder.stop();
				break;
			case MotionEvent.ACTION_UP:
				fl_recoding.setVisibility(View.GONE);
				btnTalk.setBackgroundResource(R.drawable.bg_button);
				btnTalk.setText("按住说话");
				// Duration of the press, t. Under 1000 ms a toast is shown and nothing is sent,
				// because t/1000 is then 0. Over 60000 ms a toast is shown and nothing is sent.
				// Otherwise, for example at t = 3500, the file is renamed to "3_" plus its name
				// and enqueued as kind 4.
				endTime=System.currentTimeMillis();
				long t=(endTime-startTime);
				isPress=false;
				mRecorder.stop();
				if(!isIgnore){
					if(t<1000){
						Toast.makeText(IM_Chat.this, "录音时间太短!",Toast.LENGTH_SHORT).show();
					}
					if(t>60000){
						Toast.makeText(IM_Chat.this, "录音时间太长!",Toast.LENGTH_SHORT).show();
						break;
					}
					if((t/1000)>0){
						File old=new File(soundUrl);
						String newName=FileUtils.getChatSoundDir()+File.separator+(t/1000)+"_"+name;
						old.renameTo(new File(newName));
						startService(newName,Long.valueOf(uid),4);
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				vibrator.vibrate(200);
				btnTalk.setText("松开停止");
				btnTalk.setBackgroundResource(R.drawable.bg_button_pressed);
				isPress=true;
				startTime=System.currentTimeMillis();
				Log.e("Diff:"+(startTime-endTime));
				// A new recording starts only if more than 1000 ms have passed since the last
				// release. endTime starts at 0, so the first press always records.
				if((startTime-endTime)>1000){
					show(v);
					// Random UUID without dashes, giving a unique .amr file name in the chat sound
					// folder.
					name=UUID.randomUUID().toString().replace("-", "")+".amr";
					soundUrl=FileUtils.getChatSoundDir()+File.separator+name;
					mRecorder.startRecording(IM_Chat.this,name);
					isIgnore=false;
				}else{
					isIgnore=true;
				}
				break;
					
			}
			return true;
		}};
		
	/**
	 * Wraps one outgoing message in a Task of code 1 and queues it on MessageService. The kind
	 * goes under "data": 0 for typed or resent text, 1 for an image path, 4 for a sound file path.
	 */
	private void startService(String textMsg,Long uid,int msgKind) {		
		Map<String, Object> param=new HashMap<String,Object>();
		param.put("receiver_uid", uid);
		param.put("text_msg", textMsg);
		param.put("nick", nick);
		param.put("img_url", imgUrl);
		param.put("data", msgKind);
		Task t = new Task(1, param);
		t.setType(Task.TaskType.SendMsg);
		MessageService.addTask(t);
	}

	/**
	 * Code 10 Task carrying only the peer uid; it is queued the same way as outgoing messages.
	 */
	private void sendReadedReceipt(Long uid) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("receiver_uid", uid);
		Task t = new Task(10, param);
		t.setType(Task.TaskType.SendMsg);
		MessageService.addTask(t);	
	}
	
	private View.OnCreateContextMenuListener menuListener=new View.OnCreateContextMenuListener(){
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
			// The item ids 1, 2 and 3 are the cases handled in onContextItemSelected.
			menu.add(0,1,1,R.string.context_menu_copy);
			menu.add(0,2,2,R.string.context_menu_retry);
			menu.add(0,3,3,R.string.context_menu_del);
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener=new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			Log.e("haoyoujie..................:"+position);
			// Position is one greater than the msgList index. Only kind 0 rows open the menu and
			// record selectPos; long presses on other rows are consumed and do nothing.
			Message m=msgList.get(position-1);
			if(m.getMsgKind()==0){
				imList.showContextMenu();
				selectPos=position;
			}
			return true;
		}};
	
	/**
	 * Finds the media row whose id matches and stores its progress. A value of 0 sets status 7,
	 * 100 sets status 6 and 200 sets status 4; other values leave the status unchanged. An id of
	 * -1, meaning the extra was missing, matches nothing, and rows with a null field1 are skipped.
	 */
	private void updateProgress(long id,int prog){
		for(int i=0;i<msgList.size();i++){
			Message m=msgList.get(i);
			if(m!=null && id!=-1 && (m.getMsgKind()==1||m.getMsgKind()==17||m.getMsgKind()==4||m.getMsgKind()==20)){
				if(m.getField1()==null){
					continue;
				}
				if(m.getId()==id){
					m.progress=prog;
					if(prog==0){
						m.setStatus(7);
					}else if(prog==100){
						m.setStatus(6);
					}else if(prog==200){
						m.setStatus(4);
					}
					msgList.set(i, m);				
				}	
			}
		}
	}
	
	/**
	 * Copies the broadcast status onto every row with the same UUID.
	 */
	private void modifyList(Message msg){
		if(msg==null || msg.getUuid()==null)
			return;
		for(int i=0;i<msgList.size();i++){
			Message m=msgList.get(i);
			if(msg.getUuid().equals(m.getUuid())){
				m.setStatus(msg.getStatus());
				msgList.set(i, m);
			}
		}
	}
	
	/**
	 * Guards on the UUID but matches rows by field1, ignoring case, then copies the status.
	 */
	private void modifyList2(Message msg){
		if(msg==null || msg.getUuid()==null)
			return;
		for(int i=0;i<msgList.size();i++){
			Message m=msgList.get(i);
			if(msg.getField1().equalsIgnoreCase(m.getField1())){
				m.setStatus(msg.getStatus());
				msgList.set(i, m);
			}
		}
	}

	BroadcastReceiver receiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before InitTask has filled msgList are dropped.
			if(msgList!=null){
		        imList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				imList.setStackFromBottom(true);
				Message msg=(Message)intent.getSerializableExtra("data");
				int flag=intent.getIntExtra("flag", -1);
				// Flag 1 updates status by UUID and flag 2 by field1; any other flag, including a
				// missing one, appends the message as new.
				if(flag==1){
					modifyList(msg);
				}else if(flag==2){
					modifyList2(msg);
				}else{
					LinkedList<Message> temp=(LinkedList<Message>)msgList;
					// Trims the oldest rows down to 20 before appending, so the list holds at most
					// 21 afterwards; for example, 25 rows become 20, then 21.
					while(temp.size()>20){
						temp.removeFirst();
					}
					msgList.add(msg);
					imList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					imList.setStackFromBottom(true);
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	BroadcastReceiver progReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(msgList!=null){
		        // Turns off auto-scroll so progress updates do not move the list to the bottom.
		        imList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				long id=intent.getLongExtra("data", -1);
				int prog=intent.getIntExtra("extra", -1);
				updateProgress(id,prog);
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		}			
	};

	@Override
	public void onRefresh() {
		// Counts all messages with the peer and assumes pages of 10; while pageNow is at most
		// total/10+1 it moves to the next page and prepends it. Holding the activity lock keeps
		// the increment and the load together when refreshes overlap.
		AsyncTask<Void,Void,Long> task=new AsyncTask<Void,Void,Long>(){
			@Override
			protected Long doInBackground(Void... params) {
				MessageDao dao = new MessageDao(IM_Chat.this);
				long total=dao.queryTotal(my_uid+"", uid+"");
				if(pageNow<=(total/10+1)){
					synchronized(IM_Chat.this){
						pageNow+=1;
						initList2(pageNow);
					}
				}
				return total;
			}
			@Override
			protected void onPostExecute(Long result) {
		        imList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				imList.setStackFromBottom(false);
				// The prepend posted by initList2 was queued on the main thread before this
				// result, so the list already holds the new rows here. For total = 25, page is 3:
				// reaching page 3 selects 5, the size of the partial last page; reaching page 4
				// (nothing new) selects 0; reaching any earlier page selects 10, one full page.
				int page=(int) (result/10+1);
				adapter.notifyDataSetChanged();
				imList.onRefreshComplete();
				if(pageNow==page){
					imList.setSelection((int) (result%10));
				}else if(pageNow==(page+1)){
					imList.setSelection(0);					
				}else{
					imList.setSelection(10);
				}
			}
		};
		task.execute();
	}

	@Override
	public void onError(int error) {
		Log.e("error"+error);
	}

	@Override
	public void onStateChanged(int state) {
		// States 1 and 2 hold the wake lock; any other state releases it if held. The record view
		// is redrawn on every change.
		if (state == 2 || state == 1) {
			mWakeLock.acquire();
		} else {
			if (mWakeLock.isHeld())
				mWakeLock.release();       
		}
		iv_record.invalidate();
	}
	
}
