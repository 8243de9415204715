/*
 * Lets the user bind an email address and password to the current account in two server round
 * trips. A confirm click checks the inputs locally and starts CheckEmailTask with the email. If
 * the server answers ret "0" and the address is not taken, BindEmailPwdTask sends the email and
 * password. On errcode "0" it stores the returned impassword against the user's uid and closes the
 * screen. The email and pwd fields carry the inputs from the click to the second task, so they
 * must not change in between.
 */
package com.elvator.haoyoujie.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujied.util.StringUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONObject;

public class BindEmail extends BaseActivity implements View.OnClickListener{
	View view_top;
	Button btn_left;
	Button btn_right;
	TextView text_center;
	
	EditText edit_email;
	EditText edit_pwd;
	
	/**
	 * Captured on each confirm click and read later by CheckEmailTask.onPostExecute, which starts
	 * the bind with these values rather than with its own parameters.
	 */
	String email;
	String pwd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content, so
		// this line must stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.bindemail);
		view_top = findViewById(R.id.bindemail_top);
		btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button) view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		
		edit_email = (EditText) findViewById(R.id.edit_bindEmail);
		edit_pwd = (EditText) findViewById(R.id.edit_bindPwd);
		
		btn_right.setText("确定");
		text_center.setText("绑定邮箱");
		
		btn_right.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_top_left:
			this.finish();
			break;
		case R.id.btn_top_right:
			email = edit_email.getText().toString();
			pwd = edit_pwd.getText().toString();
			
			// A ".con" ending gets its own hint and is tested before the general format check.
			if (email.endsWith(".con")) {
				Toast.makeText(this, "您要输入的是.com吧?", 1000).show();
			}else if (!StringUtil.isEmail(email)) {
				Toast.makeText(this, "请填写正确的邮箱格式", 1000).show();
			}else if (pwd.length()<6 || pwd.length()>15) {
				Toast.makeText(this, "密码长度为6到15位", 1000).show();
			}else {
				// Only the email goes to the check task; the password stays in the pwd field until
				// the check succeeds.
				new CheckEmailTask().execute(email);
			}
			break;		
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class BindEmailPwdTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// Parameters come in the order passed to execute(email, pwd): params[0] is the email
			// and params[1] the password.
			String res =WeiboContext.getInstance().BindEmailPwd(params[0], params[1]);
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			// A null or empty response is treated as a network failure and only prompts a retry.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(BindEmail.this, R.string.retry_info, 1000).show();
			}else {
				try {
					JSONObject jobj = new JSONObject(result);
					String errcode = jobj.getString("errcode");
					String msg = jobj.getString("msg");
					// data.impassword is read before errcode is compared, so a response without
					// that object ends in the catch block and shows no message.
					String impwd = jobj.getJSONObject("data").getString("impassword");
					if (errcode.equals("0")) {
						// Stores the uid together with the new impassword so later logins can use
						// it.
						SaveLoginParam.saveUid(BindEmail.this, UserData.getInstance().uid, impwd);
						Toast.makeText(BindEmail.this, "绑定成功", 1000).show();
						BindEmail.this.finish();
					}else {
						Toast.makeText(BindEmail.this, msg, 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	class CheckEmailTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String res = WeiboContext.getInstance().Check_Email(params[0]);
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(BindEmail.this, R.string.retry_info, 1000).show();
			}else {
				try {
					JSONObject jobj = new JSONObject(result);
					String ret = jobj.getString("ret");
					// A ret other than "0" ends here with no message to the user.
					if (ret.equals("0")) {
						boolean isHas = jobj.getJSONObject("data").getBoolean("ishas");
						if (isHas) {
							Toast.makeText(BindEmail.this, R.string.emailIsExist, 1000).show();
						}else {
							// Uses the outer fields, so the values are those from the click that
							// started the check.
							new BindEmailPwdTask().execute(email,pwd);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
