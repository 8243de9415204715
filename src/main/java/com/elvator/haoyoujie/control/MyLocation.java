/*
 * Finds the device position and keeps it in one shared instance. A Baidu LocationClient reports
 * fixes to the nested listener. The listener saves lat and lng to the "app_info" preferences,
 * derives province, city and their codes from the address, uploads the position when a user token
 * exists and notifies observers with the address. A missing or rejected fix falls back to a
 * GoogleManager lookup and, when that gives zero coordinates, to a cell and Wi-Fi lookup. A fix
 * without an address is reverse-geocoded by GetAddrTask off the main thread. Callers begin with
 * start or getLocation and release the client with destory.
 */
package com.elvator.haoyoujie.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elvator.haoyoujie.gps.CellInfoManager;
import com.elvator.haoyoujie.gps.CellLocationManager;
import com.elvator.haoyoujie.gps.GoogleManager;
import com.elvator.haoyoujie.gps.LocationUtils;
import com.elvator.haoyoujie.gps.MLocation;
import com.elvator.haoyoujie.gps.WifiInfoManager;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.MapUtil;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.StringUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLocation {
	
	public int jing = 0;
	public int wei = 0;
	private static Context mContext = ZujiLocation.getInstance();
	private LocationClient mLocationClient;
	/**
	 * Last known coordinates. init restores them from preferences as floats, so they start at 0
	 * when nothing was saved, and a 0 in either one blocks uploads in setPostion.
	 */
	public double lat;
	public double lng;
	public String address;
	public String province;
	public String city;
	public String province_code;
	public String city_code;
	/**
	 * Id parsed from data.mpid in the position upload reply; GetMpidTask writes it from a
	 * background thread.
	 */
	public String mpid;
	SharedPreferences preferences;
	/**
	 * Built eagerly during class initialization. It must stay declared after mContext, because
	 * static fields initialize in order and init would otherwise read a null mContext.
	 */
	private static MyLocation instance = new MyLocation(ZujiLocation.getInstance());
	private MyLocation(Context ctx) {
		init();
	}
	/**
	 * Registers zujiListener, which already exists here because instance field initializers run
	 * before the constructor body.
	 */
	private void init(){
		mLocationClient = new LocationClient(mContext);
		mLocationClient.registerLocationListener(zujiListener);
		setLocationOption();
		preferences = mContext.getSharedPreferences("app_info", Context.MODE_PRIVATE);
		lat = preferences.getFloat("lat", 0);
		lng = preferences.getFloat("lng", 0);
	}
	/**
	 * Returns the instance built at class load, whatever context is passed.
	 */
	public static MyLocation getInstance(Context ctx){
		return instance;
	}
	 public ZujiLocationListenner zujiListener = new ZujiLocationListenner();
	 public String location_time;
	 public int err_code;
	  /**
	   * Uploads the current fields as a location with the country fixed to 中国. A lat or lng of
	   * exactly 0, such as the default when nothing is stored, skips the upload.
	   */
	  public void setPostion(){
		  MLocation mLoc = new MLocation();
			mLoc.setLatitude(lat);
			mLoc.setLongitude(lng);
			mLoc.setCity(city);
			mLoc.setProvince(province);
			mLoc.setAddress(address);
			mLoc.setCountry("中国");
			if(mLoc.getLatitude()==0||mLoc.getLongitude()==0){
				return;
			}
			Log.e("start Set Postion");
		   new GetMpidTask().execute(mLoc);
		   
	   }
	   /**
	    * Applies the same zero-coordinate check to a given location and also ignores null.
	    */
	   public void setPostion(MLocation mLoc){
			if(mLoc==null||mLoc.getLatitude()==0||mLoc.getLongitude()==0){
				return;
			}
			Log.e("start Set Postion");
		   new GetMpidTask().execute(mLoc);
		   
	   }
	   class GetMpidTask extends AsyncTask<MLocation,Void,Void>{

		@Override
		protected Void doInBackground(MLocation... params) {
			String res = WeiboContext.getInstance().set_position(params[0], UserData.getInstance().token);
			if(res!=null){
				try {
					JSONObject json = new JSONObject(res);
					Log.e(json.toString());
					String ret = json.getJSONObject("data").getString("mpid");
					mpid = ret;
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
			}
			return null;
		}
		   
	   }
	public void start() {
		// Stopping first turns a call on a running client into a restart. The client starts only
		// if the GPS provider is on or NetUtil reports a network.
		stop();
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		 boolean gpsIsOpened = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(gpsIsOpened||NetUtil.checkNet(mContext))
			if (mLocationClient != null) {
				mLocationClient.start();
			}
	}

	public void stop() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/**
	 * Has no effect before start succeeds or after destory, since the client must be present and
	 * started.
	 */
	public void requestLocation() {
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
	}

	/**
	 * The 500 ms sleep in LocTask gives the client time to start. onPostExecute then asks for a
	 * fix on the main thread; if the client still is not started, nothing is requested.
	 */
	public void getLocation() {
		start();
		new LocTask().execute();
	}
	 class LocTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.e(e.getMessage());
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			requestLocation();
		}
	}
	private void setLocationOption() {
		if (mLocationClient != null) {
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 是否打开gps进行定位
			option.setAddrType("detail");// 返回的定位结果包含地址信息
			option.setCoorType("bd09ll");// 设置返回值的坐标类型。
			option.setPriority(2);// 设置定位优先级
			option.setScanSpan(30000);// 设置发起定位请求的间隔时间为30000ms
			option.setTimeOut(5000);
			mLocationClient.setLocOption(option);
		}
	}
	public class ZujiLocationListenner extends Observable implements BDLocationListener {
		/**
		 * Made public so GetAddrTask, which is not a subclass, can mark the observable changed.
		 * notifyObservers only reaches observers after setChanged.
		 */
		public void setChanged() {
			super.setChanged();
		}
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// A null location is logged as "null" and then falls through to the fallback lookups
			// below.
			Log.e("百度定位结果返回:"+(location==null?"null":""+location.getLocType()));
			// Only result types 161, 61 and 65 count as a Baidu fix. The coordinates are persisted
			// before any address work, so later launches start from them.
			if (location != null&&(location.getLocType()==161||location.getLocType()==61||location.getLocType()==65)) {
				location_time = location.getTime();
				lat = location.getLatitude();
				lng = location.getLongitude();
				SharedPreferences.Editor edit = preferences.edit();
				edit.putFloat("lat", (float)lat);
				edit.putFloat("lng", (float)lng);
				edit.commit();
				address = location.getAddrStr();
				 Log.e(""+lat+":"+lng+":"+address);
				 if(UserData.getInstance().token!=null)setPostion();
				 // With an address, the client is stopped and observers are told only when a token
				 // exists. Without one, GetAddrTask looks the address up and notifies observers
				 // regardless of the token.
				 if(address!=null){
				 stop();
				 province = StringUtil.formatPro(address);
				 city = StringUtil.formatCity(address);
				 Log.e(province+":"+city+":"+location_time);
				 MapUtil mapUtil = new MapUtil();
				 province_code = mapUtil.getProvinceKey(province);
				 city_code = mapUtil.getCity_key(province, city);
				 if(UserData.getInstance().token!=null) {
					 setPostion();
					 setChanged();
					 notifyObservers(address);}
				 }else{
					 new GetAddrTask(this).execute();
				 }
			}else{
				Log.e("百度定位不成功");
				// GoogleManager reports through onLocationChanged. A zero in either coordinate
				// sends the search on to the cell and Wi-Fi manager.
				GoogleManager google = new GoogleManager(mContext){
					@Override
					public void onLocationChanged() {
						if(getLatitude()==0||getLongitude()==0){
							Log.e("正在基站定位。。。。。");
							CellInfoManager cellManager = new CellInfoManager(mContext);  
							WifiInfoManager wifiManager = new WifiInfoManager(mContext);
							CellLocationManager locationManager = new CellLocationManager(mContext, cellManager, wifiManager) {  
								  
					            @Override  
					            public void onLocationChanged() {
					            	// Acts only once a non-empty address arrives. The address
					            	// drops every 中国 and everything from " 邮政编码" onward before
					            	// province and city are parsed.
					            	if(!TextUtils.isEmpty(addr)){
					            		stop();
								 Log.e(latitude()+"-"+longitude()+","+addr);
								 lat = latitude();
								 lng = longitude();
								 SharedPreferences.Editor edit = preferences.edit();
									edit.putFloat("lat", (float)latitude());
									edit.putFloat("lng", (float)longitude());
									edit.commit();
								 mLocation.setLatitude(longitude());
								 mLocation.setLongitude(latitude());
								 if(UserData.getInstance().token!=null) setPostion(mLocation);
								 if(addr!=null) {
									 addr = addr.replaceAll("中国", "");
										if(addr.indexOf(" 邮政编码")!=-1){
											addr = addr.substring(0, addr.indexOf(" 邮政编码"));
										}
									 address = addr;
									 Log.e("addr:"+addr);
								 province = StringUtil.formatPro(addr);
								 city = StringUtil.formatCity(addr);
								 Log.e(province+":"+city+":"+location_time);
								 MapUtil mapUtil = new MapUtil();
								 province_code = mapUtil.getProvinceKey(province);
								 city_code = mapUtil.getCity_key(province, city);
								 if(UserData.getInstance().token!=null) {
									 mLocation.setAddress(address);
									 setPostion(mLocation);
									 setChanged();
									 notifyObservers(addr);}
								 stop();
								 }
					            }
					            }
							};
							locationManager.start();
						}else{
							// A non-empty address from GoogleManager is used like the cell result,
							// after the Baidu client is stopped. An empty one leaves all fields
							// untouched.
							String addr = getAddr();
							if(!TextUtils.isEmpty(getAddr())){
							MyLocation.this.stop();
						   Log.e("正在谷歌定位。。。。。");
						   Log.e(getLatitude()+"-"+getLongitude()+","+getAddr());
						   lat = getLatitude();
						   lng = getLongitude();
						   SharedPreferences.Editor edit = preferences.edit();
							edit.putFloat("lat", (float)getLatitude());
							edit.putFloat("lng", (float)getLongitude());
							edit.commit();
						   addr = addr.replaceAll("中国", "");
							if(addr.indexOf(" 邮政编码")!=-1){
								addr = addr.substring(0, addr.indexOf(" 邮政编码"));
							}
						   mLocation.setLatitude(getLongitude());
						   mLocation.setLongitude(getLatitude());
						   if(UserData.getInstance().token!=null) setPostion(mLocation);
						   if(addr!=null) {
						   MyLocation.this.stop();
						   address = addr;
						   Log.e("addr:"+addr);
						   province = StringUtil.formatPro(addr);
						   city = StringUtil.formatCity(addr);
						   Log.e(province+":"+city+":"+location_time);
						   MapUtil mapUtil = new MapUtil();
						   province_code = mapUtil.getProvinceKey(province);
						   city_code = mapUtil.getCity_key(province, city);
						   if(UserData.getInstance().token!=null) {
							   mLocation.setAddress(address);
							   setPostion(mLocation);
							   setChanged();
							   notifyObservers(addr);}
						   }
						}
						}
					}
					
				};
				google.start();
			}
		}
	}
