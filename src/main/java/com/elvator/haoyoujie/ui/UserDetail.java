/*
 * Shows the signed-in user's profile: a background picture, up to three album thumbnails followed
 * by an add tile, the current address and the nickname. The constructor sizes and paints the
 * background, starts GetDataTask to fill the album, subscribes to address updates and registers
 * three broadcast receivers; onDetachedFromWindow undoes the subscription and the receivers.
 * Adding a photo goes from addClick (camera, request 2, or gallery, request 1) through
 * onActivityResult and startPhotoZoom (request 6) to UploadTask, which reloads the album when the
 * server reports success. The static imgPath and pathName carry the chosen file between these
 * separate activity callbacks.
 */
package com.elvator.haoyoujie.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elvator.haoyoujie.R;
import com.elvator.haoyoujie.content.TUserData;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.widget.BorderImageView;
import com.elvator.haoyoujie.widget.ScrcoolTab;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.ToolUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetail extends SuperView implements Observer {
	private static final String BG_IMG_PREFIX="my_ba_";
	
	/**
	 * Created in the constructor after the album load starts; it is the folder for camera output
	 * and for copies of gallery images.
	 */
	private File IMG_DIR = null;
	private final String[] title=new String[]{"资料","动态"};
	private ScrcoolTab rn_bar;
	/**
	 * Bare file name, set when the camera is launched or a gallery image arrives; request 2 reads
	 * it back to build pathName.
	 */
	private static String imgPath;
	/**
	 * Full path of the picture to preview and upload; requests 4 and 6 do nothing while it is
	 * still null.
	 */
	private static String pathName;
	LinearLayout layout;
	private ScrollView sv;
	TextView tv_addr;
	TextView btn_right;
	TextView tv_title;
	private Button btn_data;
	private Button btn_dt;
	ViewFlipper vf_content;
	TUserData data;
	private myThread mThread;
	List<JSONObject> list;
	private ProgressDialog pd;
	int width;
	int height;
	FrameLayout flayout;
	private int bg_height;
	public UserDetail(Context context) {
		super(context, R.layout.user_detail);
		flayout = (FrameLayout)findViewById(R.id.fl_user_bg);
		Activity act = (Activity)getContext();
		width = act.getWindowManager().getDefaultDisplay().getWidth();
		height = act.getWindowManager().getDefaultDisplay().getHeight();
		// Background takes half of the screen height left after 150dp; e.g. height 800 with 150dp
		// = 225px gives (800-225)/2 = 287px.
		int bgHeight = (height - ToolUtils.dip2px(getContext(), 150))/2;
		flayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, bgHeight));
		initBg();
		flayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SetBgAct.class);
				getContext().startActivity(intent);
			}
		});
		initAlubm();
		IMG_DIR=new File(FileUtils.getIconDir()); 
		// Matched by deleteObserver in onDetachedFromWindow; update() receives the new address
		// string.
		MyLocation.getInstance(context).zujiListener.addObserver(this);
		
		// Each receiver registered here is unregistered in onDetachedFromWindow, so every
		// construction must be paired with a detach.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvator.haoyoujie.ui.UserDetail.UpdateAlbum");
		getContext().registerReceiver(updateAlbum, filter);
		IntentFilter upBGFilter = new IntentFilter();
		upBGFilter.addAction("com.elvator.haoyoujie.ui.UserDetail.UpdateBG");
		getContext().registerReceiver(updateBgBR, upBGFilter);
		IntentFilter upMineFilter = new IntentFilter();
		upMineFilter.addAction("com.elvator.haoyoujie.content.TUserData");
		getContext().registerReceiver(updateMine, upMineFilter);
	}
	
	private void startMove(View v){
		// Stops and waits for any running scroll thread first, so only one myThread drives rn_bar
		// at a time.
		stopThread();
		mThread = new myThread(v);
		mThread.start();
	}
	
	private void stopThread(){
		if(mThread != null){
			try {
				rn_bar.mIsStop = true;//停止滚动条线程,并将滚动条初始化
				// join blocks the calling thread until rn_bar.doWork returns after seeing mIsStop.
				mThread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Picks the background in priority order: a downloaded server image, then a bundled drawable
	 * chosen by bgitem, then my_ba_1.
	 */
	private void initBg(){
		if(!TextUtils.isEmpty(UserData.getInstance().background)){
			FileUtils.setBackground(getContext(), flayout, "http://open.sample-host.example/api/" + UserData.getInstance().background, R.drawable.my_ba_1);
		}
		else if(!TextUtils.isEmpty(UserData.getInstance().bgitem)){
			// bgitem must be numeric text, because parseInt throws otherwise; e.g. "3" resolves to
			// drawable my_ba_3, while "0" or negatives fall back to my_ba_1.
			int id = Integer.parseInt(UserData.getInstance().bgitem);
			if(id <= 0){
				id = 1;
			}
			int res = getResources().getIdentifier(BG_IMG_PREFIX+id, "drawable", getContext().getPackageName()); 
			flayout.setBackgroundResource(res);
		}
		else {
			flayout.setBackgroundResource(R.drawable.my_ba_1);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.e("UserDetail onDetachedFromWindow");
		MyLocation.getInstance(getContext()).zujiListener.deleteObserver(this);
		getContext().unregisterReceiver(updateAlbum);
		getContext().unregisterReceiver(updateBgBR);
		getContext().unregisterReceiver(updateMine);
	}
	
	/**
	 * Runs asynchronously, so the album fills in after the caller returns; it is also rerun by the
	 * UpdateAlbum broadcast and after a successful upload.
	 */
	private void initAlubm(){
		GetDataTask task = new GetDataTask();
		task.execute();
	}
	
	@Override
	protected void initialComponent(Context context) {
		super.initialComponent(context);
		
		rn_bar=(ScrcoolTab)findViewById(R.id.rn_tab_bar);
		vf_content=(ViewFlipper)findViewById(R.id.user_data);
		layout=(LinearLayout)findViewById(R.id.album_area);
		tv_addr=(TextView)findViewById(R.id.address);
		btn_right = (TextView)findViewById(R.id.btn_edit);
		tv_title = (TextView)findViewById(R.id.title_name);
		tv_title.setText(UserData.getInstance().nick);
		btn_data = (Button)findViewById(R.id.btn_data);
		btn_dt = (Button)findViewById(R.id.btn_dt);
		sv=(ScrollView)findViewById(R.id.sv_area);
		bg_height = (int)ToolUtils.dip2px(getContext(), 250);
		btn_dt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getContext(), MyWeiboListAct.class);
				getContext().startActivity(it);
			}
		});
		btn_data.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts the tab-bar scroll toward the pressed button and makes the details
				// flipper visible.
				startMove(v);
				vf_content.setVisibility(View.VISIBLE);
			}
		});
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), MineEdit.class);
				getContext().startActivity(intent);
			}
		});
		// Shows a cached address right away; later changes arrive through update().
		if(!TextUtils.isEmpty(MyLocation.getInstance(getContext()).address)){
			tv_addr.setText(MyLocation.getInstance(getContext()).address);
		}
		// The details view is built once and placed inside the flipper.
		data = new TUserData(context);
		vf_content.addView(data);
	}
	@Override
	public void update(Observable observable, Object data) {
		// The observed listener passes the address as a String; empty values leave the previous
		// text shown.
		String addr = (String)data;
		if(!TextUtils.isEmpty(addr)){
			tv_addr.setText(addr);
		}
	}
	
	/**
	 * Runs rn_bar.doWork off the UI thread; stopThread ends it by setting rn_bar.mIsStop and
	 * joining.
	 */
	class myThread extends Thread{
		private View mView;
		public myThread(View v){
			this.mView=v;
		}
		
		@Override
		public void run() {
			rn_bar.doWork(mView);
		}
	}
	
	/**
	 * Fetches the user's album JSON in the background, then rebuilds the thumbnail row on the UI
	 * thread.
	 */
	class GetDataTask extends AsyncTask<Void,Void,String>{
		@Override
		protected String doInBackground(Void... params) {
			return WeiboContext.getInstance().getUserUrl(UserData.getInstance().token, 
					UserData.getInstance().uid, 3);
		}

		@Override
		protected void onPostExecute(String res) {
			LinearLayout.LayoutParams params = null; 
			// Square tile side: e.g. width 480 gives (480-50)/4 = 107px, so three photos plus the
			// add tile with 10px margins take 4*107+40 = 468px.
			int size = (width - 50)/4;
			//重新初始化相册
			if(!TextUtils.isEmpty(res)){
				try {
					// Replaced on every non-empty response; its entries match the thumbnail order.
					list = new ArrayList<JSONObject>();
					
					JSONArray array = new JSONObject(res).getJSONArray("data");
					if(array != null && array.length() > 0){
						// The old row is cleared only when the response holds at least one photo.
						layout.removeAllViews();
						int lenth = array.length();
						JSONObject obj = null;
						for(int i=0;i<lenth;i++){
							// At most three photos are shown; reaching a fourth entry ends the
							// loop at once.
							if(i>=3){
								break;
							}
							obj = array.optJSONObject(i);
							list.add(obj);
							String imagUrl = obj.getString("pic");
							String address = "http://open.sample-host.example/api/160"+imagUrl;
							params = new LinearLayout.LayoutParams(size,size);
							params.leftMargin = 10;
							BorderImageView img = new BorderImageView(getContext());
							img.setLayoutParams(params);
							layout.addView(img);
							// The tile's index is passed to PhotoAlbum as "position".
							ImageClick click = new ImageClick(i);
							img.setOnClickListener(click);
							FileUtils.setBackground(getContext(), img, address,R.drawable.imag_icon, layout);
						}
					}
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
			}
			// The add tile is appended last on every run, whether or not photos were parsed.
			params = new LinearLayout.LayoutParams(size,size);
			params.leftMargin = 10;
			
			ImageButton img = new ImageButton(getContext());
			img.setLayoutParams(params);
			img.setBackgroundResource(R.drawable.album_add);
			NewHyjActivity context = (NewHyjActivity)getContext();
			img.setOnClickListener(addClick);
			layout.addView(img);
		}
		
	}
	
	/**
	 * Offers a gallery pick (item 0, request 1) or a camera capture (item 1, request 2), both
	 * delivered back to onActivityResult.
	 */
	private OnClickListener addClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final CharSequence[] items={"相册","拍照"};
			final AlertDialog dlg = new AlertDialog.Builder(UserDetail.this.getContext()).setTitle("选择图片" )
					.setItems(items, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int item) { 
							if(item == 1){
								Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE"); 
		                        if (!IMG_DIR.exists()) {IMG_DIR.mkdirs(); }
		                        // A millisecond timestamp names the capture; onActivityResult
		                        // rebuilds pathName from this same value for request 2.
		                        imgPath = System.currentTimeMillis()+".jpg";
		                        Uri uri = Uri.fromFile(new File(IMG_DIR, imgPath)); 
		                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
								((Activity)UserDetail.this.getContext()).startActivityForResult(getImageByCamera, 2);
							}else{
						        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);  
						        getImage.setType("image/*");  
						        ((Activity)UserDetail.this.getContext()).startActivityForResult(getImage, 1);
							}
						}
					}).create();
			dlg.show();
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择图片后返回 
		switch(requestCode){
		case 1://图库
			try {   
				// The gallery image is copied into IMG_DIR under a fresh timestamp name, so the
				// upload always reads from the app's own folder.
				imgPath = System.currentTimeMillis()+".jpg";
				pathName = IMG_DIR + File.separator + imgPath;
                // A null data intent throws here, and the catch below only prints the exception.
                Uri originalUri = data.getData();// 得到图片的uri   
                if (originalUri != null) {   
                    ContentResolver cr = getContext().getContentResolver();   
                    Cursor cursor = cr.query(originalUri, null, null, null, null);   
                    cursor.moveToFirst();   
                    // The provider's DATA column is read as the source file path.
                    String newImgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    FileUtils.copyTo(newImgPath, pathName);
                    startPhotoZoom();
                }   
            } catch (Exception e) {   
                e.printStackTrace(); 
            }
			break;
		case 2://相机
			if(resultCode == Activity.RESULT_OK){
				// The camera writes to the file chosen in addClick, so only its path is rebuilt
				// here.
				pathName = IMG_DIR + File.separator + imgPath;
				startPhotoZoom();
			}
			break;
		case 4:
		case 6:
			try {
				// A cancelled preview uploads nothing; any other result with a known path shows
				// the progress dialog.
				if(pathName != null && resultCode != Activity.RESULT_CANCELED){
					startProgressBar(null,"正在上传，请稍侯……");
					Log.e(requestCode+"");
					if(requestCode == 6){
						UploadTask task = new UploadTask();
						task.execute(new String[]{pathName});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			break;
		}
	}
	
	/**
	 * Request code 6 brings the preview's result back to onActivityResult for the upload.
	 */
	public void startPhotoZoom(){
		Intent intentGallery = new Intent(getContext(), ImagePreview.class);
		intentGallery.putExtra("img_url", pathName);
		((Activity)getContext()).startActivityForResult(intentGallery, 6);
	}
	
	private void startProgressBar(String title,String message) {
		// An existing dialog is reused rather than stacked; stopProgressBar clears pd so the next
		// call creates a new one.
		if(pd == null){
			pd=ProgressDialog.show(getContext(), title, message);
		}
		pd.show();
	}

	private void stopProgressBar() {
		if(pd != null){
			pd.dismiss();
			pd=null;
		}
	}

	private BroadcastReceiver updateBgBR = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			initBg();
		}
	};
	
	private BroadcastReceiver updateMine = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			tv_title.setText(UserData.getInstance().nick);
		}
	};
	
	private BroadcastReceiver updateAlbum=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			initAlubm();
		}
	};
	
	/**
	 * Uploads the file at params[0] with the user's token; on the UI thread it closes the progress
	 * dialog and reloads the album on success.
	 */
	class UploadTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String pic=params[0];
			String res= WeiboContext.getInstance().Add_Pic(UserData.getInstance().token, pic);
			return res;
		}
		
		@Override
		protected void onPostExecute(String result) {
			stopProgressBar();
			if(result != null){
				try {
					// Success is ret == 0; other codes and a null result close the dialog without
					// a message.
					int code = new JSONObject(result).getInt("ret");
					if(code == 0){
						initAlubm();
						Toast.makeText(UserDetail.this.getContext(), "上传成功", 3000).show();
					}
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Opens PhotoAlbum at the tapped thumbnail, with from = 1 and the current user's uid.
	 */
	class ImageClick implements OnClickListener{
		int pos;
		public ImageClick(int pos) {
			this.pos = pos;
		}
		@Override
		public void onClick(View v) {
			Intent it = new Intent(getContext(), PhotoAlbum.class);
			it.putExtra("from", 1);
			it.putExtra("position", pos);
			it.putExtra("uid", UserData.getInstance().uid);
			getContext().startActivity(it);
		}
		
	}
}
