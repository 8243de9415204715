/*
 * Holds the signed-in user's profile, tokens and IM login state in one shared object reached
 * through getInstance. initUserData fills the profile from a server JSON object, turning empty
 * numeric strings into defaults and reducing the interest and sync arrays to a hobby string and
 * per-platform tokens. setImIsLogin records IM login state and tells the one registered
 * IMStatusChangeListener. clear drops the shared object, so the next getInstance starts with every
 * field at its initial value.
 */
package com.elvator.haoyoujie.control;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elvator.haoyoujied.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserData {

	private static UserData instance = null;
	public String uid;
	public String nick;
	public String name;
	public int sex;// 性别
	public int birthYear;// 出生日期
	public int birthMonth;
	public int birthDay;
	public int isMarry;
	public String signature;
	public String job;// 职业
	public String location;
	public String homePage;
	public String personalSpurpose;
	public String background;
	public String frequented;
	public String friendset;
	public String privacyposition;
	public String graduated;
	public String countryCode;
	public String provinceCode;
	public String cityCode;
	public Drawable icon_image;
	public String head;
	public String desc;
	public String hobby;
	public String fun_share_txt;
	public String fun_share_img_url;
	public String flowerNum;
	public boolean isupdateinfo=false;
	public boolean isAtContact=false;
	public String lastContactUid;
	public String loginName;
	public String loginPwd;
	public String loginImPwd;
	public String location_time;
	public ArrayList<String> list_tag ;
	public String sina_bind_name = "";
	public String bgitem ;
	public String qq_bind_name = "";
	public String sina_bind_str;
	public String fun_ly_num;
	public int sina_oauth_form;
	public String qq_access_token;
	public String qq_access_token_serect;
	public String sina_access_token;
	public String isnopwd;
	public String admin_name;
	public Drawable kefu_icon_image;
	private String mData;
	public String token = null;
	public String hyj_token=null;
	private boolean imIsLogin = false;
	private IMStatusChangeListener imChanageListener;

	public boolean isImIsLogin() {
		return imIsLogin;
	}

	/**
	 * The listener runs before the field is stored, so a listener that reads isImIsLogin inside
	 * onChanage still sees the previous value.
	 */
	public void setImIsLogin(boolean status) {
		if(imChanageListener!=null){
			imChanageListener.onChanage(status);
		}
		 imIsLogin = status;
	}

	private UserData() {
	}

	public IMStatusChangeListener getImChanageListener() {
		return imChanageListener;
	}

	public void setImChanageListener(
			IMStatusChangeListener imChanageListener) {
		this.imChanageListener = imChanageListener;
	}

	/**
	 * Synchronized so concurrent first calls cannot build two objects; later calls return the same
	 * one until clear runs.
	 */
	public static synchronized UserData getInstance() {
		if (instance == null)
			instance = new UserData();

		return instance;
	}

	/**
	 * Only drops the static reference: callers holding the old object keep it and its data, while
	 * getInstance afterwards builds a new one.
	 */
	public void clear() {
		instance = null;
	}

	/**
	 * Writes into the object returned by getInstance, not necessarily this one. Every key read
	 * with getString or getJSONArray must be present, or a JSONException stops the method with
	 * earlier fields already set.
	 */
	public void initUserData(JSONObject data) throws Exception {
		Log.e("UserdATA:" + data.optString("uid"));
		UserData d = UserData.getInstance();
		d.name = data.getString("name");
		d.nick = data.getString("nick");
		d.uid = data.getString("uid");
		// Empty strings get defaults before parsing: sex and ismarry 0, birth_year 1910, month and
		// day 1. For example birth_year "" gives 1910 and "1985" gives 1985; text that is not
		// digits throws.
		d.sex = Integer.parseInt(TextUtils.isEmpty(data.getString("sex")) ? "0"
				: data.getString("sex"));
		d.birthYear = Integer.parseInt(TextUtils.isEmpty(data
				.getString("birth_year")) ? "1910" : data
				.getString("birth_year"));
		d.birthMonth = Integer.parseInt(TextUtils.isEmpty(data
				.getString("birth_month")) ? "1" : data
				.getString("birth_month"));
		d.birthDay = Integer.parseInt(TextUtils.isEmpty(data
				.getString("birth_day")) ? "1" : data.getString("birth_day"));
		d.isMarry = Integer.parseInt(TextUtils.isEmpty(data
				.getString("ismarry")) ? "0" : data.getString("ismarry"));
		d.location = data.getString("location");
		d.signature = data.getString("signature");
		d.job = data.getString("job");
		d.homePage = data.getString("homepage");
		d.personalSpurpose = data.getString("personalspurpose");
		d.background = data.getString("background");
		d.frequented = data.getString("frequented");
		d.friendset = data.getString("friendset");
		d.privacyposition = data.getString("privacyposition");
		d.graduated = data.getString("graduated");
		d.countryCode = data.getString("country_code");
		d.provinceCode = data.getString("province_code");
		d.cityCode = data.getString("city_code");
		d.head = data.getString("head");
		d.desc = data.getString("introduction");
		d.bgitem=data.getString("bgitem");
		d.flowerNum=data.getString("flowernum");
		JSONArray interestArr=data.getJSONArray("interest");
		String interestStr="";
		// Joins each non-blank name; a comma follows an item unless it sits at the last index, so
		// names a and b give "a,b".
		if(interestArr!=null && interestArr.length()>0){
			for(int i=0;i<interestArr.length();i++){
				String item=((JSONObject)interestArr.getJSONObject(i)).getString("name");
				if(item!=null && item.trim().length()>0){
					interestStr+=item;
					if(i<interestArr.length()-1){
						interestStr+=",";
					}
				}
			}
		}
		//绑定新浪、QQ微博
		JSONArray synces=data.getJSONArray("sync");
  		// Only entries with state "1" count: qq supplies oauth_token and its secret, sina an
  		// access_token, other platforms are ignored, and a later entry for a platform overwrites
  		// an earlier one.
  		if(synces!=null && synces.length()>0){
  			for(int i=0;i<synces.length();i++){
  				JSONObject synStatus=synces.getJSONObject(i);
  				if(synStatus.getString("state").equals("1")){
  					String platform=synStatus.getString("platform");
  					if(platform.equals("qq")){
  						d.qq_access_token=synStatus.getString("oauth_token");
  						d.qq_access_token_serect=synStatus.getString("oauth_token_secret");
  					}else if(platform.equals("sina")){
  						d.sina_access_token=synStatus.getString("access_token");
  					}
  				}
  			}
  		}
		// Stored only after the sync array is read, so an exception there leaves hobby unchanged.
		d.hobby=interestStr;
	}
	
	
	public interface IMStatusChangeListener{
		 void onChanage(boolean b);
	}
}
