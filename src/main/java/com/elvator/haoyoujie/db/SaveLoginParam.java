/*
 * Stores and reads login data in the private "loginparam" SharedPreferences file. User name and
 * password go through DesUtils.encryptDES before saving and decryptDES after reading, while token,
 * uid, IM password, sex flag and the first-login integer are kept as given. Each method opens the
 * preferences itself and writes with a synchronous commit, so the calls need no fixed order.
 * clearParam removes the credential, uid, IM password and token keys but leaves the sex flag and
 * the first-login value in place.
 */
package com.elvator.haoyoujie.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvator.haoyoujied.util.DesUtils;

public class SaveLoginParam {

	/**保存登陆用户名与登陆密码(加密)*/
	public static void saveParam(Context con,String us,String ps){
		// Both values use the same key that getParam decrypts with; changing it here alone would
		// leave earlier saved values undecodable.
		us = DesUtils.encryptDES(us, "KEY_HERE");
		ps = DesUtils.encryptDES(ps, "KEY_HERE");
		SharedPreferences sp  =con.getSharedPreferences("loginparam",0);
		sp.edit().putString("us", us).putString("ps", ps).commit();
	}

	/**获取登陆用户名与登陆密码(解密)*/
	public static String[] getParam(Context con){
		SharedPreferences sp  =con.getSharedPreferences("loginparam",0);
		String[] param = new String[2];
		// Keys never saved come back as null and skip decryption below, so callers must check each
		// element for null.
		param[0] = sp.getString("us", null);
		param[1] = sp.getString("ps", null);
		if(param[0]!=null)
			param[0] = DesUtils.decryptDES(param[0], "KEY_HERE");
		if(param[1]!=null)
			param[1] = DesUtils.decryptDES(param[1], "KEY_HERE");

		return param;
	}

	/**保存登陆用户认证凭证*/
	public static void saveToken(Context con,String token){
		SharedPreferences sp  =con.getSharedPreferences("loginparam",0);
		sp.edit().putString("token", token).commit();
	}
	/**获取登陆用户认证凭证*/
	public static String getToken(Context con){
		SharedPreferences sp  =con.getSharedPreferences("loginparam",0);
		return sp.getString("token", null);
	}

	/**保存是否第一次登陆*/	
	public static void saveFirstLogin(Context con,Integer isFirstLogin){
		SharedPreferences sp  =con.getSharedPreferences("loginparam",0);
		// The first-login value is stored under the key "versionCode"; getFirstLogin reads that
		// same key and returns 0 when nothing was saved.
		sp.edit().putInt("versionCode", isFirstLogin).commit();
	}
	/**获取是否第一次登陆*/
	public static Integer getFirstLogin(Context con){
		SharedPreferences sp  =con.getSharedPreferences("loginparam",0);
		return sp.getInt("versionCode", 0);
	}

	/**保存Uid*/	
	public static void saveUid(Context con,String uid,String loginIMpwd){
		SharedPreferences sp  =con.getSharedPreferences("loginparam",0);
		sp.edit().putString("uid", uid).putString("loginIMpwd", loginIMpwd).commit();
	}

	/**获取Uid*/
	public static String[] getUid(Context con){
		SharedPreferences sp  =con.getSharedPreferences("loginparam",0);
		String[] param = new String[2];
		param[0] = sp.getString("uid", null);
		param[1] = sp.getString("loginIMpwd", null);
		return param;
	}
	
	/**保存性别标记*/
	public static void saveSexFlag(Context con,String sex){
		SharedPreferences sp  =con.getSharedPreferences("loginparam",0);
		sp.edit().putString("sex_flag", sex).commit();
	}
	
	/**取得性别标记，默认 "0"*/
	public static String getSexFlag(Context con){
		SharedPreferences sp  =con.getSharedPreferences("loginparam",0);
		// Falls back to "0" when no sex flag has been saved.
		return sp.getString("sex_flag", "0");
	}

	/**清除登陆用户名与登陆密码与Uid*/
	public static void clearParam(Context con){
		SharedPreferences sp  =con.getSharedPreferences("loginparam",0);
		// Putting null for a key is the same as removing it, so the matching getters return their
		// null defaults afterwards.
		sp.edit().putString("us", null).putString("ps", null).putString("uid", null).putString("loginIMpwd", null)
        .putString("token", null).commit();
	}
	

}
