/*
 * Completes a Sina Weibo authorization. The Weibo uid and tokens come from the launching intent,
 * and each onResume fetches the user's Weibo profile. setContent then branches on
 * UserData.sina_oauth_form, read once in onCreate. When form is 1, GetUserByAccesTokenTask asks
 * the app server whether an account is bound to this openid, then opens registration, a guide
 * screen or the main screen. Any other form binds the Weibo account to the logged-in user through
 * SetSyncTask. In that path, form 2 broadcasts the bind and opens a share screen, and form 3 posts
 * two Weibo shares and returns RESULT_OK.
 */
package com.elvator.haoyoujie.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;
import com.elvator.haoyoujie.R;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaOauth extends Activity {

	Weibo mWeibo;
	private TextView text_sina;
	private String uid;
	private String oauth_token;
	private String oauth_verifier;
	private String nickname;
	private String pro_code;
	private String city_code;
	private String sex;
	private String nation;
	private String description;
	private String name;
	private Intent i;
	private String expires_in;
	private String remind_in;
	private String bindname;
	private int form;
	private String pwd;
	private ProgressDialog pd;
	public final static int get_uid_by_accest_token = 1;
	public final static int GET_USER_INFO_FROM_SINA = 2;
	public final static int GET_USER_INFO_BY_USERNAME = 3;
	public final static int GET_USER_INFO_BY_NICK = 4;
	public final static int UESR_REGIST_FROM_SINA = 5;
	public final static int EDIT_USER_INFO = 6;
	public final static int UESR_SYNC = 7;
	public final static int GET_TOKEN_Third = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sinaoauth);
		text_sina = (TextView) findViewById(R.id.textView_sian);
		mWeibo = Weibo.getInstance();
		i = getIntent();
		uid = i.getStringExtra("uid");
		oauth_token = i.getStringExtra("access_token");
		expires_in = i.getStringExtra("expires_in");
		remind_in = i.getStringExtra("remind_in");
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候…");
		// Captured once here, so the caller must set sina_oauth_form in UserData before launching
		// this activity.
		form = UserData.getInstance().sina_oauth_form;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The request runs off the main thread, again each time the screen returns.
		final String url = "https://api.weibo.com/2/users/show.json";
		final WeiboParameters pa = new WeiboParameters();
		pa.add("uid", uid);
		pa.add("access_token", oauth_token);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String ret = null;
				try {
					ret = mWeibo.request(SinaOauth.this, url, pa, "GET", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String ret) {
				// ret is null when the request threw; then nothing further happens. Gender maps
				// "m" to "1", "f" to "2" and anything else to "0", and nation is always "1". Any
				// missing profile key throws JSONException, which is logged, and setContent is not
				// reached.
				if(ret!=null){
					try {
						JSONObject obj = new JSONObject(ret);
						bindname=obj.getString("screen_name");
						nickname = obj.getString("screen_name");
						name = obj.getString("name");
						pro_code = obj.getString("province");
						city_code = obj.getString("city");
						String f = obj.getString("gender");
						if (f.equals("m")) {
							sex = "1";
						} else if (f.equals("f")) {
							sex = "2";
						} else {
							sex = "0";
						}
						nation = "1";
						description = obj.getString("description");
						setContent();
					} catch (JSONException e) {
						Log.e(e.toString());
					}
				}
			}
		}.execute();
	}

	protected void setContent() {
		Log.e("---form---" + form);
		pd.show();
		
		if (form==1) {
			init();
		} else {
			// "name" and "openid" both carry the Weibo uid. The oauth_token, oauth_token_secret
			// and oauth_verifier keys that SetSyncTask reads are never put here, so HashMap.get
			// gives it null for them.
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("name", uid);
			m.put("platform", "sina");
			m.put("access_token", oauth_token);
			m.put("remind_in", remind_in);
			m.put("bindname", nickname);
			m.put("openid",uid);
			m.put("uid", UserData.getInstance().uid);
			m.put("uname", UserData.getInstance().name);
			new SetSyncTask().execute(m);
		}
	}

	public void init() {

		// No "bindname" key is put, so GetUserByAccesTokenTask passes null as bindname.
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("platform", "sina");
		m.put("openid", uid);
		m.put("access_token", oauth_token);
		m.put("remind_in", remind_in);
		new GetUserByAccesTokenTask().execute(m);
	}

	/**
	 * Reply handling on the UI thread: an empty result shows the retry toast and keeps the screen.
	 * A "ret" other than "0" shows msg and finishes. "ret" 0 without a "data" object means no
	 * account is bound yet. With data present, the user is logged in.
	 */
	class GetUserByAccesTokenTask extends AsyncTask<HashMap<String, String>, Void, String> {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String openid = params[0].get("openid");
			String platform=params[0].get("platform");
			String access_token=params[0].get("access_token");
			String remind_in=params[0].get("remind_in");
			String bindname=params[0].get("bindname");
			String res = WeiboContext.getInstance().GetUserByAccesToken(openid,platform,access_token,remind_in,bindname);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(SinaOauth.this, R.string.retry_info, 1000).show();
			} else {
				try {
					JSONObject o = new JSONObject(result);
					String code = o.optString("ret");
					String msg = o.optString("msg");
					JSONObject o1 = o.optJSONObject("data");
					if (!code.equals("0")) {
						Toast.makeText(SinaOauth.this, msg, 3000).show();
						finish();
					}else{
						if(o1==null){
							// The Bundle carries the Weibo profile so the registration form starts
							// filled in. oauth_verifier is never assigned in this class, so it
							// travels as null.
							Intent it=new Intent(SinaOauth.this,RegistTwoActivity.class);
							Bundle b=new Bundle();
							b.putString("nickname", nickname);
							b.putString("oauth_verifier", oauth_verifier);
							b.putString("province", pro_code);
							b.putString("city", city_code);
							b.putString("sex", sex);
							b.putString("nation", nation);
							b.putString("summary", description);
							b.putString("nation", nation);
							b.putString("platform","sina");
							b.putString("openid", uid);
							b.putString("access_token", oauth_token);
							b.putString("remind_in", remind_in);
							it.putExtras(b);
							startActivity(it);
							finish();
						}else{
							LoginActivity.saveUserData(o1, SinaOauth.this, true);
							
							Intent i=null;
							// A stored value that differs from the current version marks the first
							// launch after an install or update. In that case the guide is shown
							// and the new version is saved; otherwise the main screen opens with
							// isBindEmail true.
							int nowver=About.getVersionName(SinaOauth.this);
							if(nowver!=SaveLoginParam.getFirstLogin(SinaOauth.this)){
								//覆盖安装后第一次启动  显示引导页  并保存当前的版本号
								i=new Intent(SinaOauth.this,GuideAct.class);
								SaveLoginParam.saveFirstLogin(SinaOauth.this, nowver);
							}else{
								i=new Intent(SinaOauth.this, NewHyjActivity.class);
								i.putExtra("isBindEmail", true);
							}
							
							startActivity(i);
							finish();
						}
						
					}
					
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the bind request with the current session token. On "ret" "0", the Weibo screen name
	 * and access token are stored in UserData before branching on form. A form other than 2 or 3
	 * stores them and does nothing more.
	 */
	class SetSyncTask extends AsyncTask<HashMap<String, String>, Void, String> {

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String name=params[0].get("name");
			String platform=params[0].get("platform");
			String oauth_token=params[0].get("oauth_token");
			String oauth_token_secret=params[0].get("oauth_token_secret");
			String oauth_verifier=params[0].get("oauth_verifier");
			String remind_in=params[0].get("remind_in");
			String access_token=params[0].get("access_token");
			String openid=params[0].get("openid");
			String bindname=params[0].get("bindname");
			String uid=params[0].get("uid");
			String uname=params[0].get("uname");
			String res = WeiboContext.getInstance().set_Sync(name,
					platform, oauth_token, oauth_token_secret,
					oauth_verifier,access_token,remind_in,bindname,openid,uid,uname,
					UserData.getInstance().token);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(SinaOauth.this, R.string.retry_info, 1000).show();
			} else {
				try {
					JSONObject obj_json = new JSONObject(result);
					String code = obj_json.optString("ret");
					String msg = obj_json.optString("msg");
					if (code.equals("0")) {
						UserData.getInstance().sina_bind_name=bindname;
						UserData.getInstance().sina_access_token=oauth_token;
						
						if (form == 2) {
							Toast.makeText(SinaOauth.this, "绑定成功", Toast.LENGTH_LONG).show();
							pd.dismiss();
							Intent intent = new Intent("android.zuji.haoyouji.WEIBO_BIND");
							intent.putExtra("bind", "sina");
							sendBroadcast(intent);
							finish();
							// finish only schedules closing, so this code keeps running and the
							// share screen still starts.
							Intent it=new Intent(SinaOauth.this,Third_ShareAct.class);
							it.putExtra("form", "sina");
							startActivity(it);
						} else if(form==3){
							// Posts a fixed invitation with the user's id, then pauses the calling
							// thread for 3000 ms. After that it posts the text and image held in
							// UserData's fun_share fields.
							mWeibo.shareSina(SinaOauth.this, "让擦肩的你我不再错过......"
									+ " 我在好友街,ID号:"+UserData.getInstance().uid+".iPhone下载:http:xxxxxxx;"
									+ "Android下载:http:xxxxxxx", "http://open.appsite.example/api/images/1.jpg");
							pd.dismiss();
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mWeibo.shareSina(SinaOauth.this, UserData.getInstance().fun_share_txt
									, UserData.getInstance().fun_share_img_url);
							setResult(RESULT_OK);
							finish();
						}

					} else {
						Toast.makeText(SinaOauth.this, msg, 3000).show();
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
