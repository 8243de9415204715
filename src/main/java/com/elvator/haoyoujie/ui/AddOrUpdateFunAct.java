/*
 * Lets the user create a new activity or edit an existing one, showing title, content, time and
 * place over a Baidu map, then submitting them all in one background call. Add mode is chosen when
 * the launching intent has no "eid" extra; edit mode fills the fields from that intent's extras.
 * Each row opens a child screen with startActivityForResult, and onActivityResult copies the
 * returned values into both the shown text and the fields that are later sent, so the shown time
 * and the sent time differ in format. The done button checks that no shown field is empty, then
 * hands eleven strings to AddorUpdateFunTask, which posts them through WeiboContext and closes the
 * screen when the reply's errcode is "0".
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.PoiOverlay;
import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.ZujiLocation;
import com.elvator.haoyoujie.widget.IconTextView;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.TextUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AddOrUpdateFunAct extends MapActivity implements View.OnClickListener{
	
	/**
	 * Request codes for the child screens; onActivityResult switches on them to know which field a
	 * returned intent fills.
	 */
	public static final int ACTIVITY_TIME = 100;
	public static final int ACTIVITY_TITLE = 101;
	public static final int ACTIVITY_MESS = 102;
	public static final int ACTIVITY_ADDR = 103;
	
	RelativeLayout rl_title, rl_mess, rl_addr, rl_time;
	TextView tv_title, tv_time, tv_addr;
	IconTextView tv_mess;
	Button btn_left, btn_right;
	TextView text_center;
	View view_top;
	Intent edit;
	
	private Set<String> set;
	
	/**
	 * Values sent on submit, kept apart from the shown text: stime and etime hold the sent format,
	 * lng and lat are degrees, and pic stays null until the content editor returns a picture.
	 */
	String title, mess, addr, pic;
	String stime, etime;
	float lng, lat;
	/**
	 * Set only in edit mode, so it is null when a new activity is submitted.
	 */
	String eid;
	boolean isAdd;
	ProgressDialog pd;
	
	MapView mMapView=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addorupdatefun);
		//从TextUtil中得到表情
		Map<String, Integer> m = TextUtil.faceNameToDrawableId;
		set = m.keySet();
		
		edit = getIntent();
		
		//初始化地图
		ZujiLocation map = (ZujiLocation)getApplication();
		// The map manager lives on the application object and is created and initialised only
		// once; later screens reuse it and only start it.
		if (map.mBMapMan == null) {
			map.mBMapMan = new BMapManager(getApplication());
			map.mBMapMan.init("YOUR_BAIDU_MAP_KEY", new ZujiLocation.MyGeneralListener());
		}
		map.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(map.mBMapMan);
		
		mMapView = (MapView)findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(false);
		
		mMapView.setDoubleClickZooming(false);
		MapController mMapController=mMapView.getController();
		
		// Edit mode is signalled only by the "eid" extra; the caller must then also pass lat, lng,
		// title, mess, addr, stime and etime as strings.
		isAdd = !edit.hasExtra("eid");
		if (!isAdd) {
			eid = edit.getStringExtra("eid");
			
			// The map takes integer microdegrees, so a latitude of 39.9 becomes 39900000 before
			// the map centres on the stored place.
			int lat200 = (int)(Float.parseFloat(edit.getStringExtra("lat"))*1E6); 
	        int lng200 = (int)(Float.parseFloat(edit.getStringExtra("lng"))*1E6); 
	        GeoPoint point = new GeoPoint(lat200, lng200); 
	        mMapController.setCenter(point);
		}else{
			// A new activity centres the map on the device position held by MyLocation.
			int lat200 = (int)(MyLocation.getInstance(this).lat*1E6); 
	        int lng200 = (int)(MyLocation.getInstance(this).lng*1E6); 
	        GeoPoint point = new GeoPoint(lat200, lng200); 
	        mMapController.setCenter(point);
		}
		mMapController.setZoom(15);
		
		setView();

		setContent();
		
		setListener();
		
	}

	@Override
	protected void onPause() {
		// Stops the shared map manager while the screen is hidden; onResume starts it again.
		ZujiLocation loc = (ZujiLocation)getApplication();
		loc.mBMapMan.stop();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		ZujiLocation loc = (ZujiLocation)getApplication();
		loc.mBMapMan.start();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void setView(){
		view_top = findViewById(R.id.aoruFun_top);
		btn_left = (Button)view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button)view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView)view_top.findViewById(R.id.ww_top_center);

		rl_title = (RelativeLayout)findViewById(R.id.fun_title_ly);
		tv_title = (TextView)findViewById(R.id.tv_fun_title);
		rl_mess = (RelativeLayout)findViewById(R.id.fun_mess_ly);
		tv_mess = (IconTextView)findViewById(R.id.tv_fun_mess);
		rl_time = (RelativeLayout)findViewById(R.id.fun_time_ly);
		tv_time = (TextView)findViewById(R.id.tv_fun_time);
		rl_addr = (RelativeLayout)findViewById(R.id.fun_addr_ly);
		tv_addr = (TextView)findViewById(R.id.tv_fun_addr);
		
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候…");
	}
	
	protected void setContent(){
		if (isAdd) {
			text_center.setText("创建活动");
		}else{
			text_center.setText("编辑活动");
			title = edit.getStringExtra("title");
			mess = edit.getStringExtra("mess");
			addr = edit.getStringExtra("addr");
			Log.e(edit.getStringExtra("stime")+":"+edit.getStringExtra("etime"));
			// The shown time uses month and day markers; replacing them gives the sent form, e.g.
			// "5月1日09:00" becomes "5-1 09:00". The unconverted extras are kept for the display
			// below.
			stime = edit.getStringExtra("stime").replace("月", "-").replace("日", " ");
			etime = edit.getStringExtra("etime").replace("月", "-").replace("日", " ");
			Log.e(stime+":"+etime);
			lng = Float.parseFloat(edit.getStringExtra("lng"));
			lat = Float.parseFloat(edit.getStringExtra("lat"));
			tv_title.setText(title);
			tv_mess.setText(mess);
			tv_time.setText(edit.getStringExtra("stime")+"~"+edit.getStringExtra("etime"));
			tv_addr.setText(addr);
		}
		btn_right.setText("完成");
	}
	
	protected void setListener(){
		btn_right.setOnClickListener(this);
		btn_left.setOnClickListener(this);
	
		rl_title.setOnClickListener(this);
		rl_mess.setOnClickListener(this);
		rl_time.setOnClickListener(this);
		rl_addr.setOnClickListener(this);
	}
	

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// One edit screen serves title and content: "from" 1 selects title mode, 2 content mode,
		// and the current text is passed in to prefill it.
		case R.id.fun_title_ly:
			Intent it = new Intent(this, AddorUpdateFunEditAct.class);
			it.putExtra("from", 1);
			it.putExtra("title", tv_title.getText().toString());
			startActivityForResult(it, ACTIVITY_TITLE);
			break;
		case R.id.fun_mess_ly:
			Intent messIntent = new Intent(this, AddorUpdateFunEditAct.class);
			messIntent.putExtra("from", 2);
			messIntent.putExtra("mess", tv_mess.getText().toString());
			startActivityForResult(messIntent, ACTIVITY_MESS);
			break;
		case R.id.fun_time_ly:
			Intent time = new Intent(this, AddorUpdateFunTimeAct.class);
			time.putExtra("time", tv_time.getText().toString());
			startActivityForResult(time, ACTIVITY_TIME);
			break;
		case R.id.fun_addr_ly:
			Intent addrIntent = new Intent(this, AddorUpdateFunMapAct.class);
			startActivityForResult(addrIntent, ACTIVITY_ADDR);
			break;
		case R.id.btn_top_left:
			this.finish();
			break;
		case R.id.btn_top_right:
			//发布活动
			if (TextUtils.isEmpty(tv_title.getText().toString())) {
				Toast.makeText(this, "请输入标题", 1000).show();
			} else if(TextUtils.isEmpty(tv_mess.getText().toString())){
				Toast.makeText(this, "请输入内容", 1000).show();
			} else if(TextUtils.isEmpty(tv_time.getText().toString())){
				Toast.makeText(this, "请输入时间", 1000).show();
			} else if(TextUtils.isEmpty(tv_addr.getText().toString())){
				Toast.makeText(this, "请输入地点", 1000).show();
			} else {
				Log.e(title+":"+addr+":"+stime+":"+etime+":"+mess+":"+pic+":"+MyLocation.getInstance(this).province_code+":"+MyLocation.getInstance(this).city_code+":"+String.valueOf(lng)+":"+String.valueOf(lat)+":"+
						eid);
				pd.show();
				// Argument order must match the positional use in doInBackground: title, addr,
				// stime, etime, mess, pic, province, city, lng, lat, eid.
				new AddorUpdateFunTask().execute(title, addr, stime, etime, mess, pic, MyLocation.getInstance(this).province_code,MyLocation.getInstance(this).city_code,
						String.valueOf(lng), String.valueOf(lat), eid);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result other than RESULT_OK, such as backing out of a child screen, leaves every
		// field unchanged.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_TIME:
				//活动时间
				stime = data.getStringExtra("stime");
				etime = data.getStringExtra("etime");
				// The time is shown as returned and only then converted for sending, the same
				// split as in setContent.
				tv_time.setText(stime+"~"+etime);
				stime = stime.replace("月", "-").replace("日", " ");
				etime = etime.replace("月", "-").replace("日", " ");
				break;
			case ACTIVITY_TITLE:
				//活动标题
				title = data.getStringExtra("title");
				tv_title.setText(title);
				break;
			case ACTIVITY_MESS:
				//活动内容
				mess = data.getStringExtra("mess");
				if (data.hasExtra("funPic")) {
					pic = data.getStringExtra("funPic");
				}
				// Puts a space after every occurrence of each face name known to TextUtil, before
				// the text is shown and later sent.
				for (String s : set) {
					mess = mess.replace(s, s + " ");
				}
				tv_mess.setText(mess);
				break;
			case ACTIVITY_ADDR:
				//活动地点
				addr = data.getStringExtra("addr");
				tv_addr.setText(addr);
				// The map screen returns microdegrees as ints; dividing by 1E6 gives degrees, e.g.
				// 116400000 becomes 116.4. A missing extra yields 0.
				lng = (float) (data.getIntExtra("lng", 0)/ 1E6);
				lat = (float) (data.getIntExtra("lat", 0)/ 1E6);
				
				
				
				PoiOverlay poiOverlay = new PoiOverlay(AddOrUpdateFunAct.this, mMapView);
				MKPoiInfo mk = new MKPoiInfo();
				mk.address = addr;
				mk.pt = new GeoPoint(data.getIntExtra("lat", 0), data.getIntExtra("lng", 0));
				ArrayList<MKPoiInfo> mks = new ArrayList<MKPoiInfo>();
				mks.add(mk);
				poiOverlay.setData(mks);
				// Old overlays are cleared first so only the latest chosen place is marked;
				// invalidate redraws the map.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(poiOverlay);
				mMapView.invalidate();
				
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Runs the submit request off the UI thread; pd is shown before execute and dismissed in
	 * onPostExecute whatever the outcome.
	 */
	class AddorUpdateFunTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String res = WeiboContext.getInstance().addFunction(params[0],params[1],params[2],params[3],params[4],params[5],params[6],params[7],params[8],params[9],params[10]);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// An empty reply is treated as a failed request and only asks the user to retry.
			if(TextUtils.isEmpty(result)){
				Toast.makeText(AddOrUpdateFunAct.this, R.string.retry_info, 1000).show();
			}else{
				try {
					JSONObject obj = new JSONObject(result);
					String errcode = obj.getString("errcode");
					String msg = obj.getString("msg");
					// The reply must be JSON with errcode and msg; "0" closes the screen, any
					// other code shows msg, and a parse error is only printed, leaving the screen
					// open.
					if(errcode.equals("0")){
						Toast.makeText(AddOrUpdateFunAct.this, "成功", 1000).show();
						finish();
					}else{
						Toast.makeText(AddOrUpdateFunAct.this, msg, 1000).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
		
}