/**
 * Reverse-geocodes lat and lng, passed as decimal strings, through LocationUtils.getLocation2; any
 * exception gives a null result.
 */
class GetAddrTask extends AsyncTask<Void, Void, MLocation>{
	ZujiLocationListenner listenner;



	public GetAddrTask(ZujiLocationListenner listenner) {
		super();
		this.listenner = listenner;
	}

	@Override
	protected MLocation doInBackground(Void... params) {
		LocationUtils.SItude s = new LocationUtils.SItude();
		s.latitude = ""+lat;
		s.longitude = ""+lng;
		MLocation mLocation = null;
		try {
			mLocation = LocationUtils.getLocation2(s);
		} catch (Exception e) {
			Log.e(e.getMessage());
		}
		return mLocation;
	}
	@Override
	protected void onPostExecute(MLocation result) {
		// An address that is already set is kept over the lookup result. Observers get it before
		// cleanup, so they see the text with 中国 and the postal-code tail still in it, while
		// address is stored stripped.
		if(address==null&&result!=null) address = result.getAddress();
		if(address!=null) {
			 listenner.setChanged();
			 listenner.notifyObservers(address);
			 address = address.replaceAll("中国", "");
			if(address.indexOf(" 邮政编码")!=-1){
				address = address.substring(0, address.indexOf(" 邮政编码"));
			}
			 Log.e("addr:"+address);
			 province = StringUtil.formatPro(address);
			 city = StringUtil.formatCity(address);
			 Log.e(province+":"+city+":"+location_time);
			 MapUtil mapUtil = new MapUtil();
			 province_code = mapUtil.getProvinceKey(province);
			 city_code = mapUtil.getCity_key(province, city);
			 // Uses setPostion without arguments, so the upload is still skipped when lat or lng
			 // is 0.
			 if(UserData.getInstance().token!=null) {
				 setPostion();}
			}
	}
	
}
/**
 * Stops and drops the client only when it is running. Afterwards start, stop and requestLocation
 * do nothing because each checks for null. A client that is not started is kept.
 */
public void destory() {
	 if (mLocationClient != null&&mLocationClient.isStarted()) {
		mLocationClient.stop();
		mLocationClient = null;
	}
}
}
