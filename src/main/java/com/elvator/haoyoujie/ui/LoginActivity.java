/*
 * Email and password login screen. Tapping the top-right button validates the input, checks the
 * network and runs LoginTask, which calls WeiboContext.login off the UI thread. When the reply has
 * a "data" object, saveUserData fills the UserData singleton and SaveLoginParam stores the token,
 * uid and credentials. On ret "0", onPostExecute caches the server timestamp and opens
 * NewHyjActivity or GuideAct, depending on whether the stored first-login version equals the
 * installed one. The progress dialog pd is shown before the task, hidden after it, and dismissed
 * in onStop.
 */
package com.elvator.haoyoujie.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.R;
import com.elvator.haoyoujie.app.TimeCache;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.StringUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面 负责记录用户登录时候信息
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	Button btn_left;
	Button btn_right;
	EditText etPass;
	EditText etUser;
	TextView text_forget_pwd;
	TextView text_center;
	/**
	 * Created in onCreate and driven by LoginTask, so it must exist before any login task runs.
	 */
	public ProgressDialog pd;
	View view_top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login2);
		etUser=(EditText)findViewById(R.id.edit_email);
		etPass=(EditText)findViewById(R.id.edit_pwd);
		
		view_top = findViewById(R.id.login_top);
		btn_left=(Button)view_top.findViewById(R.id.btn_top_left);
		btn_right=(Button)view_top.findViewById(R.id.btn_top_right);
		text_center=(TextView)view_top.findViewById(R.id.ww_top_center);
		text_forget_pwd=(TextView)findViewById(R.id.text_forget_pwd);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		text_forget_pwd.setOnClickListener(this);
		
		text_center.setText(R.string.btn_2);
		// Html.fromHtml renders the forgot-password text with an underline.
		text_forget_pwd.setText(Html.fromHtml("<u>忘记密码</u>"));//下划线
		btn_left.setBackgroundResource(R.drawable.btn_top_login_left_bg);
		btn_left.setText(R.string.back);
		btn_right.setBackgroundResource(R.drawable.btn_top_login_right_bg);
		btn_right.setText(R.string.btn_2);

		pd = new ProgressDialog(this);
		pd.setMessage("正在登录");
		init();
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.text_forget_pwd ://忘记密码
			Intent it = new Intent(this,GetPwd.class);
			startActivity(it);
			break;
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right://登录
			String name=etUser.getText().toString();
			String pwd=etPass.getText().toString();
			// Checks run in order: empty fields, email format, ".con" suffix, network. The first
			// failure shows a toast and stops without starting a request.
			if(name.equals("")||pwd.equals(""))
			{				
				Toast.makeText(this, "用户名和密码不能为空",Toast.LENGTH_LONG).show();
				return;
			}else 
			{
				if(!StringUtil.isEmail(name)){
					Toast.makeText(this, "邮箱格式不正确",1000).show();
					return;
				}
				// Rejects an address ending in ".con" even when isEmail accepts it, and suggests
				// ".com".
				if(name.endsWith(".con"))
				{
					Toast.makeText(this, "您要输入的是.com吧?",1000).show();
					return;
				}
				if (NetUtil.checkNet(this)) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("user", name);
					param.put("pass", pwd);
					LoginTask task = new LoginTask();
					task.execute(param);
				} else {
					NetUtil.net_show(this);
				}
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking expects matching onResume and onPause calls.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化登录
	 */
	public void init()
	{
		// Index 0 holds the saved user name and index 1 the password. When both exist and the
		// network is up, the fields are prefilled, but no login request is started here.
		String[] parame=SaveLoginParam.getParam(this);
		if(parame[0]!=null&&parame[1]!=null){
			if (NetUtil.checkNet(this)) {
				etUser.setText(parame[0]);
				etPass.setText(parame[1]);
				HashMap<String, String> tparam = new HashMap<String, String>();
				tparam.put("user", parame[0]);
				tparam.put("pass", parame[1]);
			} else {
				NetUtil.net_show(this);
			}
		}
	}
	
	/**
	 * 
	 * @param data
	 *            : json data, 包含用户信息
	 * @param con
	 *            : context
	 * @param isThird
	 *            : 是否为第三方登录,true为第三方登录
	 * @throws JSONException
	 */
	public static void saveUserData(JSONObject data, Context con,
			boolean isThird) throws JSONException {
		// getString throws for a missing token, haoyoujie_token, nick, name or uid, and the caller
		// then skips saving the credentials. optString gives "" for a missing password.
		UserData.getInstance().token = data.getString("token");
		// Only the token is skipped for third-party logins; the uid and IM password are stored in
		// both cases.
		if (!isThird) {
			SaveLoginParam.saveToken(con, UserData.getInstance().token);
		}

		UserData.getInstance().hyj_token = data.getString("haoyoujie_token");
		UserData.getInstance().nick = data.getString("nick");
		UserData.getInstance().name = data.getString("name");
		UserData.getInstance().loginImPwd = data.optString("password");
		UserData.getInstance().uid = data.getString("uid");
		SaveLoginParam.saveUid(con, UserData.getInstance().uid,
				UserData.getInstance().loginImPwd);

		Log.e("uid:" + UserData.getInstance().uid);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		// Dismissing here keeps the dialog from outliving the window once the screen is no longer
		// visible.
		if (pd != null) {
			pd.dismiss();
		}
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned activity result of RESULT_OK closes the login screen too.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	/*
	 * 登录有迹
	 */
	class LoginTask extends AsyncTask<HashMap, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}

		@Override
		protected String doInBackground(HashMap... params) {
			// Records one analytics event per login attempt, before the request is sent.
			MobclickAgent.onEvent(LoginActivity.this, "start", "hyj");
			String name = (String) params[0].get("user");
			String pwd = (String) params[0].get("pass");

			/**
			 * 有迹登录部分
			 */

			String res = WeiboContext.getInstance().login(name, pwd);
			if (res != null) {
				try {
					JSONObject obj = new JSONObject(res);
					// Whether user data is saved depends on the presence of "data", not on "ret",
					// and saving happens before onPostExecute looks at the result.
					if (obj.has("data")) {
						JSONObject data = obj.getJSONObject("data");
						saveUserData(data, LoginActivity.this, false);
						// 登录成功后保存登录参数
						SaveLoginParam
								.saveParam(LoginActivity.this, name, pwd);
					}
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
			}

			// Returns the raw reply even if parsing failed; onPostExecute parses it again on the
			// UI thread.
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.hide();
			if (result != null) {
				try {
					JSONObject obj_json = new JSONObject(result);
					// optString yields "" when "ret" is absent, which counts as failure and shows
					// msg as the toast.
					String ret = obj_json.optString("ret");
					String msg = obj_json.optString("msg");
					if (ret.equals("0")) {
						//保存服务器时间
						long timestamp = obj_json.getLong("timestamp");
						TimeCache.getInstance().setServerTimestamp(timestamp);
						
						// Stays 0 if the package lookup fails.
						int nowVer=0;
						try {
							nowVer = About.getVersionName(LoginActivity.this);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						Intent it=null;
						// Example: stored version 3 and installed version 3 open NewHyjActivity.
						// Installed version 4 opens GuideAct and stores 4, so the next login skips
						// the guide.
						if(nowVer==SaveLoginParam.getFirstLogin(LoginActivity.this)){
							it=new Intent(LoginActivity.this,
							NewHyjActivity.class);
						}else {
							it=new Intent(LoginActivity.this, GuideAct.class);
							SaveLoginParam.saveFirstLogin(LoginActivity.this, nowVer);
						}
						startActivity(it);
						// Finishing removes the login screen, so back does not return to it after
						// a successful login.
						LoginActivity.this.finish();
					} else {
						Toast.makeText(LoginActivity.this, msg, 3000).show();
					}
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
			}else{
				Toast.makeText(LoginActivity.this, "登录失败,请检测您的网络环境后重新登录!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
