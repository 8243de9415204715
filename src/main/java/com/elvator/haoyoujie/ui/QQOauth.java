/*
 * Finishes a QQ Weibo OAuth 1.0 sign-in and then either logs the user in or binds the QQ account
 * to the current user. Each onResume reads the "flag" and "url" extras and, on a background
 * thread, trades the verifier and request token for an access token through getToken. It then
 * fetches the user's profile through info and getResource and fills the profile fields. Back on
 * the UI thread, flag "2" runs init and GetUserByAccesTokenTask, which either registers or logs
 * in. Any other flag runs SetSyncTask to bind the account. The profile fields, oauth_verifier and
 * oauth are shared state: the background step writes them and the later tasks and intents read
 * them.
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.beans.QParameter;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.QHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.api.utils.QQOAuthUtils;
import com.elvator.haoyoujie.api.utils.TokenStore;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QQOauth extends BaseActivity {

	private OAuthClient auth;

	/**
	 * Sends the signed GET built in getResource.
	 */
	private QHttpClient http = new QHttpClient();

	/**
	 * Holds the access token after getToken. It is null when the token exchange throws.
	 */
	private OAuth oauth; // 为鉴权做准备

	private String oauth_verifier;
	/**
	 * Read again on every onResume, because each resume repeats the whole exchange.
	 */
	String flag;// 标志 flag=1 表示绑定 flag=2 不用绑定 直接登陆 flag=3 绑定后分享

	public static final int GET_USERINFO_BY_ACCEST_TOKEN_QQ = 1;
	public static final int SET_SYNC_QQ = 2;
	public static final int SET_SYNC_QQ_2 =3;

	private QQOAuthUtils qqOAuth;

	private String nickname; // 用户在腾讯微博上的昵称
	private String bindname; // 和上面一样
	private String name; // 用户名
	private String pro_code; // 省份

	private String sex; // 性别

	private String city_code; // 城市
	private String birthyear; // 年出生
	private String birthmonth;
	private String birthday;

	private String nation; // 国家
	private String description; // 个人描述

	/**
	 * Filled from the profile's "openid" and sent both to the login lookup and to the bind call.
	 */
	private String open_id;

	/**
	 * Shown only before SetSyncTask, and dismissed in that task's onPostExecute.
	 */
	private ProgressDialog pd;

	/**
	 * Puts only platform, openid and name in the map, so the task's get calls for access_token,
	 * remind_in and bindname return null.
	 */
	public void init() {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("platform", "qq");
		m.put("openid", open_id);
		m.put("name", name);
		new GetUserByAccesTokenTask().execute(m);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sinaoauth);
		qqOAuth = QQOAuthUtils.getInstance();
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候…");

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
		flag = this.getIntent().getStringExtra("flag");
		final Uri uri = Uri.parse(this.getIntent().getStringExtra("url")); // 从url中获取verifier
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				String oauth_token;
				if (uri != null) {
					// Kept in a field because SetSyncTask and the registration intent send it on
					// later.
					oauth_verifier = uri.getQueryParameter("oauth_verifier");
					oauth_token = uri.getQueryParameter("oauth_token"); // 获取token
					getToken(oauth_verifier, oauth_token);// 开启网络获取access token
					// getToken sets oauth to null when the exchange throws and treats status 2 as
					// a failure. Returning false makes onPostExecute show a retry toast and close.
					if (oauth == null || oauth.getStatus() == 2) {
						return false;
					}
				}
				// A missing key throws here and is only printed, and the method still returns
				// true. Fields read before the failing key keep their new values, and the rest
				// keep their old ones (null on a first run).
				try { // 获取腾讯用户信息
					String userinfo = info(oauth, "json");
					JSONObject json_data = new JSONObject(userinfo)
							.getJSONObject("data");
					bindname = json_data.getString("nick");
					nickname = json_data.getString("nick");
					name = json_data.getString("name");
					pro_code = json_data.getString("province_code");
					city_code = json_data.getString("city_code");
					sex = json_data.getString("sex");
					birthyear = json_data.getString("birth_year");
					birthmonth = json_data.getString("birth_month");
					birthday = json_data.getString("birth_day");
					nation = json_data.getString("country_code");
					description = json_data.getString("introduction");
					open_id = json_data.getString("openid");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (!ok) {
					Toast.makeText(QQOauth.this, R.string.retry_info, 1000).show();
					QQOauth.this.finish();
					return;
				}
				// Any flag other than "2" binds the account before going on, and "2" goes straight
				// to login.
				if (!flag.equals("2")) {
					// The fetched array holds the stored token at index 0 and its secret at index
					// 1.
					String[] arr = TokenStore.fetch(QQOauth.this);

					HashMap<String, String> m = new HashMap<String, String>();

					m.put("name", name);
					m.put("platform", "qq");
					m.put("oauth_token", arr[0]);
					m.put("oauth_token_secret", arr[1]);
					m.put("oauth_verifier", oauth_verifier);
					m.put("bindname", bindname);
					m.put("openid", open_id);
					m.put("uid", UserData.getInstance().uid);
					m.put("uname", UserData.getInstance().name);
					pd.show();
					new SetSyncTask().execute(m);
				} else {
					init(); // 直接登陆
				}
			}
		}.execute();
	}

	// 获取token 将verifier返回给服务器
	public void getToken(String oauth_verifier, String oauth_token) {
		// Reuses the request-token OAuth object held by the QQOAuthUtils singleton, so the
		// verifier and token must be set on it before accessToken() swaps oauth for the
		// access-token result.
		oauth = qqOAuth.getOauth();
		auth = qqOAuth.getAuth(); // 开始认证 再次获取 consumer key 和secret
		oauth.setOauth_verifier(oauth_verifier);
		oauth.setOauth_token(oauth_token);
		try {
			oauth = qqOAuth.accessToken(); // 获取acces_token
			Log.e(oauth.getStatus() + " ");
		} catch (Exception e) {
			e.printStackTrace();
			oauth = null;
			return;
		}
		// Only a non-failed token is persisted, so TokenStore.fetch returns the newest good token.
		if (oauth.getStatus() == 2) {
			System.out.println("Get Access Token failed!");
		} else {
			TokenStore.store(this, oauth);
		}
	}

	// 设置token
	public void setToken(String oauth_token, String oauth_token_secret) {
		// Overwrites token and secret on the singleton's shared OAuth object, so later calls
		// through qqOAuth use these values.
		oauth = qqOAuth.getOauth();
		oauth.setOauth_token(oauth_token);
		oauth.setOauth_token_secret(oauth_token_secret);
	}

	// 获取腾讯用户的相关信息
	public String info(OAuth oauth, String format) throws Exception {
		// The user info endpoint takes one "format" parameter; getResource adds the token and
		// signs the request.
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("format", format));
		return getResource("https://open.t.qq.com/api/user/info", parameters,
				oauth);
	}

	public String getResource(String url, List<QParameter> parameters,
			OAuth oauth) throws Exception {
		// Appends to the caller's list, so the same list cannot be reused for a second request.
		parameters.addAll(oauth.getTokenParams());
		parameters.add(new QParameter("oauth_token_secret", oauth
				.getOauth_token_secret()));
		// Signs with both the consumer secret and the token secret, and the signed query string
		// becomes the GET's query.
		String queryString = qqOAuth.getOauthParams(url, "GET",
				oauth.getOauth_consumer_secret(),
				oauth.getOauth_token_secret(), parameters);

		return http.httpGet(url, queryString);
	}

	// 根据获取的信息判断对应用户的登陆
	class GetUserByAccesTokenTask extends
			AsyncTask<HashMap<String, String>, Void, String> {

		/**
		 * Of the five keys read, init supplies only openid and platform, so the other three are
		 * passed on as null.
		 */
		@Override
		protected String doInBackground(HashMap<String, String>... params) {

			String openid = params[0].get("openid");
			String platform = params[0].get("platform");
			String access_token = params[0].get("access_token");
			String remind_in = params[0].get("remind_in");
			String bindname = params[0].get("bindname");

			String res = WeiboContext.getInstance().GetUserByAccesToken(openid,
					platform, access_token, remind_in, bindname);

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				// 返回空信息 提示重试
				Toast.makeText(QQOauth.this, R.string.retry_info, 1000).show();

			} else {

				try {
					JSONObject res = new JSONObject(result);

					String ret = res.optString("ret");
					String msg = res.optString("msg");
					JSONObject data = res.optJSONObject("data");

					// A "ret" other than "0" shows the server's msg and closes the screen.
					if (!ret.equals("0")) {
						Toast.makeText(QQOauth.this, msg, 3000).show();
						QQOauth.this.finish();
					} else {

						// A null "data" means no account is linked yet, so the QQ profile and
						// tokens go to registration to prefill it.
						if (data == null) { // 没有数据带到注册页面
							String[] arr = TokenStore.fetch(QQOauth.this);
							Intent it = new Intent(QQOauth.this,
									RegistTwoActivity.class);
							Bundle b = new Bundle();
							b.putString("nickname", nickname);
							b.putString("oauth_token", arr[0]);
							b.putString("oauth_token_secret", arr[1]);
							b.putString("oauth_verifier", oauth_verifier);
							b.putString("province", pro_code);
							b.putString("city", city_code);
							b.putString("sex", sex);
							b.putString("nation", nation);
							b.putString("summary", description);
							b.putString("birthyear", birthyear);
							b.putString("birthmonth", birthmonth);
							b.putString("birthday", birthday);
							b.putString("nation", nation);
							b.putString("platform", "qq");
							b.putString("openid", open_id);

							it.putExtras(b);
							startActivity(it);
							QQOauth.this.finish();
						} else {
							// An existing account: user data is saved first, so the next screen
							// can read it.
							LoginActivity.saveUserData(data, QQOauth.this, true);
							// getBoolean throws if "setsync" is absent. The catch below then
							// swallows it and no screen is opened.
							boolean flag_setsync = data
									.getBoolean("setsync");
							Log.e("-----"+flag_setsync+"----------");
							int nowver=About.getVersionName(QQOauth.this);
							Intent i;
							// The guide shows once for each app version. For example, with 3 saved
							// and 4 now, GuideAct opens and 4 is saved, so the next login goes to
							// NewHyjActivity.
							if(nowver!=SaveLoginParam.getFirstLogin(QQOauth.this)){
								i= new Intent(QQOauth.this, GuideAct.class);
								SaveLoginParam.saveFirstLogin(QQOauth.this, nowver);
							}else{
								i= new Intent(QQOauth.this,
										NewHyjActivity.class);
								i.putExtra("isBindEmail", true);
							}
							
							
							startActivity(i);

							QQOauth.this.finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 把微博相关的绑定 到好友街
	public class SetSyncTask extends
			AsyncTask<HashMap<String, String>, Void, String> {

		/**
		 * access_token and remind_in are never put in the map by onResume, so they reach set_Sync
		 * as null. The session token comes from UserData.
		 */
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String name = params[0].get("name");
			String platform = params[0].get("platform");
			String oauth_token = params[0].get("oauth_token");
			String oauth_token_secret = params[0].get("oauth_token_secret");
			String oauth_verifier = params[0].get("oauth_verifier");
			String remind_in = params[0].get("remind_in");
			String access_token = params[0].get("access_token");
			String openid = params[0].get("openid");
			String bindname = params[0].get("bindname");
			String uid = params[0].get("uid");
			String uname = params[0].get("uname");

			String res = WeiboContext.getInstance().set_Sync(name, platform,
					oauth_token, oauth_token_secret, oauth_verifier,
					access_token, remind_in, bindname, openid, uid, uname,
					UserData.getInstance().token);

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first, so the dialog closes on every outcome below.
			pd.dismiss();
			if (TextUtils.isEmpty(result)) {
				// 返回空信息 提示重试
				Toast.makeText(QQOauth.this, R.string.retry_info, 1000).show();
			} else {
				try {
					JSONObject obj_json = new JSONObject(result);
					String ret = obj_json.optString("ret");
					String msg = obj_json.optString("msg");
					// On success the QQ bind name and stored token pair are copied into UserData
					// for the rest of the app.
					if (ret.equals("0")) {
						String[] arr = TokenStore.fetch(QQOauth.this);
						UserData.getInstance().qq_bind_name = bindname;
						UserData.getInstance().qq_access_token = arr[0];
						UserData.getInstance().qq_access_token_serect = arr[1];
						// finish() only marks the activity to close, so the broadcast and the
						// share screen launch that follow still run. Result code 100 reaches the
						// caller.
						if (flag.equals("1")) {
							Toast.makeText(QQOauth.this, "绑定成功", Toast.LENGTH_LONG).show();
							pd.hide();
							QQOauth.this.setResult(100);
							QQOauth.this.finish();
							// 发送广播通知绑定已更新
							Intent intent = new Intent();
							intent.setAction("android.zuji.haoyouji.WEIBO_BIND");
							intent.putExtra("bind", "qq");
							QQOauth.this.sendBroadcast(intent);
							
							Intent it = new Intent(QQOauth.this, Third_ShareAct.class);
							it.putExtra("form", "qq");
							startActivity(it);
							
						} else if (flag.equals("3")) {
							try {
								//分享个人信息
								qqOAuth.shareTencent("让擦肩的你我不再错过...... 我在好友街,ID号:"+
										UserData.getInstance().uid+
										".iPhone下载:http:xxxxxxx;Android下载:http:xxxxxxx",
										"http://open.sample-app.example/api/images/1.jpg");
								//分享趣见信息
								qqOAuth.shareTencent(UserData.getInstance().fun_share_txt, UserData.getInstance().fun_share_img_url);
								pd.hide();
								QQOauth.this.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} else {
						// Any other "ret" shows the server's message and closes. With "ret" "0"
						// and a flag other than "1" or "3", the screen stays open.
						Toast.makeText(QQOauth.this, msg, 3000).show();
						QQOauth.this.finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
